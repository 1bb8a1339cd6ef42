/*
 * Shows a paged tips dialog: a ViewPager whose pages come from a caller-supplied list, with a
 * circle indicator, an optional header text, left and right arrow buttons and a cancel button.
 * Callers must call setPagerList before show and may chain setTextHeader. onCreateView builds the
 * pages and starts a timer that moves one page forward every five seconds; the pending step is
 * dropped when the pager leaves the idle scroll state and when the view is destroyed. Each page
 * change runs updateDialog, which hides the arrow that would lead past either end. A Handler given
 * to the constructor gets a message with what 0 when the dialog is cancelled or dismissed.
 */
package com.obvovan.mfc.brprint.v2.uiparts.tipsdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.util.List;

public class TipsDialog extends DialogFragment {

    /**
     * The Bundle keys embed the toString of TipsDialog.class, which is the word class followed by
     * the full class name, so they do not clash with keys other code puts in the same Bundle.
     */
    private static final String EXTRA_CUR_PAGENO =
            "local." + TipsDialog.class + ".pageno";

    private static final String EXTRA_TEXT_HEADER =
            "local." + TipsDialog.class + ".textheader";

    private static final String EXTRA_PAGER_LIST =
            "local." + TipsDialog.class + ".pagerlist";

    /**
     * Both can be set by callers before show or restored from saved state in onCreateView; a value
     * set directly wins over a saved one.
     */
    private String textHeaderString;
    private List<PagerInfoBase> pagerList;

    private ViewPager pager;
    private CirclePageIndicator mIndicator;
    private ImageButton btnCancel;
    private ImageButton btnLeft;
    private ImageButton btnRight;
    private GuidancePagerAdapter adapter;

    /**
     * Null when the no-argument constructor was used; the framework also uses that constructor
     * when it recreates the fragment, so a recreated dialog sends no messages.
     */
    private Handler mHandler;

    /**
     * Handler() binds to the Looper of the thread that creates the fragment, so the auto-advance
     * steps run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Advances one page and then reposts itself, so it keeps firing every 5000 ms; on the last
     * page onClickRight does nothing, but the loop continues until removeCallbacks clears it.
     */
    private final Runnable autoNextPageRunnable = new Runnable() {
        @Override
        public void run() {
            onClickRight(null);

            handler.postDelayed(this, 5000);
        }
    };


    public TipsDialog(Handler handler) {
        mHandler = handler;
    }

