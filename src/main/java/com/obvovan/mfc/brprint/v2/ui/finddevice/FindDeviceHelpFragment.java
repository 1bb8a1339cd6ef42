/*
 * Shows a help screen for when device search finds nothing, with buttons for retry, wireless
 * setup, manual setup and a support page. initViews reads four options from the host activity's
 * intent into fields. The options-menu action later passes those same values, under the same extra
 * keys, to WifiManuallyActivity, which it starts for a result with code 2000. When that activity
 * returns RESULT_OK, onActivityResult passes its data on as the host activity's result and
 * finishes the host. Button clicks either go out through the Callback set by the host, start
 * WlanSetupPrepareActivity, or open a browser on the support address.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import validation.Checks;
import R.LocaleUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.base.BaseFragment;
import com.obvovan.mfc.brprint.v2.ui.setup.WlanSetupPrepareActivity;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.Locale;

import lombok.Setter;

@SuppressLint("NonConstantResourceId")
@AndroidLayout(R.layout.fragment_finddevice_help)
public class FindDeviceHelpFragment extends BaseFragment {

    /**
     * Implemented by the host to react to two of the buttons; while no callback is set, those
     * buttons do nothing.
     */
    public interface Callback {
        void onRetry();
        void onManualSetup();
    }

    @AndroidView(R.id.retry_button)
    private ConstraintLayout retryButton;

    @AndroidView(R.id.wlan_setup_button)
    private ConstraintLayout wlanSetupButton;

    @AndroidView(R.id.manual_setup_button)
    private ConstraintLayout manualSetupButton;

    @AndroidView(R.id.support_button)
    private ConstraintLayout supportButton;

    @Setter
    public Callback callback = null;

    /**
     * These four fields keep their defaults unless the host intent carries the matching extras;
     * they are set in initViews and only forwarded afterwards.
     */
    private boolean fromWifiSetup = false;
    private boolean hasAddressOption = false;
    private boolean hasAuth = false;
    private FragmentActivity hostActivity = null;
    /**
     * Starts empty, so an empty array is forwarded when the host intent has no such extra.
     */
    private String[] addressNames = {};

    /**
     * Creates the fragment with no arguments; its options come from the host activity's intent,
     * not from a bundle.
     */
    public static FindDeviceHelpFragment newInstance() {
        return new FindDeviceHelpFragment();
    }

    /**
     * Sends an ACTION_VIEW intent for the locale-chosen support address and leaves the choice of
     * app to the platform; startActivity needs the fragment to be attached.
     */
    private void openSupportPage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getSupportUrl()));
        startActivity(intent);
    }

    /**
     * Called from initViews after the views are bound; each listener reads the callback field at
     * click time, so a callback set later still takes effect.
     */
    private void bindClickListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onManualSetup();
                }
            }
        });

        // Starts the wireless setup flow as a separate activity, not for a result, so nothing from
        // it returns to this fragment.
        wlanSetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WlanSetupPrepareActivity.class);
                startActivity(intent);
            }
        });

        manualSetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRetry();
                }
            }
        });

        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupportPage();
            }
        });
    }

    /**
     * Pairs with startActivityForResult in the menu action: only request 2000 with RESULT_OK ends
     * the host and passes the result data through, while a cancel leaves this help screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called and the manual-address
        // action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint({"NewApi", "InflateParams"})
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final Activity activity = getActivity();
        // The menu can be built while the fragment is detached; with no activity there is no
        // inflater or intent source, so nothing is added.
        if (activity == null) {
            return;
        }

        // Create menu item
        final MenuItem menuItem = menu.add(Menu.NONE, 0, Menu.NONE, "");
        // The custom action view below stands in for the item's empty title, so the item must
        // always be shown in the bar to be reachable.
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the root gets no parent layout params and the menu item
        // sizes it.
        View view = layoutInflater.inflate(R.layout.action_layout, null);

        // INVISIBLE rather than GONE keeps the badge's space, so the text sits where it would if a
        // badge were shown.
        view.findViewById(R.id.badge_image).setVisibility(View.INVISIBLE);

        TextView textView = view.findViewById(R.id.action_text);
        textView.setTextColor(getResources().getColor(R.color.action_text));

        textView.setText(getResources().getString(R.string.manual_address));

        LinearLayout viewGroup = view.findViewById(R.id.action_container);
        // The handler is on the container because a custom action view receives the taps itself.
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WifiManuallyActivity.class);
                // The four values read in initViews are passed on unchanged under the same keys,
                // so the manual screen gets the same options the host was given.
                intent.putExtra(FinddeviceMainActivity.isFromShareExtraKey, fromWifiSetup);
                intent.putExtra(FinddeviceMainActivity.whitelistExtraKey, addressNames);
                intent.putExtra(FinddeviceMainActivity.isFromCdLabelExtraKey, hasAuth);
                intent.putExtra(FinddeviceMainActivity.isFromScanExtraKey, hasAddressOption);
                // The request code must match the one tested in onActivityResult; starting it from
                // the fragment routes the result back to this fragment.
                startActivityForResult(intent, 2000);
            }
        });

        // Add action button layout to the menu item
        MenuItemCompat.setActionView(menuItem, view);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Check if app is ready
        hostActivity = Checks.requireNonNull(getActivity());
        // When the app is not ready, the host is finished and the method returns early, so no
        // click listeners are bound.
        if (!TheApp.getInstance().isReady()) {
            hostActivity.finish();
            return;
        }

        // Read the options passed by the host activity
        if (hostActivity.getIntent() != null) {
            Intent intent = hostActivity.getIntent();
            // Each flag defaults to false when its extra is absent.
            fromWifiSetup = intent.getBooleanExtra(FinddeviceMainActivity.isFromShareExtraKey, false);
            hasAddressOption = intent.getBooleanExtra(FinddeviceMainActivity.isFromScanExtraKey, false);
            hasAuth = intent.getBooleanExtra(FinddeviceMainActivity.isFromCdLabelExtraKey, false);
            // Replaces the empty default only when the extra is present.
            if (intent.hasExtra(FinddeviceMainActivity.whitelistExtraKey)) {
                addressNames = intent.getStringArrayExtra(FinddeviceMainActivity.whitelistExtraKey);
            }
        }

        // View bindings
        bindClickListeners();
    }

    /**
     * Picks one of two fixed support addresses: the first when the default locale's country code
     * contains "JP", the second otherwise. For example, a ja_JP default locale gives the first,
     * while en_US or a locale with no country (empty code) gives the second.
     */
    public String getSupportUrl() {
        String locale = Locale.getDefault().getCountry();

        if (locale != null) {
            if (locale.contains("JP"))
                return "https://support.jp.example/j/d/b7s4/";
            else
                return "https://support.example/g/d/a7s4/";
        } else {
            if (LocaleUtil.getCountry(Locale.getDefault()).contains("JP"))
                return "https://support.jp.example/j/d/b7s4/";
            else
                return "https://support.example/g/d/a7s4/";
        }
    }
}
