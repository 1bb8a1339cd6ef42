/*
 * Static helpers that convert cloud job ticket items into the editor's fit mode, paper size and
 * dpi types, and turn URI strings into Uri objects. Two methods work on the printable bitmap Uri
 * of preview items. deleteFiles removes local files and repoints the items to a new Uri.
 * commitEditResult copies edited results back onto original items, matching them by source Uri.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.print;

import android.net.Uri;

import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.vp.edittor.PreviewStoreInterface;
import com.obvovan.mfc.edittor.edit.paper.EdittorPaperSize;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.obvovan.mfc.edittor.util.PreviewItemInterface;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EdittorItemUtil {

    private static final String TAG = "" + EdittorItemUtil.class.getSimpleName();

    /**
     * Mapping used when orientation is not AUTO; grow, shrink and no-fitting all become
     * NO_FITTING. Wrapping it in an unmodifiable map prevents callers from changing it.
     */
    public static final Map<CDD.FitToPage.Type, PaperViewParam.FitInMode> FITTOPAGE2FITINMODE = Collections.unmodifiableMap(new HashMap<CDD.FitToPage.Type, PaperViewParam.FitInMode>() {{
        put(CDD.FitToPage.Type.FILL_PAGE, PaperViewParam.FitInMode.FILL_PAGE);
        put(CDD.FitToPage.Type.FIT_TO_PAGE, PaperViewParam.FitInMode.FIT_TO_PAGE);
        put(CDD.FitToPage.Type.GROW_TO_PAGE, PaperViewParam.FitInMode.NO_FITTING);
        put(CDD.FitToPage.Type.NO_FITTING, PaperViewParam.FitInMode.NO_FITTING);
        put(CDD.FitToPage.Type.SHRINK_TO_PAGE, PaperViewParam.FitInMode.NO_FITTING);
    }});

    /**
     * Chosen only for AUTO orientation; only fill and fit have auto-rotating variants, and the
     * others still map to NO_FITTING.
     */
    public static final Map<CDD.FitToPage.Type, PaperViewParam.FitInMode> FITTOPAGE2FITINMODE_AUTOROTATE = Collections.unmodifiableMap(new HashMap<CDD.FitToPage.Type, PaperViewParam.FitInMode>() {{
        put(CDD.FitToPage.Type.FILL_PAGE, PaperViewParam.FitInMode.FILL_PAGE_WITH_AUTO_ROTATE);
        put(CDD.FitToPage.Type.FIT_TO_PAGE, PaperViewParam.FitInMode.FIT_TO_PAGE_WITH_AUTO_ROTATE);
        put(CDD.FitToPage.Type.GROW_TO_PAGE, PaperViewParam.FitInMode.NO_FITTING);
        put(CDD.FitToPage.Type.NO_FITTING, PaperViewParam.FitInMode.NO_FITTING);
        put(CDD.FitToPage.Type.SHRINK_TO_PAGE, PaperViewParam.FitInMode.NO_FITTING);
    }});

    public static PaperViewParam.FitInMode asFitInMode(CJT.FitToPageTicketItem fitToPage, CJT.PageOrientationTicketItem orientation) {
        // A missing fitToPage gives FIT_TO_PAGE regardless of orientation.
        if (fitToPage == null) {
            // fitToPage not specified.
            return PaperViewParam.FitInMode.FIT_TO_PAGE;
        }

        CDD.PageOrientation.Type ortType = (orientation != null ? orientation.getType() : null);
        CDD.FitToPage.Type fitToPageType = fitToPage.getType();
        Map<CDD.FitToPage.Type, PaperViewParam.FitInMode> m;
        // equals is called on the constant, so a null ortType selects the plain table.
        if (CDD.PageOrientation.Type.AUTO.equals(ortType)) {
            m = FITTOPAGE2FITINMODE_AUTOROTATE;
        } else {
            m = FITTOPAGE2FITINMODE;
        }

        // A type absent from the table fails checkNotNull here instead of returning null.
        return Preconditions.checkNotNull(m.get(fitToPageType));
    }

    public static EdittorPaperSize asPaperSize(CJT.MediaSizeTicketItem size) {
        int wR = size.getWidthMicrons();
        int hR = size.getHeightMicrons();
        // Converts microns to millimetres, for example 210000 to 210.0, and passes the vendor id
        // through.
        return new EdittorPaperSize(wR / 1000d, hR / 1000d, size.getVendorId());
    }

    public static PointFF asDpi(CJT.DpiTicketItem dpi) {
        return new PointFF(dpi.getHorizontalDpi(), dpi.getVerticalDpi());
    }

    public static ArrayList<Uri> asArrayListUri(List<String> sourceUriStringList) {
        final ArrayList<Uri> sourceUriList = new ArrayList<>();
        // A null input gives an empty list, so callers never get null back.
        if (sourceUriStringList == null) {
            return sourceUriList;
        }

        for(String asStr : sourceUriStringList) {
            sourceUriList.add(Uri.parse(asStr));
        }

        return sourceUriList;
    }

    /**
     * Skips items whose Uri is null, not a file Uri, or equal to excludePath. Each other item's
     * file is deleted, and the item is repointed to afterPath even when deletion fails, which is
     * only logged. The same list is returned for chaining. excludePath must be non-null because
     * equals is called on it.
     */
    public static <T extends PreviewItemInterface & PreviewStoreInterface>
    List<T> deleteFiles(List<T> previewItemList, Uri excludePath, Uri afterPath) {
        for (T pii : previewItemList) {
            Uri uri = pii.getPrintableBitmapUri();
            if (uri == null ||
                    "file".equalsIgnoreCase(uri.getScheme()) == false ||
                    excludePath.equals(uri)) {
                continue;
            }
            if (new File(uri.getPath()).delete() == false) {
                Log.w(TAG, String.format("File ( %s ) delete failed", uri.getPath()));
            }
            ((PreviewStoreInterface)pii).setPrintableBitmapUri(afterPath);
        }

        return previewItemList;
    }

    /**
     * Results are matched to originals by source Uri, and each match takes the result's printable
     * Uri and paper view parameters.
     */
    public static void commitEditResult(ImagePrintPreviewItemList originalAdapterList, List<ImagePrintPreviewItem> editResultList) {
        // 複製して保持しておいたオブジェクトに変更パラメータを適用して戻す。
        for (ImagePrintPreviewItem ipp : editResultList) {
            // ２つのリストを突き合わせして編集結果を設定する。
            ImagePrintPreviewItem found = findItem(originalAdapterList, ipp);
            if (found == null) {
                Log.w(TAG, "not found item");
                // The loop ends at the first result with no match, so results after it are not
                // applied.
                break;
            }
            found.setPrintableBitmapUri(ipp.getPrintableBitmapUri());
            found.setPaperViewParam(ipp.getPaperViewParam());
        }
    }

    /**
     * Linear search returning the first item with an equal source Uri, or null if none; the edited
     * item's source Uri must be non-null.
     */
    private static ImagePrintPreviewItem findItem(ImagePrintPreviewItemList originalAdapterList, ImagePrintPreviewItem ipp) {
        Uri srcUri = ipp.getSourceBitmapUri();
        for(ImagePrintPreviewItem f : originalAdapterList) {
            if (srcUri.equals(f.getSourceBitmapUri())) {
                return f;
            }
        }
        return null;
    }
}