    public TipsDialog() {
        mHandler = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The cast requires the list object to be Serializable, or it throws ClassCastException; a
        // null list is saved as null. The page number is saved only when a view has been created.
        outState.putSerializable(EXTRA_PAGER_LIST, (Serializable) pagerList);
        outState.putString(EXTRA_TEXT_HEADER, textHeaderString);
        if (pager != null) {
            int pageno = pager.getCurrentItem();
            outState.putInt(EXTRA_CUR_PAGENO, pageno);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resize();
    }

    /**
     * Returns this so the call can be chained with other setup before show.
     */
    public TipsDialog setTextHeader(String text) {
        textHeaderString = text;
        return this;
    }

    public List<PagerInfoBase> getPagerList() {
        return pagerList;
    }

    public void setPagerList(List<PagerInfoBase> list) {
        pagerList = list;
    }

    /**
     * Both show overloads check pagerList first, so a missing list fails here with
     * IllegalArgumentException rather than later, when the pages are built.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        assertArgumentNotNull();
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        assertArgumentNotNull();
        return super.show(transaction, tag);
    }

    private void assertArgumentNotNull() {
        if (pagerList == null) {
            throw new IllegalArgumentException("pagerList is null. before call setPagerList()");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        Window window = dialog.getWindow();
        // requestFeature must run before the dialog has any content, so the title bar is removed
        // here before onCreateView supplies the view.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Saved values only fill in fields that are still null, as they are after the
            // framework recreates the fragment.
            textHeaderString= textHeaderString == null? savedInstanceState.getString(EXTRA_TEXT_HEADER) : textHeaderString;
            pagerList = pagerList == null? (List<PagerInfoBase>)savedInstanceState.getSerializable(EXTRA_PAGER_LIST): pagerList;

        }

        View view = inflater.inflate(R.layout.nfctips_main, container, true);

        pager = (ViewPager) view.findViewById(R.id.nfc_tips_viewpager);

        // The adapter is built once and reused if the view is created again for the same instance,
        // so it keeps the pagerList it was first given.
        if (adapter == null) {
            adapter = new GuidancePagerAdapter(inflater, pagerList);
        }

        pager.setAdapter(adapter);

        mIndicator = (CirclePageIndicator) view.findViewById(R.id.nfc_tips_indicator);
        mIndicator.setViewPager(pager);

        // getInt returns 0 when the key is missing, and page 0 is already current, so only a
        // positive saved page needs to be set.
        if (savedInstanceState != null) {
            int pageno = savedInstanceState.getInt(EXTRA_CUR_PAGENO);
            if (pageno > 0) {
                pager.setCurrentItem(pageno);
            }
        }

        // With no header string, the text from the layout stays as it is.
        if (textHeaderString != null) {
            TextView textHeader = (TextView) view.findViewById(R.id.nfc_tips_textheader);
            textHeader.setText(textHeaderString);
        }

        btnCancel = (ImageButton) view.findViewById(R.id.nfc_tips_btn_cancel);
        btnLeft = (ImageButton) view.findViewById(R.id.nfc_tips_btn_cursor_l);
        btnRight = (ImageButton) view.findViewById(R.id.nfc_tips_btn_cursor_r);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike dismiss, dismissAllowingStateLoss does not throw when the activity has
                // already saved its state.
                dismissAllowingStateLoss();

                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLeft(v);
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRight(v);
            }
        });

        mIndicator.setOnPageChangeListener(changeListener);

        // startDelayedNext clears any pending step first, so creating the view again does not
        // queue a second loop.
        startDelayedNext();
        return view;
    }

    private final ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //do nothing
        }

        @Override
        public void onPageSelected(int position) {
            updateDialog();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any scroll state other than idle, such as a drag, removes the pending auto-advance
            // step.
            if (state != ViewPager.SCROLL_STATE_IDLE) {
                handler.removeCallbacks(autoNextPageRunnable);
            }

        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Called after onCreateView, so the arrow buttons that updateDialog uses have already been
        // found and getDialog can return the dialog to resize.
        resize();
        updateDialog();
    }

    /**
     * Returns early when no dialog exists yet; it also runs on configuration changes, so after a
     * rotation the window is resized to the new display metrics.
     */
    private void resize() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width is 92% and height 90% of the display, with the fraction dropped by the cast: a
        // 1080 x 1920 display gives 993 x 1728.
        params.width = (int) ((double) dm.widthPixels * 0.92);
        params.height = (int) ((double) dm.heightPixels * 0.9);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Moves back one page and stays put on page 0; returns early before any view has been created.
     */
    public void onClickLeft(View v) {

        if (pager == null)
            return;

        int no = pager.getCurrentItem();
        if (no > 0) {
            no--;
            pager.setCurrentItem(no);
        }
    }

    /**
     * Moves forward one page but does nothing at index getCount() - 1, so with 4 pages the pager
     * stops at index 3. The auto-advance runnable also calls this, passing null for the view.
     */
    public void onClickRight(View v) {

        if (pager == null)
            return;

        int no = pager.getCurrentItem();
        if (no < pager.getAdapter().getCount() - 1) {
            no++;
            pager.setCurrentItem(no);


        }
    }

    private void startDelayedNext() {
        // Removing first keeps at most one step queued, however often this is called.
        handler.removeCallbacks(autoNextPageRunnable);
        handler.postDelayed(autoNextPageRunnable, 5000);
    }

    @Override
    public void onDestroyView() {
        // Stops the auto-advance loop so it does not keep stepping a pager whose view is gone.
        handler.removeCallbacks(autoNextPageRunnable);
        super.onDestroyView();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Sends the same what-0 message as the cancel button, whatever caused the dismissal.
        super.onDismiss(dialog);
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Sets arrow visibility from the current page. size holds the last index: with 3 pages it is
     * 2, so index 0 hides the left arrow, index 2 hides the right arrow and index 1 shows both.
     */
    private void updateDialog() {

        // With no list or no pager, both arrows stay visible.
        if (pagerList == null || pager == null) {
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            return;
        }

        final int size = pager.getAdapter().getCount() - 1;
        final int index = pager.getCurrentItem();

        if (index <= 0) {
            btnLeft.setVisibility(View.INVISIBLE);
            btnRight.setVisibility(View.VISIBLE);

        } else if (index >= size) {
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.INVISIBLE);
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
        }


    }


}
