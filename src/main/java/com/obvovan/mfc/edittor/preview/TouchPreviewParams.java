/*
 * Holds what a preview item view reads: the item list, the check-box visibility applied after a
 * preview loads, and the adapter that loads each preview bitmap. Lombok generates accessors,
 * equals and hashCode, and its setters return this for chaining.
 */
package com.obvovan.mfc.edittor.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.obvovan.mfc.edittor.edit.paper.RectS;
import com.obvovan.mfc.edittor.util.PreviewItemInterface;
import com.obvovan.mfc.edittor.util.PrintItem;

import java.io.IOException;
import java.util.List;

import lombok.Data;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TouchPreviewParams {
    public static final RectS EMPTY_RECT = new RectS(0, 0, 0, 0);

    /**
     * Lombok's setter rejects null with NullPointerException; the hand-written constructors do no
     * such check.
     */
    @NonNull
    private List<? extends PrintItem> itemInfoList;

    @Setter
    private int checkboxVisibility = View.VISIBLE;

    public static final PreviewBitmapLoadAdapter DEFAULT_ADAPTER = new PreviewBitmapLoadAdapter() {
        @Override
        public Bitmap loadBitmap(Context context, PreviewItemInterface item, int width, int height, BitmapFactory.Options opts)
                throws IOException {
            // Ignores opts, so cancelling a load cannot stop this adapter's decode.
            return item.getPrintableBitmap(context, width, height);
        }
    };

    @Setter
    @NonNull
    private PreviewBitmapLoadAdapter previewBitmapLoadAdapter = DEFAULT_ADAPTER;

    /**
     * Copies the list reference and check-box visibility only, so the copy keeps DEFAULT_ADAPTER.
     */
    public TouchPreviewParams(TouchPreviewParams params) {
		this.itemInfoList = params.itemInfoList;
		this.checkboxVisibility = params.checkboxVisibility;
	}

    public TouchPreviewParams(List<? extends PrintItem> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }
}
