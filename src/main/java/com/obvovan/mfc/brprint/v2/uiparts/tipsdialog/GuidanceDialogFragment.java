/*
 * Shows a frameless, full-width dialog that pages through a list of guidance pages in a ViewPager,
 * with a row of dot indicators marking the current page. Callers pass the page list through
 * setPagerList before showing it. onCreateView builds the GuidancePagerAdapter from that list,
 * wires the page-change listener, close button and back key, then adds the dots. The list, header
 * text and current page go into the saved state and are read back on recreation. When the dialog
 * is dismissed, onGuidanceDismiss is sent to the held listener, or to the host activity if it
 * implements the interface.
 */
package com.obvovan.mfc.brprint.v2.uiparts.tipsdialog;

import static validation.Checks.requireNonNull;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.parts.FragmentUtils;

public class GuidanceDialogFragment extends DialogFragment {

    /**
     * Interface definition for a callback to be invoked when
     * {@link GuidanceDialogFragment} will be dismissed.
     */
    public interface OnGuidanceDismissListener {
        /**
         * Receives this dialog once for every GuidanceDialogFragment that FragmentUtils visits
         * when this dialog is dismissed.
         */
        void onGuidanceDismiss(GuidanceDialogFragment fm);
    }

    /**
     * Bundle keys are built from Class.toString, which yields "class " plus the full class name,
     * so each key carries this class's name.
     */
    private static final String KEY_PAGE_NO = "local." + GuidanceDialogFragment.class + ".pageno";
    private static final String KEY_TEXT_HEADER = "local." + GuidanceDialogFragment.class + ".textheader";
    private static final String KEY_PAGER_LIST = "local." + GuidanceDialogFragment.class + ".pagerlist";

    private ViewPager viewPager;
    private TextView actionText;
    private LinearLayout dotsContainer;
    private TextView skipText;
    private LinearLayout nfcLayout;

    private String textHeader;
    /**
     * Set by setPagerList or restored from saved state, and passed through requireNonNull when
     * onCreateView builds the adapter and when addDots builds the dots.
     */
    private List<PagerInfoBase> pagerInfos;
    private View.OnClickListener skipClickListener = null;
    private View.OnClickListener actionClickListener = null;
    private OnGuidanceDismissListener dismissListener;
    /**
     * Created only once, so a view built again for this instance reuses the same adapter and list.
     */
    private GuidancePagerAdapter pagerAdapter;
    /**
     * One-based page numbers joined by commas, starting at "1" in onCreate and extended on each
     * page selection.
     */
    private String pageHistory;
    /**
     * One indicator per page, with each index matching a pager position.
     */
    private ImageView[] dotViews;

    public enum GuidanceStyle {
        Feature,
        Nfc
    }

    /**
     * Only the Nfc style changes onCreateView: the dots are hidden, the NFC layout is shown and
     * the action and skip click listeners are attached.
     */
    private GuidanceStyle style = GuidanceStyle.Feature;

