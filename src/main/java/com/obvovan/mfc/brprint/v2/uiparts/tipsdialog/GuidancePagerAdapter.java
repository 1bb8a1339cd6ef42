/*
 * Adapts a list of PagerInfoBase pages for a ViewPager. Each page's view is built by its own
 * createView, added to the pager and returned as the key object for that position. This makes
 * isViewFromObject an identity check and lets destroyItem remove that same view. A null list
 * counts as zero pages.
 */
package com.obvovan.mfc.brprint.v2.uiparts.tipsdialog;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GuidancePagerAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private final List<PagerInfoBase> pagerInfos;

    public GuidancePagerAdapter(LayoutInflater inflater, final List<PagerInfoBase> pagerInfos) {
        this.inflater = inflater;
        this.pagerInfos = pagerInfos;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return pagerInfos == null ? 0 : pagerInfos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PagerInfoBase info = pagerInfos.get(position);
        // A fresh view is built on every call, and nothing is kept between instantiateItem and
        // destroyItem.
        View view = info.createView(inflater, container, position);
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }
}
