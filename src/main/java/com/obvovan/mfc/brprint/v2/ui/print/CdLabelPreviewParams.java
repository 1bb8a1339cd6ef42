/*
 * Holds the touch-preview settings for a CD label preview: the item list and a bitmap load adapter
 * built from a cloud job ticket. The two-argument constructor starts with an empty item list, and
 * applyTicket returns the same instance so calls can be chained.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obvovan.mfc.brprint.v2.ui.parts.preview.CjtPreviewBitmapLoadAdapter;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItemList;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;
import com.obvovan.mfc.gcp.descriptor.CJT;

class CdLabelPreviewParams extends TouchPreviewParams {

    /**
     * Copy constructor; the whole copy is done by TouchPreviewParams.
     */
    CdLabelPreviewParams(@NonNull CdLabelPreviewParams params) {
        super(params);
    }

    CdLabelPreviewParams(@NonNull Context context, @Nullable CJT.CloudJobTicket ticket) {
        this(context, new ImagePrintPreviewItemList(), ticket);
    }

    CdLabelPreviewParams(@NonNull Context context, @NonNull ImagePrintPreviewItemList itemInfoList, @Nullable CJT.CloudJobTicket ticket) {
        super(itemInfoList);
        applyTicket(context, ticket);
    }

    /**
     * Replaces the bitmap load adapter; a null ticket is passed on to CjtPreviewBitmapLoadAdapter unchanged.
     */
    CdLabelPreviewParams applyTicket(Context context, @Nullable CJT.CloudJobTicket ticket) {
        super.setPreviewBitmapLoadAdapter(new CjtPreviewBitmapLoadAdapter(ticket));
        return this;
    }
}
