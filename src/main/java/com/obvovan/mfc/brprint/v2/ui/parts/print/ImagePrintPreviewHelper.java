/*
 * Converts string lists into Uri lists, copies rendered results back onto matching preview items,
 * and supplies two fixed lookup tables from ticket fit-to-page types to editor fit modes.
 * applyResults matches each result to a list item by source bitmap Uri and overwrites that item's
 * printable bitmap Uri and paper view parameters. The two tables differ only for FILL_PAGE and
 * FIT_TO_PAGE, which map to auto-rotating modes in AUTO_ROTATE_FIT_MODES. Both tables are built
 * once in the static block and are read-only afterwards.
 */
package com.obvovan.mfc.brprint.v2.ui.parts.print;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.gcp.descriptor.CDD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePrintPreviewHelper {

    @NonNull
    private static final String TAG = "" + ImagePrintPreviewHelper.class.getSimpleName();

    /**
     * Holds the five FitToPage types put in the static block. GROW_TO_PAGE, SHRINK_TO_PAGE and
     * NO_FITTING all collapse to NO_FITTING, and a type that was not put there gives null from
     * get.
     */
    @NonNull
    public static final Map<CDD.FitToPage.Type, PaperViewParam.FitInMode> FIT_MODES;

    /**
     * Chosen when page orientation is AUTO. It has the same keys as FIT_MODES, but FILL_PAGE and
     * FIT_TO_PAGE map to their auto-rotate variants.
     */
    @NonNull
    public static final Map<CDD.FitToPage.Type, PaperViewParam.FitInMode> AUTO_ROTATE_FIT_MODES;

    /**
     * A null input gives an empty list, not null. Strings are parsed in order and duplicates are
     * kept, so the result has one Uri per entry.
     */
    @NonNull
    public static ArrayList<Uri> parseUris(@Nullable List<String> list) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (null != list) {
            for (String s : list) {
                uris.add(Uri.parse(s));
            }
        }
        return uris;
    }

    public static void applyResults(ImagePrintPreviewItemList listOfItem, List<ImagePrintPreviewItem> results) {
        for (ImagePrintPreviewItem result : results) {
            final ImagePrintPreviewItem ii;
            // An item matches when its source bitmap Uri equals the result's, and the first match
            // wins.
            if (null != (ii = findBySourceUri(listOfItem, result))) {
                ii.setPrintableBitmapUri(result.getPrintableBitmapUri());
                ii.setPaperViewParam(result.getPaperViewParam());
            } else {
                AppLog.warn(TAG, "not found item");
                // Stops at the first result with no match. Results after it are not applied, and
                // ones already applied stay applied.
                return;
            }
        }
    }

    @Nullable
    private static ImagePrintPreviewItem findBySourceUri(ImagePrintPreviewItemList listOfItem, @NonNull ImagePrintPreviewItem result) {
        for (ImagePrintPreviewItem item : listOfItem) {
            if (result.getSourceBitmapUri().equals(item.getSourceBitmapUri())) {
                return item;
            }
        }
        return null;
    }

    //
    // static
    //

    static {
        HashMap<CDD.FitToPage.Type, PaperViewParam.FitInMode> fitModes = new HashMap<>();
        fitModes.put(CDD.FitToPage.Type.FILL_PAGE, PaperViewParam.FitInMode.FILL_PAGE);
        fitModes.put(CDD.FitToPage.Type.FIT_TO_PAGE, PaperViewParam.FitInMode.FIT_TO_PAGE);
        fitModes.put(CDD.FitToPage.Type.GROW_TO_PAGE, PaperViewParam.FitInMode.NO_FITTING);
        fitModes.put(CDD.FitToPage.Type.NO_FITTING, PaperViewParam.FitInMode.NO_FITTING);
        fitModes.put(CDD.FitToPage.Type.SHRINK_TO_PAGE, PaperViewParam.FitInMode.NO_FITTING);
        FIT_MODES = Collections.unmodifiableMap(fitModes);

        HashMap<CDD.FitToPage.Type, PaperViewParam.FitInMode> rotateFitModes = new HashMap<>();
        rotateFitModes.put(CDD.FitToPage.Type.FILL_PAGE, PaperViewParam.FitInMode.FILL_PAGE_WITH_AUTO_ROTATE);
        rotateFitModes.put(CDD.FitToPage.Type.FIT_TO_PAGE, PaperViewParam.FitInMode.FIT_TO_PAGE_WITH_AUTO_ROTATE);
        rotateFitModes.put(CDD.FitToPage.Type.GROW_TO_PAGE, PaperViewParam.FitInMode.NO_FITTING);
        rotateFitModes.put(CDD.FitToPage.Type.NO_FITTING, PaperViewParam.FitInMode.NO_FITTING);
        rotateFitModes.put(CDD.FitToPage.Type.SHRINK_TO_PAGE, PaperViewParam.FitInMode.NO_FITTING);

        AUTO_ROTATE_FIT_MODES = Collections.unmodifiableMap(rotateFitModes);
    }
}
