/*
 * Lists the printers that a Bluetooth scan finds and starts a connection when the user taps one.
 * onStart clears the list and calls startSearch, which checks permission and adapter state, opens
 * the searching dialog, runs the scanner with scanCallback and arms a five-second timeout. Each
 * printable descriptor that is not excluded is added once, half a second later on the main
 * handler, and that step also closes the dialog. The timeout, onPause and dismissal of the dialog
 * end the wait, and updateEmptyState then shows either the no-device message or a permission
 * notice. Tapping a row runs DeviceConnectTask, or for one model name first asks for the exact
 * model through the nested dialog.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.ui.base.BaseFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import bluetooth.BluetoothScanner;
import android.support.v4.content.ContextCompat;
import R.DeviceTypeUtil;
import scan.ScanCallbacks;
import validation.Checks;
import settings.StringSetting;

@AndroidLayout(R.layout.fragment_find_device)
public class FindDeviceFragment extends BaseFragment {

    /**
     * These tags name this fragment's dialogs in the fragment manager; the dismissal and result
     * callbacks compare against them so that each callback reacts only to its own dialog.
     */
    public final static String SEARCHING_TAG = "finddevice.bluet.searching " + FindDeviceFragment.class
            .getSimpleName();
    public final static String OPEN_BLUETOOTH_TAG = "finddevice.bluet.openbluet"
            + FindDeviceFragment.class.getSimpleName();
    public final static String PERMISSION_TAG = "finddevice.bluet.permission"
            + FindDeviceFragment.class.getSimpleName();

    @AndroidView(R.id.bluetooth_list)
    private ListView deviceListView;
    @AndroidView(R.id.bluetooth_settings)
    private View bluetoothSettingsView;
    @AndroidView(R.id.searching_indicator)
    private View searchingView;
    @AndroidView(R.id.no_interface_text)
    private TextView messageText;
    @AndroidView(R.id.empty_indicator)
    private View emptyView;

    @AndroidView(R.id.finddevice_permissionerror)
    private View permissionView;
    @AndroidView(R.id.finddevice_graphbutton)
    private Button appSettingsButton;

    private Handler handler = new Handler();
    /**
     * devices backs the adapter, and row positions index into it; foundNames holds descriptor
     * identifiers, so a printer that the scanner reports again is not listed twice.
     */
    private List<ConnectorDescriptor> devices = new ArrayList<ConnectorDescriptor>();
    private List<String> foundNames = new ArrayList<String>();
    private BluetoothScanner scanner = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private ProgressDialogFragment searchingDialog = null;
    private DeviceConnectTask connectTask = null;
    private DeviceListAdapter adapter = null;
    private AlertDialogFragment enableBluetoothDialog = null;
    private DeviceBase device = null;
    private IConnector connector = null;
    private FragmentActivity activity = null;
    private FragmentManager fragmentManager = null;
    /**
     * True while the scan timeout is pending; startScanTimeout and cancelScanTimeout use this flag
     * so the timeout is posted or removed only once.
     */
    private boolean scanning = false;
    /**
     * Set once the system permission request has been made, so checkBluetoothReady does not show
     * its explanation dialog again while this retained fragment lives.
     */
    public boolean permissionRequested = false;
    /** The descriptor the open model dialog asks about; this fragment is retained, so it outlives a rotation. */
    private ConnectorDescriptor pocketJetDescriptor = null;

    /**
     * The model whitelist taken from the launching intent and handed to the adapter; left empty,
     * every row stays enabled.
     */
    private String[] supportedModels = new String[0];

    private ScanCallbacks.Listener scanCallback
            = new ScanCallbacks.Listener() {

        @Override
        public void onDeviceFound(final ConnectorDescriptor descriptor) {
            // A descriptor for which DeviceTypeUtil.isSpModel returns true is ignored entirely.
            if (descriptor != null) {
                if (DeviceTypeUtil.isSpModel(descriptor.getModelName())) {
                    return;
                }
            }
            if (descriptor != null) {
                if (descriptor.support(ConnectorDescriptor.Function.Print)) {
                    // The first printable device cancels the timeout, so the timeout no longer
                    // closes the dialog; the runnable posted below closes it instead.
                    cancelScanTimeout();

                    String name = descriptor.getDescriptorIdentifier();
                    // The identifier is recorded at once, before the delayed add, so a second
                    // report arriving within the 500 ms delay is already filtered out.
                    if (!foundNames.contains(name)) {
                        foundNames.add(name);

                        // The add runs on the main handler because the list and the adapter feed a
                        // ListView; the adapter copies the list and is then told to redraw.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // add to device list
                                hideSearchingDialog();
                                devices.add(descriptor);
                                if (adapter != null) {
                                    adapter.setDevices(devices);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, 500);

                    }
                }
            }
        }
    };

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    /**
     * The pending timeout is removed only if one was armed; clearing the flag lets the next
     * startSearch arm a new one.
     */
    private void cancelScanTimeout() {
        if (scanning) {
            handler.removeCallbacks(scanTimeout);
            scanning = false;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // If the application singleton is not ready, the activity is finished and no views are set
        // up.
        activity = Checks.requireNonNull(getActivity());
        if (!TheApp.getInstance().isReady()) {
            activity.finish();
            return;
        }

        fragmentManager = Checks.requireNonNull(activity.getSupportFragmentManager());

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            // When the whitelist extra is present, it replaces the empty default before
            // setupListView passes it to the adapter.
            if (intent.hasExtra(FinddeviceMainActivity.whitelistExtraKey)) {
                supportedModels = intent
                        .getStringArrayExtra(FinddeviceMainActivity.whitelistExtraKey);
            }
        }

        setupListView();
    }

    private boolean checkBluetoothReady() {
        // Used by isBluetoothEnabled when PermissionHelper.isApi31OrLater holds. With the
        // permissions granted, it returns whether the adapter is on and asks the user to turn it
        // on if it is not; with no adapter it returns false.
        if (PermissionHelper.hasPermissions(requireActivity(), PermissionHelper.bluetoothPermissions(), 31)) {
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    showEnableBluetoothDialog();
                }
                return bluetoothAdapter.isEnabled();
            } else {
                return false;
            }
        }

        // When the system would show a rationale, this returns false without any dialog, and
        // startSearch then shows the permission notice through updateEmptyState.
        if (shouldShowPermissionRationale()) {
            return false;
        }

        String permissionTag = PERMISSION_TAG;
        // The explanation dialog appears only if the user has not chosen "don't ask again", no
        // dialog with this tag is already attached and no request has been made yet. The checkbox
        // state is saved as the don't-ask flag whichever button is pressed.
        if (!this.isDontAskAgain() && !this.isPermissionDialogShown(permissionTag) && !permissionRequested) {

            DialogFactory
                    .createBluetoothPermissionDialog(
                            (dialog, which, checked) -> {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(requireActivity(),
                                            PermissionHelper.bluetoothPermissions(),
                                            2009);
                                    permissionRequested = true;
                                } else {
                                    updateEmptyState();
                                }
                                this.setDontAskAgain(getTheApp(), checked);
                            },
                            wasPermissionPromptShown()
                    ).show(getSupportFragmentManager(), permissionTag);

            // The prompt is marked as shown right after it appears, so dialogs created later get
            // the shown flag set to true.
            markPermissionPromptShown(getTheApp());
        }

        // A request started above is answered later, so this check sees the permission state from
        // before the user replies.
        return ContextCompat.checkSelfPermission(requireActivity().getBaseContext(), "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both lists are cleared together, so a printer found in the new search is not filtered as a
     * duplicate of one from the old search.
     */
    private void clearDevices() {
        devices.clear();
        foundNames.clear();
        if (adapter != null) {
            adapter.setDevices(devices);
            adapter.notifyDataSetChanged();
        }
    }

    private void showEnableBluetoothDialog() {
        if (activity == null) {
            activity = getActivity();
        }

        // Any enable dialog already open is dismissed first, so repeated calls leave one on
        // screen.
        if (enableBluetoothDialog != null) {
            enableBluetoothDialog.dismissAllowingStateLoss();
            enableBluetoothDialog = null;
        }

        if (enableBluetoothDialog == null) {
            enableBluetoothDialog = DialogFactory.createEnableBluetoothDialog(activity);
            FragmentManager fgm = Checks.requireNonNull(getSupportFragmentManager());
            Checks.requireNonNull(enableBluetoothDialog).show(fgm, OPEN_BLUETOOTH_TAG);
        }
    }

    /**
     * Does nothing while a searching dialog is held, so repeated searches share one dialog;
     * hideSearchingDialog or onSearchDialogDismissed clears the field.
     */
    private void showSearchingDialog() {
        if (searchingDialog == null) {
            if (activity == null) {
                activity = getActivity();
            }

            searchingDialog = DialogFactory.createSearchingDialog(activity);
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            searchingDialog.show(fragmentManager,
                    SEARCHING_TAG);
        }
    }

    private void hideSearchingDialog() {
        if (searchingDialog != null) {
            searchingDialog.dismiss();
            searchingDialog = null;
        }
    }

    /**
     * Both flags live in one private preferences file and read as false until they are written.
     */
    private boolean wasPermissionPromptShown() {
        return this.readPrefBoolean(getTheApp(),
                "shared_pref_key_ask_bluet_premission_shown_s");
    }

    private boolean readPrefBoolean(Context context, String key) {
        SharedPreferences pref
                = context.getSharedPreferences(
                "shared_pref_name_bluet_util", Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    private boolean isDontAskAgain() {
        return this.readPrefBoolean(getTheApp(),
                "shared_pref_key_dont_ask_bluet_premission_again");
    }

    private void setupListView() {
        if (activity == null) {
            activity = getActivity();
        }

        ListView listView = Checks.requireNonNull(deviceListView);

        // A connector is taken only from an EsDevice passed to newInstance; otherwise the adapter
        // keeps its placeholder model and address.
        adapter = new DeviceListAdapter(activity);
        if (device instanceof EsDevice) {
            connector = device.getConnector();
            adapter.setConnector(connector);
        }
        adapter.setSupportedModels(supportedModels);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> l, View v, final int position, long did) {

                // A tap is ignored unless Bluetooth is usable, and this check may itself show the
                // enable dialog or the permission dialog.
                if (!isBluetoothEnabled()) {
                    return;
                }

                // The size guard protects devices.get(position); positions match the adapter's
                // copy because the same runnable updates both.
                if (devices.size() > 0) {
                    final ConnectorDescriptor connector = devices.get(position);
                    // For this model name the exact model is asked for first; the dialog is posted
                    // so it shows after the click handling returns.
                    if ("PocketJet".equals(connector.getModelName())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showPocketJetModelDialog(connector);
                            }
                        });
                    } else {
                        if (activity == null) {
                            activity = getActivity();
                        }
                        if (fragmentManager == null) {
                            fragmentManager = getSupportFragmentManager();
                        }
                        // The task is kept in connectTask so that isBusy can see while it is still
                        // running.
                        connectTask = new DeviceConnectTask(activity, fragmentManager, adapter,
                                "BluetoothDevice", false);
                        connectTask
                                .executeTask(new ConnectorDescriptor[]{connector});
                    }
                }
            }
        });

        Checks.requireNonNull(bluetoothSettingsView).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivityForResult(i, 100);
                    }
                });
    }

    /**
     * Walks the attached fragments until it meets a DialogFragment whose tag equals the given tag;
     * a null tag, a null list or an empty list gives false.
     */
    private boolean isPermissionDialogShown(String tag) {
        FragmentManager fgm = this.fragmentManager != null ? this.fragmentManager : Checks.requireNonNull(getSupportFragmentManager());
        List<Fragment> fragments = fgm.getFragments();
        if (fragments != null && fragments.size() != 0) {
            Iterator<Fragment> iterator = fragments.iterator();

            Fragment fragment;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                fragment = iterator.next();
            } while (!(fragment instanceof DialogFragment)
                    || tag == null
                    || !tag.equals(fragment.getTag()));

            return true;
        } else {
            return false;
        }
    }

    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter != null) {
            // On these versions checkBluetoothReady's permission path decides; otherwise the
            // adapter only needs to be on, and the enable dialog is shown when it is off.
            if (PermissionHelper.isApi31OrLater) {
                return this.checkBluetoothReady();
            }
            if (!bluetoothAdapter.isEnabled()) {
                showEnableBluetoothDialog();
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets onStart leave the list alone while a dialog on the activity, the searching dialog or an
     * unfinished connect task is active.
     */
    private boolean isBusy() {
        if (activity == null) {
            activity = getActivity();
        }
        if (activity != null && ((FinddeviceMainActivity) activity).getDialog() != null) {
            return true;
        }
        if (searchingDialog != null) {
            return true;
        }
        return connectTask != null
                && connectTask.getStatus() != AsyncTaskWithTPE.Status.FINISHED;
    }

    public void enableBluetoothAndSearch() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // enable() starts switching the adapter on without waiting, so the search is delayed by
        // 3000 ms; the Timer fires on its own thread, hence the post back to the main handler.
        bluetoothAdapter.enable();
        showSearchingDialog();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startSearch();
                    }
                });
            }
        }, 3000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean shouldShowPermissionRationale() {
        String[] permissions = PermissionHelper.bluetoothPermissions();

        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
                return true;
            }
        }

        return false;
    }

    public static FindDeviceFragment newInstance(DeviceBase device) {
        FindDeviceFragment instance = new FindDeviceFragment();
        instance.device = device;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!TheApp.getInstance().isReady()) {
            getActivity().finish();
            return;
        }

        // The fragment is retained across configuration changes, so its lists, scanner, dialog
        // fields and the descriptor for the model dialog survive a rotation.
        setRetainInstance(true);
    }

    public String getEmptyMessage() {
        if (isSearchEnabled()) {
            return getString(R.string.comm_find_device_devicesearch_bluet_no_device_msg);
        } else {
            return getString(R.string.comm_find_device_from_anoth_area_msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is read into a local once, and that local is both checked and stopped.
        BluetoothScanner scanner = this.scanner;
        if (scanner != null) {
            scanner.stopScan();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        stopScan();
        // The timeout is also stopped, so it cannot fire while the fragment is paused.
        cancelScanTimeout();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A search whose dialog is still open was stopped by onPause, so it is started again here.
        if (searchingDialog != null && !scanning) {
            startSearch();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A retained fragment that comes back while a dialog or a connect task is active keeps its
        // list instead of starting over.
        if (isBusy()) {
            return;
        }

        clearDevices();
        startSearch();
        // NFC listening is set to URL-only mode while this screen is started.
        BBeamControlFragmentBase.setNfcListenMode(fragmentManager, BBeamControlFragmentBase.NfcListenMode.UrlOnly);
    }

    private void markPermissionPromptShown(Context context) {
        if (context == null) {
            return;
        }

        writePrefBoolean(context,
                "shared_pref_key_ask_bluet_premission_shown_s", true);
    }

    private void writePrefBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(
                "shared_pref_name_bluet_util", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void setDontAskAgain(Context context, boolean dontAskAgain) {
        if (context == null) {
            return;
        }

        writePrefBoolean(
                context,
                "shared_pref_key_dont_ask_bluet_premission_again",
                dontAskAgain);
    }

    /**
     * Always true, so getEmptyMessage always returns the no-device message and startSearch depends
     * only on isBluetoothEnabled.
     */
    private boolean isSearchEnabled() {
        return true;
    }

    private Runnable scanTimeout = new Runnable() {
        public void run() {
            // After 5000 ms with no device listed, the wait ends: the dialog closes, the empty
            // state shows, the scanner stops and the flag is cleared.
            if (devices.size() < 1) {
                hideSearchingDialog();
                updateEmptyState();
                if (scanner != null) {
                    scanner.stopScan();
                }
                scanning = false;
            }
        }
    };

    private void updateEmptyState() {
        // Does nothing while the list has rows. With the permissions granted, the empty view shows
        // the search message; without them, it shows the permission text and a button that opens
        // this app's system settings page.
        if (devices.size() < 1) {
            Checks.requireNonNull(searchingView).setVisibility(View.GONE);
            Checks.requireNonNull(emptyView).setVisibility(View.VISIBLE);
            if (PermissionHelper.hasPermissions(requireActivity(), PermissionHelper.bluetoothPermissions(), 31)) {
                Checks.requireNonNull(messageText).setText(getEmptyMessage());
                Checks.requireNonNull(permissionView).setVisibility(View.GONE);
            } else {
                Checks.requireNonNull(messageText).setText(getString(R.string.error_permission_alert_long_message));
                Checks.requireNonNull(permissionView).setVisibility(View.VISIBLE);
                Checks.requireNonNull(appSettingsButton).setOnClickListener((view) -> {
                    // If no activity handles the settings intent, the ActivityNotFoundException is
                    // swallowed and the tap does nothing.
                    try {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), (String) null);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                });
            }
        }
    }

    public void showPocketJetModelDialog(final ConnectorDescriptor descriptor) {
        FragmentManager fgm = Checks.requireNonNull(fragmentManager);
        // The descriptor must be set before show, because onCreateDialog reads it back through the
        // target fragment.
        pocketJetDescriptor = descriptor;
        PocketJetModelDialog dialog = new PocketJetModelDialog();
        dialog.setTargetFragment(this, 0);
        dialog.show(fgm, "SelectPJModel");
    }

    public void startScanTimeout() {
        if (!scanning) {
            // Posted once per search; cancelScanTimeout removes it, which happens when the first
            // printable device arrives or on pause or dismissal.
            handler.postDelayed(scanTimeout, 5000);
            scanning = true;
        }
    }

    public void startSearch() {
        // When searching is not possible, the settings link is hidden and the empty state or the
        // permission state is shown instead of the dialog.
        if (!isSearchEnabled() ||
                !isBluetoothEnabled()) {
            Checks.requireNonNull(bluetoothSettingsView).setVisibility(View.GONE);
            updateEmptyState();
            return;
        }

        showSearchingDialog();
        Checks.requireNonNull(searchingView).setVisibility(View.VISIBLE);
        Checks.requireNonNull(emptyView).setVisibility(View.GONE);

        // One scanner is created on first use and reused for later searches.
        if (scanner == null) {
            scanner = new BluetoothScanner(bluetoothAdapter);
        }
        scanner.startScan(scanCallback);
        startScanTimeout();
    }

    public void onSearchDialogDismissed(ProgressDialogFragment dialog) {
        // Only dismissal of the searching dialog counts here: the timeout is cancelled and the
        // field cleared, so the next search can show a new dialog.
        if (SEARCHING_TAG.equals(dialog.getTag())) {
            cancelScanTimeout();
            searchingDialog = null;
            updateEmptyState();
        }
    }

    public void onEnableDialogDismissed(AlertDialogFragment dialog) {
        if (OPEN_BLUETOOTH_TAG.equals(dialog.getTag())) {
            enableBluetoothDialog = null;
        }
    }

    /**
     * A positive answer turns the adapter on and searches after the delay in
     * enableBluetoothAndSearch.
     */
    public void onEnableDialogResult(AlertDialogFragment dialog, int which) {
        if (OPEN_BLUETOOTH_TAG.equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                enableBluetoothAndSearch();
            }
        }
    }

    /**
     * Public and static with an empty constructor, as the fragment manager requires of a fragment
     * it re-creates. Its owner is its target fragment, which holds the descriptor asked about.
     */
    public static class PocketJetModelDialog
            extends DialogFragment {

        private ConnectorDescriptor descriptor;
        private FindDeviceFragment owner;

        public PocketJetModelDialog() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The owner and its descriptor are read here, not kept in arguments, so they are
            // fetched again each time the dialog is re-created.
            owner = (FindDeviceFragment) Checks.requireNonNull(getTargetFragment());
            descriptor = owner.pocketJetDescriptor;
            final CharSequence[] models = new CharSequence[]{
                    "PJ-562",
                    "PJ-563",
                    "PocketJet 3",
                    "PocketJet 3 Plus"
            };
            final Activity actv = Checks.requireNonNull(getActivity());
            final FragmentManager fragmentManager = Checks.requireNonNull(owner.getSupportFragmentManager());
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setItems(models, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped index selects the entry at the same position in models and writes
                    // it as the descriptor's model name; any other index returns without
                    // connecting.
                    switch (which) {
                        case 0: // PJ-562
                            descriptor.setValue(ConnectorDescriptor.DescriptorKey.MODEL_NAME,
                                    new StringSetting(
                                            "PJ-562"));
                            break;
                        case 1: // PJ-563
                            descriptor.setValue(ConnectorDescriptor.DescriptorKey.MODEL_NAME,
                                    new StringSetting(
                                            "PJ-563"));
                            break;
                        case 2: // PocketJet 3
                            descriptor.setValue(ConnectorDescriptor.DescriptorKey.MODEL_NAME,
                                    new StringSetting(
                                            "PocketJet 3"));
                            break;
                        case 3: // PocketJet 3 Plus
                            descriptor.setValue(ConnectorDescriptor.DescriptorKey.MODEL_NAME,
                                    new StringSetting(
                                            "PocketJet 3 Plus"));
                            break;
                        default:
                            return;
                    }

                    // The connect task uses the owner's adapter and fragment manager, the same way
                    // a direct row tap connects.
                    new DeviceConnectTask(actv, fragmentManager, owner.adapter,
                            "BluetoothDevice", false)
                            .executeTask(new ConnectorDescriptor[]{descriptor});
                }
            });

            builder.setNegativeButton(actv.getString(2131624063),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            dlg.dismiss();
                        }
                    });

            return builder.create();
        }
    }
}
