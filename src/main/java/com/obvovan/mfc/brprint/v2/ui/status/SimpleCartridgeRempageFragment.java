/*
 * Shows remaining-page counts for four cartridges, each with a color icon, under a header that
 * names the count mode. Cartridge data travels as a Parcelable list under the argument key
 * simple_cartridge_page_info. newInstance or setPageInfo store that list, and showPageCounts reads
 * it back. updateDisplay picks ISO or usage mode from shared preferences and drives both the
 * header and the counts, and onResume and setPageInfo both call it. A throttled click on the page
 * container opens the settings activity, while updateDeviceStatus separately swaps the no-data
 * layout background.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.BaseFragment;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CMYK;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@AndroidLayout(R.layout.fragment_simple_cartridge_rempage)
public class SimpleCartridgeRempageFragment extends BaseFragment implements View.OnClickListener {
    @AndroidView(R.id.scr_page_margin_container)
    private RelativeLayout pageContainer;

    @AndroidView(R.id.scr_color_icon1)
    private ImageView colorIcon1;

    @AndroidView(R.id.scr_color_icon2)
    private ImageView colorIcon2;

    @AndroidView(R.id.scr_color_icon3)
    private ImageView colorIcon3;

    @AndroidView(R.id.scr_color_icon4)
    private ImageView colorIcon4;

    @AndroidView(R.id.scr_page_count_text1)
    private TextView pageCountText1;

    @AndroidView(R.id.scr_page_count_text2)
    private TextView pageCountText2;

    @AndroidView(R.id.scr_page_count_text3)
    private TextView pageCountText3;

    @AndroidView(R.id.scr_page_count_text4)
    private TextView pageCountText4;

    /**
     * Icons and count texts in slot order, so index n of each list shows entry n of the cartridge
     * list; initViewLists builds both from the annotated fields.
     */
    private List<ImageView> colorIcons;
    private List<TextView> pageCountTexts;
    
    // Last accepted click time, used to ignore rapid repeated clicks
    private long lastClickTime = 0;
    
    /**
     * Set View Background Helper
     */
    private void setViewBackground(View view, Drawable drawable) {
        // A null view or drawable makes this a no-op, so callers can pass a findViewById result
        // without checking it.
        if (view != null && drawable != null) {
            view.setBackground(drawable);
        }
    }

    private void setHeaderText(final String text) {
        View fragmentView;
        
        // Without an attached view hierarchy there is nothing to label, so the call is dropped
        // instead of failing.
        if ((fragmentView = getView()) == null) {
            return;
        }
        
        TextView headTextView = fragmentView.findViewById(R.id.scr_header_text);
        headTextView.setText(text);
    }

    /**
     * Holds one cartridge's figures: color is used as an ordinal into CMYK.values(), and
     * showPageCounts chooses between the ISO pair and the coverage pair by mode.
     */
    public static class SimpleCartridgePageInfo implements Parcelable {
        private final int color; // CMYK color code
        private int isoRemPage; // ISO remaining pages
        private int isoMaxPage; // ISO maximum pages
        private int coverageRemPage; // Coverage remaining pages
        private int coverageMaxRemPage; // Coverage maximum remaining pages
        
        public SimpleCartridgePageInfo(int color, int isoRemPage, int isoMaxPage, int coverageRemPage, int coverageMaxRemPage) {
            this.color = color;
            this.isoRemPage = isoRemPage;
            this.isoMaxPage = isoMaxPage;
            this.coverageRemPage = coverageRemPage;
            this.coverageMaxRemPage = coverageMaxRemPage;
        }
        
        // Parcelable implementation
        @Override
        public int describeContents() {
            return 0;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in declaration order, and the Parcel constructor reads them in
            // exactly this order, so adding or reordering a field must change both places.
            dest.writeInt(color);
            dest.writeInt(isoRemPage);
            dest.writeInt(isoMaxPage);
            dest.writeInt(coverageRemPage);
            dest.writeInt(coverageMaxRemPage);
        }
        
        protected SimpleCartridgePageInfo(Parcel in) {
            color = in.readInt();
            isoRemPage = in.readInt();
            isoMaxPage = in.readInt();
            coverageRemPage = in.readInt();
            coverageMaxRemPage = in.readInt();
        }
        
        /**
         * Required by the Parcelable contract so that getParcelableArrayList can rebuild the list
         * from the arguments bundle.
         */
        public static final Creator<SimpleCartridgePageInfo> CREATOR = new Creator<SimpleCartridgePageInfo>() {
            @Override
            public SimpleCartridgePageInfo createFromParcel(Parcel in) {
                return new SimpleCartridgePageInfo(in);
            }
            
            @Override
            public SimpleCartridgePageInfo[] newArray(int size) {
                return new SimpleCartridgePageInfo[size];
            }
        };
    }

    /**
     * pageType 0 shows the ISO figures and any other value shows the coverage figures. A
     * NullPointerException raised inside is swallowed, for example when the view lists are not
     * built yet or an entry is null, which leaves any slots already written as they are.
     */
    private void showPageCounts(int pageType) {
        try {
            View fragmentView;
            Bundle args;

            if ((fragmentView = getView()) == null) {
                return;
            }

            args = getArguments();
            if (args != null && args.containsKey("simple_cartridge_page_info")) {
                ArrayList<SimpleCartridgePageInfo> ccList = args.getParcelableArrayList("simple_cartridge_page_info");

                // Four matches the four icon and text slots; a list of any other size leaves the
                // previous display untouched.
                if (ccList != null && ccList.size() == 4) {
                    for (int n=0; n<4; n++) {
                        SimpleCartridgePageInfo ccl = ccList.get(n);

                        ImageView colorIcon = colorIcons.get(n);
                        TextView pageCountText = pageCountTexts.get(n);

                        // Set color icon using CMYK enum
                        CMYK cmykColor = CMYK.values()[ccl.color];
                        // Colors outside the four mapped ones give -1, so the icon keeps whatever
                        // it showed before.
                        int colorResource = getColorResource(cmykColor);
                        if (colorResource > 0) {
                            colorIcon.setImageResource(colorResource);
                        }
                        // Get page count based on type: 0=ISO, 1=USAGE
                        int pageInfo = pageType == 0 ? ccl.isoRemPage : ccl.coverageRemPage;
                        // Example in ISO mode with isoMaxPage 1000: isoRemPage 1200 prints
                        // "1000+", 300 prints "300", and -1 prints "----". Usage mode never
                        // applies the cap, so a coverageRemPage of 1200 prints "1200" whatever
                        // coverageMaxRemPage is.
                        int maxPageLimit = pageType == 0 ? ccl.isoMaxPage : ccl.coverageMaxRemPage;

                        // Handle ISO 'over' case
                        if (pageType == 0 && pageInfo > maxPageLimit) {
                            // Display the maximum followed by "+" for ISO over cases
                            pageCountText.setText(maxPageLimit + "+");
                        } else {
                            // Display number or "----" for negative values (usage mode always uses this format)
                            String pageText = (pageInfo >= 0) ? String.valueOf(pageInfo) : "----";
                            pageCountText.setText(pageText);
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
        }

        return;
    }

    /**
     * Read current setting from SharedPreferences and update display.
     */
    private void updateDisplay() {
        // Returns early when detached, because both the preferences lookup and getString need a
        // context.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        
        // Read mode from SharedPreferences on-demand
        SharedPreferences prefs = activity.getSharedPreferences(
                SimpleCartridgePageSettingActivity.PREFS_NAME, Context.MODE_PRIVATE);
        String modeKey = prefs.getString(
                SimpleCartridgePageSettingActivity.MODE_KEY,
                "ISO");
        
        // Only the exact value USAGE selects usage mode; a missing key (defaulting to ISO) or any
        // other stored value falls through to ISO.
        if ("USAGE".equals(modeKey)) {
            setHeaderText(getString(R.string.scr_header_text) + 
                    getString(R.string.scr_header_text2_2));
            showPageCounts(1); // Usage
        } else {
            setHeaderText(getString(R.string.scr_header_text) + 
                    getString(R.string.scr_header_text2_1));
            showPageCounts(0); // ISO
        }
    }

    /**
     * Get color resource for CMYK enum value.
     * 
     * @param cmykColor CMYK enum value
     * @return Color resource ID
     */
    private int getColorResource(CMYK cmykColor) {
        // Maps the four ink colors to their icon drawables; any other constant returns -1, which
        // showPageCounts treats as no icon.
        switch (cmykColor) {
            case Black:
                return R.drawable.drawable_cmk_black;
            case Magenta:
                return R.drawable.drawable_cmk_magenta;
            case Cyan:
                return R.drawable.drawable_cmk_cyan;
            case Yellow:
                return R.drawable.drawable_cmk_yellow;
            default:
                return -1; // Invalid color
        }
    }
    
    /**
     * Initialize view lists for easier access
     */
    private void initViewLists() {
        // The order here fixes which slot shows which list entry, and these lists must exist
        // before showPageCounts indexes into them.
        colorIcons = Arrays.asList(colorIcon1, colorIcon2, colorIcon3, colorIcon4);
        pageCountTexts = Arrays.asList(pageCountText1, pageCountText2, pageCountText3, pageCountText4);
    }
    
    /**
     * Setup click listener for the page container
     */
    private void setupClickListener() {
        // Skipped when the annotated container was not found, so the fragment then never opens the
        // settings screen.
        if (pageContainer != null) {
            pageContainer.setOnClickListener(this);
        }
    }
    
    /**
     * Check whether a click comes too soon after the previous one.
     * 
     * @return true if the click should be ignored, false otherwise
     */
    private boolean isClickThrottled() {
        // elapsedRealtime is monotonic, so wall-clock changes cannot open or close the window.
        // Example: after a click accepted at 10000 ms, a click at 10300 is dropped without moving
        // lastClickTime, and one at 10600 is accepted, so the window always counts from the last
        // accepted click.
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime < 500L) {
            return true; // Clicked too soon, throttle
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Stores the list under the same key that setPageInfo replaces and showPageCounts reads.
     */
    public static SimpleCartridgeRempageFragment newInstance(ArrayList<SimpleCartridgePageInfo> cartridges) {
        SimpleCartridgeRempageFragment fragment = new SimpleCartridgeRempageFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("simple_cartridge_page_info", cartridges);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Replaces the cartridge list in the arguments and then redraws. When arguments already exist,
     * the list is stored before the activity check, so a detached fragment still shows it on its
     * next onResume.
     */
    public void setPageInfo(ArrayList<SimpleCartridgePageInfo> cartridges) {
        Bundle args = getArguments();

        if (args == null) {
            args = new Bundle();
        }

        if (args.containsKey("simple_cartridge_page_info")) {
            args.remove("simple_cartridge_page_info");
        }

        args.putParcelableArrayList("simple_cartridge_page_info", cartridges);

        if (getActivity() == null) {
            return;
        }

        // updateDisplay touches views, so a call from a worker thread is posted to the UI thread,
        // while a call on the main thread runs at once.
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDisplay();
                }
            });
        } else {
            updateDisplay();
        }
    }

    /**
     * Update device status display with appropriate background.
     * Changes the NodataLayout background based on device status from StatusActivity.
     * 
     * @param deviceStatus DeviceStatus enum from StatusActivity
     */
    public void updateDeviceStatus(StatusActivity.DeviceStatus deviceStatus) {
        // NoDevice and Offline get the no-print-solution background; every other status gets the
        // standard notice background.
        View fragmentView = getView();
        Activity activity = getActivity();

        if (fragmentView == null || activity == null) {
            return;
        }

        int backgroundResId;
        switch (deviceStatus) {
            case NoDevice:
            case Offline:
                backgroundResId = R.drawable.bg_status_notice_no_print_solution;
                break;
            default:
                backgroundResId = R.drawable.bg_status_notice;
                break;
        }

        // Check if we're already on UI Thread
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            // Post to UI Thread
            final int finalBackgroundResId = backgroundResId;
            // The runnable uses the view and activity captured before posting, so the lookup
            // targets the hierarchy that existed at call time.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout nodataLayout = fragmentView.findViewById(R.id.scr_nodata_layout);
                    setViewBackground(nodataLayout, activity.getResources().getDrawable(finalBackgroundResId));
                }
            });
        } else {
            RelativeLayout nodataLayout = fragmentView.findViewById(R.id.scr_nodata_layout);
            setViewBackground(nodataLayout, activity.getResources().getDrawable(backgroundResId));
        }
    }

    @Override
    public void onClick(View v) {
        // Ignore rapid repeated clicks
        if (isClickThrottled() || getActivity() == null) {
            return;
        }

        // Start SimpleCartridgePageSettingActivity when container is clicked
        Intent intent = new Intent(getActivity(), SimpleCartridgePageSettingActivity.class);
        // Returning from this activity triggers onResume, which rereads the mode setting.
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update the UI when the fragment is resumed
        updateDisplay();
    }

    /* (非 Javadoc)
     * @see com.obvovan.mfc.brprint.v2.ui.base.BaseFragment#initViews(android.os.Bundle)
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The view lists must be built before anything calls showPageCounts; the container's click
        // listener is attached here once.
        initViewLists();
        setupClickListener();
    }
}
