/*
 * Supplies ViewPager pages for a list of preview items; each page is a TouchPagerItemView built
 * from one item, its position and the shared TouchPreviewParams. Each page's inner frame takes its
 * layout from the adapter's layoutParams, with a separate rule for CD label items. Checkbox
 * changes on a page come back to this adapter's onCheckedChanged and go on to the listener set
 * with setPreviewOnCheckedChangeListener. getItemPosition returns POSITION_NONE in every case, so
 * notifyDataSetChanged makes the pager destroy and recreate each current page.
 */
package com.obvovan.mfc.edittor.preview;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.obvovan.mfc.edittor.R;
import com.obvovan.mfc.edittor.util.PreviewItemInterface;

import java.util.List;

public class TouchPagerAdapter extends PagerAdapter implements PreviewOnCheckedChangeListener {

    /**
     * Left and right margin, in dp, of the layout built by createDefaultLayout.
     */
    public static final int DEFAULT_MARGIN_DP = 50;
    private TouchPreviewParams params;
    private final Context context;
    private final LayoutParams layoutParams;
    private PreviewOnCheckedChangeListener previewOnCheckedChangeListener = null;

    public LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public TouchPreviewParams getParams() {
        return params;
    }

    public void setParams(TouchPreviewParams params) {
        // A null argument throws NullPointerException here, while the constructors accept whatever
        // they are given.
        if (params == null) {
            throw new NullPointerException("params");
        }
        this.params = params;
    }

    public TouchPagerAdapter(Context context, LayoutParams layoutParams, TouchPreviewParams params) {
        this.context = context;
        this.layoutParams = layoutParams;
        this.params = params;
    }

    public void setPreviewOnCheckedChangeListener(PreviewOnCheckedChangeListener previewOnCheckedChangeListener) {
        this.previewOnCheckedChangeListener = previewOnCheckedChangeListener;
    }

    /**
     * Changes the params object that instantiateItem passes to each page it builds.
     */
    public void setCheckboxVisiblity(int visiblity) {
        this.params.setCheckboxVisibility(visiblity);
    }

    public List<? extends PreviewItemInterface> getItemInfoList() {
        return params.getItemInfoList();
    }

    /**
     * These convenience constructors wrap a bare item list in a new TouchPreviewParams and use
     * createDefaultLayout when no layout is given.
     */
    public TouchPagerAdapter(Context context, List<? extends PreviewItemInterface> itemInfoList, LayoutParams layoutParams) {
        this(context, layoutParams, new TouchPreviewParams(itemInfoList));
    }

    public TouchPagerAdapter(Context context, TouchPreviewParams params) {
        this(context, createDefaultLayout(context), params);
    }

    public TouchPagerAdapter(Context context, List<? extends PreviewItemInterface> itemInfoList) {
        this(context, createDefaultLayout(context), new TouchPreviewParams(itemInfoList));
    }

    static private LayoutParams createDefaultLayout(Context context) {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );

        Resources resources = context.getResources();
        // The dp margin is converted to pixels for the display density and truncated: at density
        // 2.0 it is 100 px on each side.
        int xp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_MARGIN_DP, resources.getDisplayMetrics());
        layoutParams.setMargins(xp, 0, xp, 0);

        return layoutParams;
    }

    @Override
    public int getCount() {
        // The list size is read on every call, so a changed list shows up after the next
        // notifyDataSetChanged.
        return params.getItemInfoList().size();
    }

    public PreviewItemInterface getItem(int position) {
        return params.getItemInfoList().get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the view itself, because instantiateItem returns the view.
        return view == (View)object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The observer is unregistered before the view is removed, balancing the registration in
        // instantiateItem.
        unregisterDataSetObserver(((TouchPagerItemView)object).getDataSetObserver());
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        TouchPagerItemView pagerItemView = new TouchPagerItemView(context, getItem(position), position, params);
        pagerItemView.setPreviewOnCheckedChangeListener(this);

        FrameLayout frameLayout = (FrameLayout) pagerItemView.findViewById(R.id.inframe);
        // Normal items copy the margins and gravity of the adapter's layoutParams onto the inner
        // frame.
        if (!getItem(position).isCdLabelImage()) {     // no CD lable print pager(normal pager)
            FrameLayout.LayoutParams inFrameLayoutParam = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
            inFrameLayoutParam.gravity = layoutParams.gravity;
            frameLayout.setLayoutParams(inFrameLayoutParam);
        }else{  // CD label print pager
            FrameLayout.LayoutParams inFrameLayoutParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            // CD label items fill the frame, with side margins of 5% of layoutParams.width,
            // truncated: a width of 800 px gives 40 px, and the MATCH_PARENT width of -1 from the
            // default layout gives 0.
            int xp = (int)(layoutParams.width * 0.05f);
            inFrameLayoutParam.setMargins(xp, 0, xp, 0);
            inFrameLayoutParam.gravity = layoutParams.gravity;
            frameLayout.setLayoutParams(inFrameLayoutParam);
        }

        // Each page's observer is registered here and unregistered in destroyItem, so
        // notifyDataSetChanged reaches every page not yet destroyed.
        registerDataSetObserver(pagerItemView.getDataSetObserver());

        // Index 0 places the new page first among the container's children.
        container.addView(pagerItemView, 0);
        return pagerItemView;
    }

    @Override
    public void onCheckedChanged(PreviewItemInterface value, boolean isChecked) {
        // Forwards a checkbox change from any page to the outer listener, which is still null if
        // none has been set.
        TouchPreviewView.tryCallOnClickChanged(previewOnCheckedChangeListener, value, isChecked);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that every page is stale.
        return POSITION_NONE;
    }
}
