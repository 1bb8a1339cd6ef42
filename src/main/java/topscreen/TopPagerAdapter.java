/*
 * Splits a copied list of functions into pages of FUNCS_PER_PAGE buttons and builds each page as a
 * horizontal row when the pager asks for it. The click listener is read while a page is built, so
 * pages built before setOnFuncClickListener keep their old listener until the pager rebuilds them.
 */
package topscreen;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.ui.parts.TopFuncButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's pager of small function buttons, FUNCS_PER_PAGE to a page. A click on a
 * button goes to the listener set with setOnFuncClickListener.
 */
public class TopPagerAdapter extends PagerAdapter {
    public static final int FUNCS_PER_PAGE = 3;

    private final Context context;
    private final List<FuncBase> funcs;
    private View.OnClickListener onFuncClickListener;

    public TopPagerAdapter(Context context, List<? extends FuncBase> funcs) {
        this.context = context;
        this.funcs = new ArrayList<>(funcs);
    }

    public TopPagerAdapter setOnFuncClickListener(View.OnClickListener listener) {
        this.onFuncClickListener = listener;
        return this;
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 functions give (7 + 2) / 3 = 3 pages, 6 give 2, none gives 0.
        return (funcs.size() + FUNCS_PER_PAGE - 1) / FUNCS_PER_PAGE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.HORIZONTAL);
        // With 7 functions, page 2 has end 7, so index 6 gets a button and slots 7 and 8 get
        // spacers.
        final int end = Math.min(funcs.size(), (position + 1) * FUNCS_PER_PAGE);
        for (int i = position * FUNCS_PER_PAGE; i < (position + 1) * FUNCS_PER_PAGE; i++) {
            // Width 0 with weight 1 shares the row equally among the slots.
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            if (i >= end) {
                // keeps the buttons of a short last page as wide as on the other pages
                page.addView(new View(context), lp);
                continue;
            }
            final FuncBase func = funcs.get(i);
            final TopFuncButton button = new TopFuncButton(context);
            button.setFunc(func);
            button.setOnTopFuncButtonListener(onFuncClickListener);
            button.setVisibility(func.getVisibility());
            page.addView(button, lp);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
