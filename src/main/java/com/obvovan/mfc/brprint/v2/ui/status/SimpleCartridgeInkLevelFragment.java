/*
 * Shows ink levels for a four-slot simple-cartridge printer; each slot has an icon, a cartridge
 * graph and a sub-tank graph. The data is a list of four parcelable life records kept in the
 * fragment arguments, which are the only source each redraw reads. initViews groups the autowired
 * views into lists matched by index and wires the info and genuine-supply click handlers. onResume
 * and updateLifeInfo then redraw from the arguments. Both click handlers share one debounce
 * timestamp. updateLifeInfo and updateStatusIcon may be called from any thread and post their work
 * to the UI thread when they are off it.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.supply.SupplyInfo;
import com.obvovan.mfc.brprint.v2.supply.SupplyUtil;
import com.obvovan.mfc.brprint.v2.ui.base.BaseFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.status.utils.InkLevelGraphView;
import com.obvovan.mfc.mfcpcontrol.mib.brim.CMYK;
import com.obvovan.mfc.mfcpcontrol.mib.brim.LifeStatus;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@AndroidLayout(R.layout.fragment_status_simple_cartridge)
public class SimpleCartridgeInkLevelFragment extends BaseFragment {

    /**
     * Per-slot record. color is an ordinal into CMYK.values(), the two lives are the levels passed
     * to the graphs, status is compared with LifeStatus MIB values, and model is the text shown
     * for that color in the cartridge dialog.
     */
    public static class SimpleCartridgeLifeInfo implements Parcelable {
        private final int color;
        private int cartridgeLife;
        private int subTankLife;
        private int status;         // LifeStatus MIB value
        private final String model;

        public SimpleCartridgeLifeInfo(int color, int cartridgeLife, int subTankLife, int status, String model) {
            this.color = color;
            this.cartridgeLife = cartridgeLife;
            this.subTankLife = subTankLife;
            this.status = status;
            this.model = model;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order must match the Parcel constructor's read order field by field; if one
         * changes without the other, every later field is read wrongly.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(this.color);
            out.writeInt(this.cartridgeLife);
            out.writeInt(this.subTankLife);
            out.writeInt(this.status);
            out.writeString(this.model);
        }

        protected SimpleCartridgeLifeInfo(Parcel in) {
            this.color = in.readInt();
            this.cartridgeLife = in.readInt();
            this.subTankLife = in.readInt();
            this.status = in.readInt();
            this.model = in.readString();
        }

        /**
         * Required by Parcelable so that getParcelableArrayList can rebuild the records from the
         * arguments bundle.
         */
        public static final Creator<SimpleCartridgeLifeInfo> CREATOR = new Creator<SimpleCartridgeLifeInfo>() {
            @Override
            public SimpleCartridgeLifeInfo createFromParcel(Parcel source) {
                return new SimpleCartridgeLifeInfo(source);
            }

            @Override
            public SimpleCartridgeLifeInfo[] newArray(int size) {
                return new SimpleCartridgeLifeInfo[size];
            }
        };
    }

    @AndroidView(R.id.layoutGenuine)
    private RelativeLayout genuineLayout;
    @AndroidView(R.id.layoutInfo)
    private RelativeLayout infoLayout;
    @AndroidView(R.id.iconInk1)
    private ImageView inkIcon1;
    @AndroidView(R.id.iconInk2)
    private ImageView inkIcon2;
    @AndroidView(R.id.iconInk3)
    private ImageView inkIcon3;
    @AndroidView(R.id.iconInk4)
    private ImageView inkIcon4;

    @AndroidView(R.id.graphCartridge1)
    private InkLevelGraphView graphCartridge1;
    @AndroidView(R.id.graphSubTank1)
    private InkLevelGraphView graphSubTank1;

    @AndroidView(R.id.graphCartridge2)
    private InkLevelGraphView graphCartridge2;
    @AndroidView(R.id.graphSubTank2)
    private InkLevelGraphView graphSubTank2;

    @AndroidView(R.id.graphCartridge3)
    private InkLevelGraphView graphCartridge3;
    @AndroidView(R.id.graphSubTank3)
    private InkLevelGraphView graphSubTank3;

    @AndroidView(R.id.graphCartridge4)
    private InkLevelGraphView graphCartridge4;
    @AndroidView(R.id.graphSubTank4)
    private InkLevelGraphView graphSubTank4;

    private List<ImageView> inkIcons;
    private List<InkLevelGraphView> cartridgeGraphs;
    private List<InkLevelGraphView> subTankGraphs;

    private final static String ARG_CARTRIDGE_LIFE_INFO = "simple_cartridge_life_info";
    /**
     * Set only when the supply check result is Exist, and passed unchanged, possibly null, to the
     * cartridge dialog.
     */
    private Uri genuineUri = null;
    private static final long MIN_CLICK_INTERVAL = 500; // milliseconds
    /**
     * Shared by both click listeners, so a tap on one blocks taps on the other for the same 500 ms
     * window.
     */
    private long lastClickTime = 0;

    public SimpleCartridgeInkLevelFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the list in the arguments so it survives fragment recreation. Only a list of exactly
     * four entries is ever drawn or opened in the dialog.
     */
    public static SimpleCartridgeInkLevelFragment newInstance(ArrayList<SimpleCartridgeLifeInfo> lifeInfoArray) {
        SimpleCartridgeInkLevelFragment fragment = new SimpleCartridgeInkLevelFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_CARTRIDGE_LIFE_INFO, lifeInfoArray);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the genuine-supply banner unless the application's supply check result is Exist.
     * Otherwise it shows the banner on white, fills the redirect template's placeholders through
     * SupplyUtil.buildCheckUrl from the supply info, and makes the banner open the result. Without
     * a bound layout or application, nothing changes.
     */
    private void bindGenuineLink() {
        if (this.genuineLayout != null && getActivity() != null && getActivity().getApplication() != null) {
            final TheApp app = (TheApp) getActivity().getApplication();
            final SupplyInfo suppInfo = app.getSupplyInfo();
            if (suppInfo.getResult() != SupplyUtil.CheckerResult.Exist) {
                this.genuineLayout.setVisibility(View.GONE);
                return;
            }

            this.genuineLayout.setVisibility(View.VISIBLE);
            this.genuineLayout.setBackgroundColor(Color.WHITE);

            this.genuineUri = Uri.parse(SupplyUtil.buildCheckUrl("http://update.vendor-jp.example/Genuine/Redirect/index.aspx?model=%s&country=%s&gengo=%s&site=%s", suppInfo));
            this.genuineLayout.setOnClickListener(this.genuineClickListener);
        }
    }

    /**
     * Position i in every list is slot i of the life-info array, and refreshInkLevels relies on
     * that matching. Arrays.asList keeps null entries for any view that was not bound.
     */
    private void setupGraphs() {
        this.inkIcons = Arrays.asList(inkIcon1, inkIcon2, inkIcon3, inkIcon4);

        this.cartridgeGraphs = Arrays.asList(
                graphCartridge1,
                graphCartridge2,
                graphCartridge3,
                graphCartridge4
        );

        // Cartridge graphs start in the no-device state; sub-tank graphs are not reset here.
        for (InkLevelGraphView graph : this.cartridgeGraphs) {
            if (graph != null) {
                graph.setNoDevice(true);
            }
        }

        this.subTankGraphs = Arrays.asList(
                graphSubTank1,
                graphSubTank2,
                graphSubTank3,
                graphSubTank4
        );

    }

    private void setupInfoClick() {
        if (this.infoLayout != null) {
            this.infoLayout.setOnClickListener(this.infoClickListener);
        }
    }

    /**
     * Opens the cartridge dialog only when the tap is not debounced, the arguments hold exactly
     * four records, and the activity is still present, not finishing, and has a fragment manager.
     * If any check fails, the tap is ignored silently.
     */
    private final View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isClickTooFast()) {
                final Bundle args = getArguments();
                if (args != null) {
                    final ArrayList<SimpleCartridgeLifeInfo> lifeInfoArray = args.getParcelableArrayList(ARG_CARTRIDGE_LIFE_INFO);
                    if (lifeInfoArray != null && lifeInfoArray.size() == 4) {
                        if (getActivity() != null && getActivity().getApplicationContext() != null && !getActivity().isFinishing() && getActivity().getSupportFragmentManager() != null) {
                            Map<CMYK, String> modelMap = buildModelMap(lifeInfoArray);
                            DialogFactory.createCartridgeDialog(getActivity(), modelMap, null, genuineUri, true)
                                    .show(getActivity().getSupportFragmentManager(), "dialog_cartridge");
                        }
                    }
                }
            }
        }
    };

    /**
     * Uses elapsedRealtime, which ignores wall-clock changes. The stored time moves only when a
     * click is accepted, so taps at 0, 300 and 600 ms after an accepted one are accepted, rejected
     * and accepted. A gap of exactly 500 ms is accepted.
     */
    private boolean isClickTooFast() {
        long thisClickTime = SystemClock.elapsedRealtime();
        long elapseTime = thisClickTime - lastClickTime;
        if (elapseTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = thisClickTime;
        return false;
    }

    private final View.OnClickListener genuineClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isClickTooFast()) {
                if (getActivity() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, genuineUri);
                    getActivity().startActivity(intent);
                }
            }
        }
    };

    /**
     * Maps each record's color ordinal to its model. Insertion order follows the array, and a
     * repeated color keeps its first position but takes the later model. An ordinal outside
     * CMYK.values() throws ArrayIndexOutOfBoundsException.
     */
    private Map<CMYK, String> buildModelMap(ArrayList<SimpleCartridgeLifeInfo> lifeInfoArray) {
        Map<CMYK, String> modelMap = new java.util.LinkedHashMap<>();
        for (SimpleCartridgeLifeInfo lifeInfo : lifeInfoArray) {
            CMYK key = CMYK.values()[lifeInfo.color];
            String value = lifeInfo.model;
            modelMap.put(key, value);
        }
        return modelMap;
    }

    /**
     * A null view or a null drawable leaves the current background unchanged.
     */
    private void setIconBackground(View view, Drawable drawable) {
        if (view != null) {
            if (drawable != null) {
                view.setBackground(drawable);
            }
        }
    }

    /**
     * Redraws the four slots from the arguments, but only once the fragment has a view and exactly
     * four records are stored. A NullPointerException at any point, for example from an unbound
     * view, ends the redraw and leaves the remaining slots as they were.
     */
    private void refreshInkLevels() {
        try {
            final Bundle args = getArguments();
            if (getView() != null && args != null && args.containsKey(ARG_CARTRIDGE_LIFE_INFO)) {
            final ArrayList<SimpleCartridgeLifeInfo> lifeInfoArray = args.getParcelableArrayList(ARG_CARTRIDGE_LIFE_INFO);
                if (lifeInfoArray != null && lifeInfoArray.size() == 4) {
                    for (int i = 0; i < 4; i++) {
                        SimpleCartridgeLifeInfo lifeInfo = lifeInfoArray.get(i);

                        // The same ordinal chooses the graph color and the slot icon.
                        CMYK color = CMYK.values()[lifeInfo.color];
                        InkLevelGraphView.InkColor inkColor = toInkColor(color);
                        int cartridgeLife = lifeInfo.cartridgeLife;
                        int subTankLife = lifeInfo.subTankLife;
                        int status = lifeInfo.status;

                        InkLevelGraphView graphCartridge = this.cartridgeGraphs.get(i);
                        InkLevelGraphView graphSubTank = this.subTankGraphs.get(i);

                        ImageView inkIcon = this.inkIcons.get(i);

                        int iconRes = getColorIconRes(color);
                        // getColorIconRes returns -1 for non-ink colors, so those slots keep their
                        // current icon image.
                        if (iconRes > 0) {
                            inkIcon.setImageResource(iconRes);
                        }

                        // Cleared on every refresh so an earlier missing-cartridge error does not
                        // persist; only the NoUnit_NoCartridge branch turns it back on.
                        graphCartridge.setErrorIconVisible(false);

                        if (status == LifeStatus.OK_Full.getMibValue()) {
                            graphCartridge.setErrorIconVisible(false);
                            graphCartridge.setInkIconVisible(false);
                        }
                        else if (status == LifeStatus.NoUnit_NoCartridge.getMibValue()) {
                            graphCartridge.setErrorIconVisible(true);
                            cartridgeLife = 0;
                            subTankLife = 0;
                        }
                        else if (status == LifeStatus.Low_Near.getMibValue()) {
                            // A near-low slot never draws as empty. For example, cartridge -1 and
                            // sub-tank 0 are both drawn as 1, while 5 stays 5.
                            if (cartridgeLife <= 0) {
                                cartridgeLife = 1;
                            }
                            if (subTankLife <= 0) {
                                subTankLife = 1;
                            }
                            graphCartridge.setInkIconVisible(true);
                        }
                        else {
                            graphCartridge.setInkIconVisible(true);
                        }

                        // Both graphs of a slot get the same color and the same extra value of 30,
                        // and both are given a dotted white border on every refresh.
                        graphCartridge.setInkGraphWithExtra(inkColor, cartridgeLife, 30);
                        graphCartridge.setBackgroundResource(R.drawable.gen_border_dotted_white);

                        graphSubTank.setInkGraphWithExtra(inkColor, subTankLife, 30);
                        graphSubTank.setBackgroundResource(R.drawable.gen_border_dotted_white);
                    }
                }
            }
        }
        catch (NullPointerException e) {
            // ignored
        }
    }

    /**
     * Null and any CMYK value without a matching ink color both map to Unknown.
     */
    private InkLevelGraphView.InkColor toInkColor(CMYK color) {
        if (color == null) color = CMYK.UNKNOWN;
        switch (color) {
            case Cyan:
                return InkLevelGraphView.InkColor.Cyan;
            case Magenta:
                return InkLevelGraphView.InkColor.Magenta;
            case Yellow:
                return InkLevelGraphView.InkColor.Yellow;
            case Black:
                return InkLevelGraphView.InkColor.Black;
            default:
                return InkLevelGraphView.InkColor.Unknown;
        }
    }

    /**
     * Returns -1 for any value other than the four ink colors, and callers must test for a
     * positive result before using it.
     */
    private int getColorIconRes(CMYK color) {
        int res = -1;
        switch (color) {
            case Cyan:
                res = R.drawable.ink_status_simple_cyan;
                break;
            case Magenta:
                res = R.drawable.ink_status_simple_magenta;
                break;
            case Yellow:
                res = R.drawable.ink_status_simple_yellow;
                break;
            case Black:
                res = R.drawable.ink_status_simple_black;
                break;
        }
        return res;
    }

    /**
     * Replaces the stored records, then redraws on the UI thread, directly when already on the
     * main looper and otherwise by posting. If the fragment already has arguments but no activity,
     * the records are stored and drawn on the next onResume.
     */
    public void updateLifeInfo(ArrayList<SimpleCartridgeLifeInfo> lifeInfoArray) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        if (args.containsKey(ARG_CARTRIDGE_LIFE_INFO)) {
            args.remove(ARG_CARTRIDGE_LIFE_INFO);
        }
        args.putParcelableArrayList(ARG_CARTRIDGE_LIFE_INFO, lifeInfoArray);

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshInkLevels();
                }
            });
        }
        else {
            refreshInkLevels();
        }
    }

    /**
     * Offline and NoDevice show the offline icon, and every other status shows the online icon.
     * The view and activity are captured before posting, so the posted work uses the references
     * read at call time.
     */
    public void updateStatusIcon(final StatusActivity.DeviceStatus deviceStatus) {
        final View view = getView();
        final Activity activity = getActivity();
        if (view != null && activity != null) {
            int iconRes = R.drawable.dev_status_icon_device_offline;
            switch (deviceStatus) {
                case Offline:
                case NoDevice:
                    iconRes = R.drawable.dev_status_icon_device_offline;
                    break;
                default:
                    iconRes = R.drawable.dev_status_icon_device_online;
                    break;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                final int drawableRes = iconRes;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final RelativeLayout devStatusBox = (RelativeLayout) view.findViewById(R.id.statusIconBox);
                        setIconBackground(devStatusBox, activity.getResources().getDrawable(drawableRes));
                    }
                });
            }
            else {
                final RelativeLayout devStatusBox = (RelativeLayout) view.findViewById(R.id.statusIconBox);
                setIconBackground(devStatusBox, activity.getResources().getDrawable(iconRes));
            }
        }
    }

    /**
     * setupGraphs must run first, because refreshInkLevels indexes the lists it creates. Drawing
     * itself happens in onResume.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setupGraphs();
        this.setupInfoClick();
        this.bindGenuineLink();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each resume from whatever records the arguments currently hold.
        this.refreshInkLevels();
    }
}
