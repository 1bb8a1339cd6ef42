/*
 * Holds preview items that can be built from source Uris and laid out on paper described by a
 * cloud job ticket. autoLayout reads media size, margins, dpi, fit-to-page type and orientation
 * from the ticket and computes the printable area. It then gives each item a fresh PaperViewParam
 * fitted to the bounds of its source image. autoLayoutWithEdit runs the same layout but first
 * snapshots each item's existing parameters, then converts the new parameters from those snapshots
 * to carry earlier edits onto the new paper.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.print;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obvovan.mfc.edittor.edit.paper.EdittorPaperSize;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.obvovan.mfc.edittor.util.BitmapUtil;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.SneakyThrows;

import validation.Checks;
import validation.TicketValidator;

public class ImagePrintPreviewItemList extends AbstractImagePrintPreviewItemList<ImagePrintPreviewItem> {

    @NonNull
    public static ImagePrintPreviewItemList asList(@NonNull List<Uri> uriList) {
        ImagePrintPreviewItemList list = new ImagePrintPreviewItemList();
        for (Uri uri : uriList) {
            ImagePrintPreviewItem item = new ImagePrintPreviewItem();
            item.setSourceBitmapUri(Checks.requireNonNull(uri));
            list.add(item);
        }

        return list;
    }

    @NonNull
    @SneakyThrows
    public ImagePrintPreviewItemList autoLayout(@NonNull Context context, @NonNull CJT.CloudJobTicket cjt) throws IOException {

        final CJT.PrintTicketSectionOrBuilder printTicket = cjt.getPrintOrBuilder();

        final CJT.MediaSizeTicketItemOrBuilder _cjtMediaSize = printTicket.getMediaSizeOrBuilder();
        final CJT.MarginsTicketItemOrBuilder _cjtMargins = printTicket.getMarginsOrBuilder();
        final CJT.DpiTicketItemOrBuilder _cjtDpi = printTicket.getDpiOrBuilder();
        final CDD.FitToPage.Type fitToPageType = printTicket.getFitToPageOrBuilder().getType();
        final CDD.PageOrientation.Type pageOrientation = printTicket.getPageOrientationOrBuilder().getType();

        String keyword = this.getClass().getSimpleName() + "#autoLayout() ";
        // Only media size and dpi are validated, and the margins are used as they are.
        TicketValidator.validateMediaSize(_cjtMediaSize, keyword + " wrong _cjtMediaSize");
        TicketValidator.validateDpi(_cjtDpi, keyword + " wrong _cjtDpi");

        // AUTO orientation selects the auto-rotate table, and any other orientation uses
        // FIT_MODES.
        PaperViewParam.FitInMode fit = CDD.PageOrientation.Type.AUTO.equals(pageOrientation) ? ImagePrintPreviewHelper.AUTO_ROTATE_FIT_MODES.get(fitToPageType) : ImagePrintPreviewHelper.FIT_MODES.get(fitToPageType);

        // The printable area is the media size minus the margins on each axis. For example, 210000
        // x 297000 microns with 3000 on every side gives 204000 x 291000.
        EdittorPaperSize paperSize = EdittorPaperSize.fromMicron(
                _cjtMediaSize.getWidthMicrons() - _cjtMargins.getLeftMicrons() - _cjtMargins.getRightMicrons(),
                _cjtMediaSize.getHeightMicrons() - _cjtMargins.getTopMicrons() - _cjtMargins.getBottomMicrons(),
                "ImagePrintPreviewItemList#autoLayout." + _cjtMediaSize.getWidthMicrons() + "," + _cjtMediaSize.getHeightMicrons()
        );

        IOException exception = null;
        for (ImagePrintPreviewItem item : this) {
            // Each item gets its own new parameter object, so items share no layout state.
            PaperViewParam paperViewParam = new PaperViewParam(paperSize, new PointFF(_cjtDpi.getHorizontalDpi(), _cjtDpi.getVerticalDpi()));

            // A failed item keeps its previous parameters. Only the first IOException is kept, the
            // remaining items are still laid out, and it is thrown after the loop.
            try {
                final BitmapFactory.Options options = BitmapUtil.getBitmapFactoryOptions(context, item.getSourceBitmapUri());
                paperViewParam.setBitmapAutoLayout(options.outWidth, options.outHeight, fit);
                item.setPaperViewParam(paperViewParam);
            } catch (IOException e) {
                if (null == exception) {
                    exception = e;
                }
            }
        }

        if (null != exception) {
            throw exception;
        }
        return this;
    }


    /**
     * itemList is indexed in step with this list, so it must be in the same order and no longer
     * than this list, or result.get(i) goes out of range.
     */
    public ImagePrintPreviewItemList autoLayoutWithEdit(@NonNull Context context, @NonNull CJT.CloudJobTicket cjt, ImagePrintPreviewItemList itemList) throws IOException {

        List<PaperViewParam> copyParam = new ArrayList<>();

        for(int i=0;i<itemList.size(); i++){
            PaperViewParam backup = itemList.get(i).getPaperViewParam();

            // Snapshots are taken before autoLayout replaces each item's parameter object.
            copyParam.add( new PaperViewParam(itemList.get(i).getPaperViewParam()) );
        }

        ImagePrintPreviewItemList result = autoLayout(context, cjt);

        for(int i=0; i<itemList.size(); i++) {
            PaperViewParam editParam = copyParam.get(i);

            // The new layout at each index takes over the edits from the snapshot at the same
            // index.
            result.get(i).getPaperViewParam().convertFrom(editParam);
        }


        return result;
    }


    public ImagePrintPreviewItemList(Collection<? extends ImagePrintPreviewItem> c) {
        super(c);
    }

    public ImagePrintPreviewItemList(int initialCapacity) {
        super(initialCapacity);
    }

    public ImagePrintPreviewItemList() {
        super();
    }

    @Override
    @NonNull
    protected ImagePrintPreviewItemList createInstance() {
        return new ImagePrintPreviewItemList();
    }
}
