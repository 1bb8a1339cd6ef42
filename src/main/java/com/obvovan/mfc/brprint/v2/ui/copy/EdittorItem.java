/*
 * Represents one page image for copying: the source image URI, a rendered printable JPEG in the
 * cache directory and the PaperViewParam layout that produced it. Both createInstance factories
 * fit the source to a page, decode it at the laid-out size, render the page bitmap and write it to
 * a temp file, then build the item with a random UUID. Printing reads the rendered file through
 * getPrintableBitmap. The checked flag drives selection, and setChecked tells Observable listeners
 * about changes. writeObject and readObject store five values in one fixed order, and set copies
 * the same five from another item in place.
 */
package com.obvovan.mfc.brprint.v2.ui.copy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obvovan.mfc.brprint.v2.dev.ConnectionMonitor;
import com.obvovan.mfc.edittor.edit.paper.BitmapRenderer;
import com.obvovan.mfc.edittor.edit.paper.EdittorPaperSize;
import com.obvovan.mfc.edittor.edit.paper.PaperViewInfo;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.edittor.util.PaperItem;
import com.obvovan.mfc.edittor.util.PrintItem;
import app.print.paper.PrintableUriReceiver;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Observable;
import java.util.UUID;

import lombok.Cleanup;
import lombok.Getter;
import lombok.Setter;

public class EdittorItem extends Observable implements PaperItem, PrintItem, PrintableUriReceiver, ConnectionMonitor, Serializable {
    /**
     * Only changed through setCdLabelImage; it is not written by writeObject, so a deserialized
     * item reads false.
     */
    @Getter
    private boolean cdLabelImage = false;
    /**
     * EdittorItemList matches items by this value when merging; both factories assign
     * UUID.randomUUID().
     */
    @Getter
    private UUID uuid;
    @Getter
    @Setter
    @NonNull
    private Uri sourceBitmapUri;
    /**
     * Points at the rendered JPEG, not the source; both getPrintableBitmap overloads load from
     * here.
     */
    @Getter
    private Uri printableBitmapUri;
    @Getter
    @NonNull
    private PaperViewParam paperViewParam = new PaperViewParam();
    /**
     * Starts true, so a new item counts as selected until setChecked(false).
     */
    @Getter
    private boolean checked = true;

    public EdittorItem(final UUID uuid,
                       final Uri sourceBitmapUri,
                       final Uri printableBitmapUri,
                       final PaperViewParam paperViewParam) {
        this.uuid = uuid;
        this.sourceBitmapUri = sourceBitmapUri;
        this.printableBitmapUri = printableBitmapUri;
        this.paperViewParam = paperViewParam;
    }