    /**
     * Builds one ImageView per page with a 2dp margin on the left and right, converted to pixels
     * by dpToPx. Index 0 gets the active drawable and the rest the inactive one, and the dots are
     * appended in page order.
     */
    private void addDots(View root) {
        ViewGroup mDotLayout = root.findViewById(R.id.layoutDots);
        dotViews = new ImageView[requireNonNull(pagerInfos).size()];

        for (int i = 0; i < requireNonNull(pagerInfos).size(); i++) {
            dotViews[i] = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dpToPx(getActivity(), 2), 0, dpToPx(getActivity(), 2), 0);
            dotViews[i].setLayoutParams(lp);
            if (i == 0) {
                dotViews[i].setBackgroundResource((R.drawable.dots_indicator));
            } else {
                dotViews[i].setBackgroundResource((R.drawable.dot_inactive));
            }

            mDotLayout.addView(dotViews[i]);
        }
    }

    /**
     * Acts only when the visited fragment is a GuidanceDialogFragment, and the callback always
     * receives this instance, not the visited one.
     */
    private void notifyListener(Object obj) {
        if (!(obj instanceof GuidanceDialogFragment)) {
            return;
        }

        // Falls back to the host activity when it implements the listener, and keeps it for later
        // calls.
        if (dismissListener == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof OnGuidanceDismissListener) {
                dismissListener = (OnGuidanceDismissListener) activity;
            }
        }

        requireNonNull(dismissListener).onGuidanceDismiss(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog's window is sized here, once the activity is created; see adjustDialogWidth.
        adjustDialogWidth();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.BrAlertDialog);
        // History starts with page 1, the pager's first page.
        pageHistory = "1";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Saved values fill only fields that are still null, so a list or header this instance
        // already holds wins over the bundle.
        if (savedInstanceState != null) {
            textHeader = textHeader == null
                    ? savedInstanceState.getString(KEY_TEXT_HEADER)
                    : textHeader;
            pagerInfos = pagerInfos == null
                    ? (List<PagerInfoBase>) savedInstanceState.getSerializable(KEY_PAGER_LIST)
                    : pagerInfos;
        }

        final View root = inflater.inflate(R.layout.custom_alert_dialog_view_pager, container, true);

        viewPager = root.findViewById(R.id.viewPager);
        actionText = root.findViewById(R.id.actionText);
        nfcLayout = root.findViewById(R.id.nfcLayout);
        skipText = root.findViewById(R.id.skipText);
        dotsContainer = root.findViewById(R.id.layoutDots);

        if (style == GuidanceStyle.Nfc) {
            dotsContainer.setVisibility(View.GONE);
            nfcLayout.setVisibility(View.VISIBLE);

            actionText.setOnClickListener(actionClickListener);
            skipText.setOnClickListener(skipClickListener);
        }

        if (pagerAdapter == null) {
            pagerAdapter = new GuidancePagerAdapter(inflater, requireNonNull(pagerInfos));
        }

        requireNonNull(viewPager).setAdapter(pagerAdapter);
        requireNonNull(viewPager).setOnPageChangeListener(new GuidancePageChangeListener());

        // Bundle.getInt gives 0 when the key is absent, and 0 is already the pager's start, so
        // only later pages are restored; a saved 2 moves to the third page.
        if (savedInstanceState != null) {
            int position = savedInstanceState.getInt(KEY_PAGE_NO);

            if (position > 0) {
                requireNonNull(viewPager).setCurrentItem(position);
            }
        }

        // Without a header, the layout's own text is left unchanged.
        if (textHeader != null) {
            ((TextView) root.findViewById(R.id.textHeating)).setText(textHeader);
        }

        final ImageButton closeButton = root.findViewById(R.id.closeImageButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        setupBackKey();
        addDots(root);

        return root;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // With no activity there is nothing to visit and no listener fallback, so the dismissal is
        // not reported.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentUtils.forEachFragment(activity, new FragmentUtils.FragmentVisitor() {
            @Override
            public void visit(Fragment fm) {
                notifyListener(fm);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list object must be Serializable at runtime, or this cast throws ClassCastException.
        outState.putSerializable(KEY_PAGER_LIST, (Serializable) pagerInfos);
        outState.putString(KEY_TEXT_HEADER, textHeader);
        // The page is saved only once a view has been created.
        if (viewPager != null) {
            int pos = viewPager.getCurrentItem();
            outState.putInt(KEY_PAGE_NO, pos);
        }
    }

    /**
     * Converts density-independent pixels to pixels.
     */
    public int dpToPx(Context c, float dp) {
        float density = c.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 2dp at density 1.5 gives 3.0 + 0.5 = 3.5,
        // which the cast turns into 3, and at density 2.75 gives 5.5 + 0.5 = 6.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Sets the pages to show; it must be called before the dialog is shown.
     */
    public void setPagerList(List<PagerInfoBase> list) {
        // The reference is stored as is and later shared with the adapter and the saved state.
        pagerInfos = list;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    private final class GuidancePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // For example, starting from "1", selecting positions 2 and then 0 gives "1,3,1".
            pageHistory = pageHistory + "," + (position + 1);

            // Dot updates are skipped while dotViews has not been built yet.
            if (dotViews != null) {//guard
                int dotNum = dotViews.length;
                // When the loop ends, only dotViews[position] shows the active drawable and every
                // other dot shows the inactive one.
                for (int i = 0; i < dotNum; i++) {
                    dotViews[position].setBackgroundResource((R.drawable.dots_indicator));

                    if (position != i) {
                        dotViews[i].setBackgroundResource((R.drawable.dot_inactive));
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public void setupBackKey() {
        // Returning false lets the key event continue to the dialog's default handling after
        // dismiss is requested.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
    }

    public void adjustDialogWidth() {
        Dialog dialog = getDialog();

        // With no dialog there is no window to size.
        if (dialog == null) return;

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The window is stretched to the full display width in pixels, and touches outside the
        // dialog no longer cancel it.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
    }
}
