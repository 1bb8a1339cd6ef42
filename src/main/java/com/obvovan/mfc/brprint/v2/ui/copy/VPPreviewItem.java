/*
 * Describes one preview page: an already rendered printable bitmap, the source image it came from,
 * its layout and the child paper items that go with it. Each construction gets a random imageUuid.
 * writeObject and readObject store the UUID, both URIs as strings, the layout and the checked flag
 * in one fixed order. set copies those same five values from another item.
 */
package com.obvovan.mfc.brprint.v2.ui.copy;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.edittor.util.PaperItem;
import com.obvovan.mfc.edittor.util.PrintItem;
import app.print.paper.PrintableUriReceiver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Observable;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

public class VPPreviewItem extends Observable implements PaperItem, PrintItem, PrintableUriReceiver, Serializable {
    private static final long serialVersionUID = 1;

    @Getter
    @NonNull
    private PaperViewParam paperViewParam = new PaperViewParam();
    /**
     * Lombok's setter only assigns, so unlike EdittorItem.setChecked it does not notify observers.
     */
    @Setter
    @Getter
    private boolean checked = true;

    @Setter
    @Getter
    private boolean cdLabelImage = false;

    @Getter
    private UUID imageUuid;
    /**
     * Final and set only in the constructor; it is neither serialized nor copied by set, so a
     * deserialized item holds null here.
     */
    @Getter
    private final List<? extends PaperItem> childItemList;
    @Getter
    private Uri printableBitmapUri;
    @Getter
    private Uri sourceBitmapUri;

    public VPPreviewItem(
            @NonNull final Uri printableBitmapUri,
            @NonNull final List<? extends PaperItem> childItemList,
            @NonNull final Uri sourceBitmapUri,
            @NonNull final PaperViewParam paperViewParam) {
        // A new random UUID for every construction; only set and readObject adopt another one.
        this.imageUuid = validation.Checks.requireNonNull(UUID.randomUUID());
        this.printableBitmapUri = printableBitmapUri;
        this.childItemList = childItemList;
        this.sourceBitmapUri = sourceBitmapUri;
        this.paperViewParam = paperViewParam;
    }

    /**
     * Must read in the order writeObject writes. Observable's constructor runs instead of its
     * state being restored, so observers are not carried over, and cdLabelImage falls back to
     * false.
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.imageUuid = validation.Checks.requireNonNull((UUID) in.readObject()); // non null
        this.printableBitmapUri = validation.Checks.requireNonNull(Uri.parse((String) in.readObject())); // non null
        this.sourceBitmapUri = validation.Checks.requireNonNull(Uri.parse((String) in.readObject())); // non null
        this.paperViewParam = validation.Checks.requireNonNull((PaperViewParam) in.readObject()); // non null
        checked = in.readBoolean();
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.writeObject(imageUuid);
        // URIs are stored as strings and parsed back with Uri.parse in readObject.
        out.writeObject(validation.Checks.requireNonNull(printableBitmapUri).toString());
        out.writeObject(validation.Checks.requireNonNull(sourceBitmapUri).toString());
        out.writeObject(paperViewParam);
        out.writeBoolean(checked);
    }

    /**
     * Always true for this type, unlike EdittorItem.
     */
    public boolean hasPrintableBitmap() {
        return true;
    }

    @Override
    public Bitmap getPrintableBitmap(@NonNull final Context context) throws IOException {
        return BitmapUtils.loadBitmap(context, printableBitmapUri);
    }

    @Override
    public Bitmap getPrintableBitmap(@NonNull final Context context, int reqWidth, int reqHeight) throws IOException {
        return BitmapUtils.loadScaledBitmap(context, printableBitmapUri, reqWidth, reqHeight);
    }

    /**
     * Copies references, so both items share one PaperViewParam; childItemList and cdLabelImage
     * keep their current values and no observer is notified.
     */
    public void set(final VPPreviewItem item) {
        this.imageUuid = item.imageUuid;
        this.printableBitmapUri = item.printableBitmapUri;
        this.checked = item.checked;
        this.sourceBitmapUri = item.sourceBitmapUri;
        this.paperViewParam = item.paperViewParam;
    }

    @Override
    public void setPrintableBitmapUri(Uri printableBitmapUri) {
        this.printableBitmapUri = printableBitmapUri;
    }

    public void setSourceBitmapUri(@NonNull Uri sourceBitmapUri) {
        // Rejects null explicitly before replacing the URI.
        if (sourceBitmapUri == null) {
            throw new NullPointerException("sourceBitmapUri is marked non-null but is null");
        }
        this.sourceBitmapUri = sourceBitmapUri;
    }

    /**
     * 画像情報を設定する
     *
     * @param paperViewParam PaperViewParam
     */
    @Override
    public void setPaperViewParam(@NonNull final PaperViewParam paperViewParam) {
        // Replaces only the layout; the printable image stays whatever setPrintableBitmapUri last
        // stored.
        this.paperViewParam = paperViewParam;
    }

}