    /**
     * Lays the source out to fit the default paper, renders it and writes it as a JPEG to a temp
     * file in cacheDir. Returns null if the scaled source cannot be decoded or loading it throws
     * any Exception or Error, out-of-memory included.
     */
    @SuppressFBWarnings(value = "OBL_UNSATISFIED_OBLIGATION",
            justification = "use lombok @cleanup to close stream")
    public static EdittorItem createInstance(
            @NonNull final Context context, @NonNull final Uri sourceBitmapUri, @NonNull final File cacheDir)
            throws IOException {
        // createTempFile puts a random part between prefix and suffix, so each call gets a
        // distinct file; deleteOnExit removes it only when the VM exits normally.
        @NonNull
        final File outputFile = File.createTempFile("edittest", ".jpg.cache", cacheDir);
        outputFile.deleteOnExit();

        @NonNull
        final PaperViewParam paperViewParam = new PaperViewParam();
        // The bounds read from the source feed the auto layout, and FIT_TO_PAGE sizes the image
        // rectangle to the default paper.
        paperViewParam.setBitmapAutoLayout(
                BitmapUtils.readBounds(context, sourceBitmapUri),
                PaperViewParam.FitInMode.FIT_TO_PAGE);

        @NonNull
        final RectF bitmapRect = paperViewParam.getBitmapRect();
        @Nullable
        final Bitmap previewBitmap;
        try {
            // Requests the laid-out rectangle's size rounded to whole pixels, e.g. a 595.4 x 841.6
            // rect asks for 595 x 842.
            previewBitmap = BitmapUtils.loadScaledBitmap(context, sourceBitmapUri,
                    Math.round(bitmapRect.width()), Math.round(bitmapRect.height()));
            if (previewBitmap == null) {
                return null;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        } catch (final Error ex) {
            ex.printStackTrace();
            return null;
        }

        @Nullable
        final Bitmap outputBitmap = BitmapRenderer.renderPaperBitmap(context,
                new PaperViewInfo(paperViewParam, previewBitmap));
        // The preview is only input to the render, so it is recycled as soon as rendering returns.
        previewBitmap.recycle();

        // @Cleanup closes the stream when the method scope ends, after the returned item is built;
        // JPEG quality 100 is the highest setting.
        @NonNull
        @Cleanup
        final OutputStream os = new FileOutputStream(outputFile);
        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        outputBitmap.recycle();

        // A fresh UUID keeps two items made from the same source distinct for
        // EdittorItemList.updateAll.
        return new EdittorItem(
                UUID.randomUUID(),
                sourceBitmapUri,
                validation.Checks.requireNonNull(Uri.fromFile(outputFile)),
                paperViewParam);
    }

    /**
     * Same steps as the overload above, except the layout starts from the given paper size and
     * page margin instead of PaperViewParam defaults.
     */
    @SuppressFBWarnings(value = "OBL_UNSATISFIED_OBLIGATION",
            justification = "use lombok @cleanup to close stream")
    public static EdittorItem createInstance(Context context, Uri input, File cacheDir, @NonNull EdittorPaperSize edittorPaperSize, @NonNull PointFF pageMargin) throws IOException {
        @NonNull
        final File outputFile = File.createTempFile("edittest", ".jpg.cache", cacheDir);
        outputFile.deleteOnExit();

        @NonNull
        final PaperViewParam paperViewParam = new PaperViewParam(
                validation.Checks.requireNonNull(edittorPaperSize),
                validation.Checks.requireNonNull(pageMargin));
        paperViewParam.setBitmapAutoLayout(
                BitmapUtils.readBounds(context, input),
                PaperViewParam.FitInMode.FIT_TO_PAGE);

        @NonNull
        final RectF bitmapRect = paperViewParam.getBitmapRect();
        @Nullable
        final Bitmap previewBitmap;
        try {
            previewBitmap = BitmapUtils.loadScaledBitmap(context, input,
                    Math.round(bitmapRect.width()), Math.round(bitmapRect.height()));
            if (previewBitmap == null) {
                return null;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        } catch (final Error ex) {
            ex.printStackTrace();
            return null;
        }

        @Nullable
        final Bitmap outputBitmap = BitmapRenderer.renderPaperBitmap(context,
                new PaperViewInfo(paperViewParam, previewBitmap));
        previewBitmap.recycle();

        @NonNull
        @Cleanup
        final OutputStream os = new FileOutputStream(outputFile);
        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        outputBitmap.recycle();

        return new EdittorItem(
                UUID.randomUUID(),
                input,
                validation.Checks.requireNonNull(Uri.fromFile(outputFile)),
                paperViewParam);
    }

    /**
     * Reads the values in exactly the order writeObject writes them, so a change to one method
     * must be mirrored in the other. Observable is not Serializable, so its no-arg constructor
     * runs and the restored item starts with no observers.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        uuid = (UUID) in.readObject();
        sourceBitmapUri = validation.Checks.requireNonNull(Uri.parse((String) in.readObject())); // non null
        printableBitmapUri = validation.Checks.requireNonNull(Uri.parse((String) in.readObject())); // non null
        paperViewParam = validation.Checks.requireNonNull((PaperViewParam) in.readObject()); // non null
        checked = in.readBoolean();
    }

    /**
     * URIs are written as strings and parsed back in readObject; a null URI field makes toString
     * throw here.
     */
    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.writeObject(uuid);
        out.writeObject(sourceBitmapUri.toString());
        out.writeObject(printableBitmapUri.toString());
        out.writeObject(paperViewParam);
        out.writeBoolean(checked);
    }

    /**
     * Always false for this type, whatever printableBitmapUri holds.
     */
    public boolean hasPrintableBitmap() {
        return false;
    }

    @Override
    public Bitmap getPrintableBitmap(@NonNull Context context) throws IOException {
        return BitmapUtils.loadBitmap(context, printableBitmapUri);
    }

    @Override
    public Bitmap getPrintableBitmap(@NonNull Context context, int reqWidth, int reqHeight) throws IOException {
        return BitmapUtils.loadScaledBitmap(context, printableBitmapUri, reqWidth, reqHeight);
    }

    /**
     * Copies references, so both items then share one PaperViewParam; cdLabelImage keeps its value
     * and no observer is notified, even when checked changes.
     */
    public void set(EdittorItem item) {
        this.uuid = item.uuid;
        this.sourceBitmapUri = item.sourceBitmapUri;
        this.printableBitmapUri = item.printableBitmapUri;
        this.paperViewParam = item.paperViewParam;
        this.checked = item.checked;
    }

    public void setCdLabelImage(boolean cdLabelImage) {
        this.cdLabelImage = cdLabelImage;
    }

    /**
     * setChanged must come first because notifyObservers does nothing unless the changed flag is
     * set; observers get a null argument, even if the value is unchanged.
     */
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;

        super.setChanged();
        super.notifyObservers();
    }

    @Override
    public void setPrintableBitmapUri(Uri printableBitmapUri) {
        this.printableBitmapUri = printableBitmapUri;
    }

    @Override
    public void setPaperViewParam(@NonNull PaperViewParam paperViewParam) {
        // Rejects null with a NullPointerException, leaving the old layout in place.
        if (paperViewParam == null) {
            throw new NullPointerException("paperViewParam is marked non-null but is null");
        }
        this.paperViewParam = paperViewParam;
    }
}
