/*
 * Supplies one TouchPreviewItemView page per item of a shared TouchPreviewParams to a pager. Each
 * page's inner frame gets side margins: the adapter's layout params for ordinary items, or 5% of
 * that width for CD-label images. A page registers its data-set observer while attached and drops
 * it on destroy, so notifyDataSetChanged reaches only live pages. Because getItemPosition returns
 * POSITION_NONE, every such change rebuilds them all. Check changes from pages come back through
 * onItemChecked and go to an optional outer listener.
 */
package com.obvovan.mfc.edittor.preview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvovan.mfc.edittor.util.PrintItem;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import com.obvovan.mfc.edittor.R;

public class PreviewPagerAdapter extends PagerAdapter implements CheckedChangeListener {

    private final Context context;

    private final FrameLayout.LayoutParams itemLayoutParams;

    /**
     * Replacing the params through the setter does not refresh pages by itself; a later
     * notifyDataSetChanged rebuilds them from the new params.
     */
    @Getter
    @Setter
    @NonNull
    private TouchPreviewParams params;

    @Setter
    private CheckedChangeListener previewOnCheckedChangeListener = null;

    /**
     * Fills the parent with 50dp left and right margins converted to pixels, e.g. 100px at a
     * display density of 2.
     */
    private static FrameLayout.LayoutParams createMarginParams(Context context) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        layoutParams.setMargins(margin, 0, margin, 0);
        return layoutParams;
    }

    public PreviewPagerAdapter(final Context context, final List<? extends PrintItem> items) {
        this(context, createMarginParams(context), new TouchPreviewParams(items));
    }

    public PreviewPagerAdapter(Context context, TouchPreviewParams params) {
        this(context, createMarginParams(context), params);
    }

    public PreviewPagerAdapter(final Context context, final FrameLayout.LayoutParams itemLayoutParams, TouchPreviewParams params) {
        this.context = context;
        this.itemLayoutParams = itemLayoutParams;
        this.params = params;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the registration made in instantiateItem, so a destroyed page stops receiving
        // data-set changes.
        unregisterDataSetObserver(((TouchPreviewItemView) object).getDataSetObserver());
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return this.params.getItemInfoList().size();
    }


    @Override
    public int getItemPosition(Object object) {
        // Every page counts as stale, so each notifyDataSetChanged destroys and re-creates all
        // pages.
        return PagerAdapter.POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchPreviewItemView view = new TouchPreviewItemView(this.context, getItem(position), position, this.params);
        view.setPreviewOnCheckedChangeListener(this);
        FrameLayout guidePanel = (FrameLayout) view.findViewById(R.id.inframe);
        if (!getItem(position).isCdLabelImage()) {
            // The MarginLayoutParams copy carries size and margins but not gravity, which is set
            // separately.
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) this.itemLayoutParams);
            param.gravity= itemLayoutParams.gravity;
            guidePanel.setLayoutParams(param);
        } else {
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // With a width of 1000px this gives 50px per side; a MATCH_PARENT width of -1
            // truncates to 0.
            int margin = (int) (itemLayoutParams.width * 0.05f);
            param.setMargins(margin, 0, margin, 0);
            param.gravity= itemLayoutParams.gravity;
            guidePanel.setLayoutParams(param);
        }
        registerDataSetObserver(view.getDataSetObserver());
        // Index 0 puts the new page first in the container's child order.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public void onItemChecked(PrintItem item, boolean isChecked) {
        // itemのisChecked 変更後に呼ばれる
        TouchPreviewView.notifyChecked(this.previewOnCheckedChangeListener, item, isChecked);
    }

    public PrintItem getItem(int position) {
        return params.getItemInfoList().get(position);
    }

    public List<? extends PrintItem> getItems() {
        return this.params.getItemInfoList();
    }

    public void setCheckboxVisiblity(int visibility) {
        this.params.setCheckboxVisibility(visibility);
    }



}
