/*
 * Drives the NFC connection screen of the device finder. It checks whether the phone's NFC adapter
 * is present and enabled, and offers a dialog that leads to the system NFC settings when it is
 * not. When the connect layout is tapped, it hands a preconfigured NetworkDelayConnector back to
 * the host activity as its result. initViews captures the host activity and fragment manager that
 * isNfcOpened and onStart rely on. The confirm dialog reference and the returnedFromSettings flag
 * are shared between the dialog callbacks, the lifecycle methods and the click path.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.ui.base.BaseFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.scanner.Scanner;
import com.obvovan.sdk.common.presets.ColorProcessingPresets;
import com.obvovan.sdk.common.presets.ContentTypePresets;
import com.obvovan.sdk.common.presets.DuplexPresets;
import com.obvovan.sdk.common.presets.PaperEjectionTrayPresets;
import com.obvovan.sdk.common.presets.PaperFeedingTrayPresets;
import com.obvovan.sdk.common.presets.PrintColorMatchingPresets;
import com.obvovan.sdk.common.presets.PrintMarginPresets;
import com.obvovan.sdk.common.presets.PrintMediaTypePresets;
import com.obvovan.sdk.common.presets.PrintOrientationPresets;
import com.obvovan.sdk.common.presets.PrintQualityPresets;
import com.obvovan.sdk.common.presets.PrintResolutionPresets;
import com.obvovan.sdk.common.presets.PrintScalePresets;
import com.obvovan.sdk.common.presets.ScanPaperSourcePresets;
import com.obvovan.sdk.common.presets.ScanResolutionPresets;
import com.obvovan.sdk.common.presets.ScanSpecialModePresets;
import com.obvovan.sdk.network.NetworkDelayConnector;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.Arrays;

import validation.Checks;

@AndroidLayout(2131361936)
public class NfcConnectFragment extends BaseFragment {

    /**
     * Log tag
     */
    private static final String TAG = "tag " + NfcConnectFragment.class.getSimpleName();

    /**
     * Hidden in initViews. It becomes visible when an NFC connector is available or a connect
     * starts, and its drawable is cleared whenever the NFC dialog is shown.
     */
    @AndroidView(R.id.viewCheckIcon)
    private ImageView nfcImage;

    @AndroidView(R.id.messageText)
    private TextView messageText;

    @AndroidView(R.id.connectLayout)
    private LinearLayout nfcLayout;

    /**
     * Non-null while the NFC confirm dialog is up, which stops showNfcDialog from stacking a
     * second copy. onDismissed resets it.
     */
    private AlertDialogFragment confirmDialog = null;

    /**
     * Set only through newInstance. NFC state changes reveal nfcImage only when this is an
     * NfcDevice.
     */
    private DeviceBase device = null;
    private IConnector connector = null;

    private FragmentActivity hostActivity = null;

    /**
     * Set when the user chooses to open NFC settings, so the onStart that follows the return skips
     * its recheck. onActivityResult handles the recheck instead, and onStart clears the flag every
     * time.
     */
    private boolean returnedFromSettings = false;
    private FragmentManager fragmentManager = null;

    private void openNfcSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_NFC_SETTINGS);
        // Request code 100 is what onActivityResult checks to recognise the return from the
        // settings screen.
        startActivityForResult(intent, 100);
    }

    private boolean isNfcOpened() {
        // Depends on hostActivity having been captured in initViews. A device without any NFC
        // adapter also counts as not opened.
        FragmentActivity a = Checks.requireNonNull(hostActivity);
        return getNfcStatus(a).equals(FinddeviceMainActivity.NfcStatus.HaveNfcAndOpened);
    }

    /**
     * Builds a capability description for the printer and scanner and wraps it in a connector. No
     * device is queried, so every value comes from presets or from the locale.
     */
    public static NetworkDelayConnector createConnector(Activity a) {
        Device d = new Device();
        Printer p = new Printer();
        Scanner sc = new Scanner();

        // Paper sizes start as every MediaSize constant. The five regional sizes are removed and
        // then re-added by country, so any re-added size moves to the end of the list. Because
        // values() holds each constant once, no size ends up listed twice.
        p.capabilities.paperSizes = new ArrayList<>(Arrays.asList(MediaSize.values()));
        // ⬐ サポートしない用紙サイズ
        p.capabilities.paperSizes.remove(MediaSize.B4);
        p.capabilities.paperSizes.remove(MediaSize.B5);
        p.capabilities.paperSizes.remove(MediaSize.JISB4);
        p.capabilities.paperSizes.remove(MediaSize.JISB5);
        p.capabilities.paperSizes.remove(MediaSize.Hagaki);

        // The country comes from the locale's two-letter region code. Japan gets all five sizes
        // back, Hagaki included. China and EastAsia get the four B sizes but not Hagaki, and any
        // other country gets none of them.
        CountrySpec countrySpec = CountrySpec.fromISO_3166_1_Alpha2(
                a.getResources().getConfiguration().locale.getCountry());

        // ⬐ サポートのあるサイズ
        if (countrySpec == CountrySpec.Japan) {
            p.capabilities.paperSizes.add(MediaSize.Hagaki); // ハガキサイズ
        }
        if (countrySpec == CountrySpec.Japan
                || countrySpec == CountrySpec.China
                || countrySpec == CountrySpec.EastAsia) {
            p.capabilities.paperSizes.add(MediaSize.B4);
            p.capabilities.paperSizes.add(MediaSize.JISB4);
            p.capabilities.paperSizes.add(MediaSize.B5);
            p.capabilities.paperSizes.add(MediaSize.JISB5);
        }

        // The remaining printer limits are fixed presets: JPEG content only, and at most 100
        // copies.
        p.capabilities.mediaTypes = PrintMediaTypePresets.plainPhotographicInkjet;
        p.capabilities.colorTypes = ColorProcessingPresets.allColorProcessings;
        p.capabilities.duplices = DuplexPresets.allDuplexModes;
        p.capabilities.qualities = PrintQualityPresets.defaultQualities;
        p.capabilities.resolutions = PrintResolutionPresets.defaultResolutions;
        p.capabilities.margins = PrintMarginPresets.allMargins;
        p.capabilities.colorMatchings = PrintColorMatchingPresets.allColorMatchings;
        p.capabilities.orientations = PrintOrientationPresets.defaultOrientations;
        p.capabilities.scales = PrintScalePresets.defaultScales;
        p.capabilities.printableContents = ContentTypePresets.jpegOnly;
        p.capabilities.maxCopyCount = 100;
        p.capabilities.paperFeedingTrays = PaperFeedingTrayPresets.allTrays;
        p.capabilities.paperEjectionTray = PaperEjectionTrayPresets.allTrays;

        sc.capabilities.colorTypes = ColorProcessingPresets.allColorProcessings;
        sc.capabilities.duplices = DuplexPresets.allDuplexModes;
        sc.capabilities.resolutions = ScanResolutionPresets.defaultResolutions;
        sc.capabilities.paperSources = ScanPaperSourcePresets.allSources;
        sc.capabilities.specialScanModes = ScanSpecialModePresets.normalScanMode;
        sc.autoDocumentSizeScanSupport = true;

        d.printer = p;
        d.scanner = sc;

        return new NetworkDelayConnector(d, countrySpec);
    }

    /**
     * The device is stored straight into the field rather than in an arguments bundle.
     */
    public static NfcConnectFragment newInstance(DeviceBase d) {
        NfcConnectFragment f = new NfcConnectFragment();
        f.device = d;
        return f;
    }

    private void showNfcDialog() {
        // The drawable is cleared on every call, but the dialog is created and shown only when
        // none is already showing. The tag string must match the one checked in onDismissed and
        // onItemClick2.
        Checks.requireNonNull(nfcImage).setImageDrawable(null);
        if (confirmDialog == null) {
            FragmentActivity a = Checks.requireNonNull(getActivity());
            confirmDialog = DialogFactory.createNfcDisableDialog(a);
            confirmDialog.show(
                    Checks.requireNonNull(a.getSupportFragmentManager()),
                    "confirm.open.nfc.dialog.tag");
        }
    }

    public void recheckNfc() {
        connectIfNfcOpen();
    }

    /**
     * Clears the reference when the tagged dialog closes, so a later check can show it again.
     * Dialogs with other tags are ignored.
     */
    public void onDismissed(AlertDialogFragment f) {
        if ("confirm.open.nfc.dialog.tag".equals(f.getTag())) {
            confirmDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 is the request code used in openNfcSettings. If NFC is now enabled, this repeats
        // connectIfNfcOpen's connector check, but it shows no dialog when NFC is still off.
        if (requestCode == 100) {
            if (isNfcOpened()) {
                if (device instanceof NfcDevice) {
                    connector = device.getConnector();
                    if (connector != null) {
                        Checks.requireNonNull(nfcImage).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Finishes the host activity when the application is not ready. initViews repeats the same
        // check.
        final boolean good = TheApp.getInstance().isReady();
        if (!good) {
            Activity activity = getActivity();
            activity.finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Right after a return from settings, onActivityResult has already rechecked, so the check
        // here runs only on other starts.
        if (!returnedFromSettings) {
            recheckNfc();
        }
        returnedFromSettings = false;

        // Uses the fragment manager captured in initViews to limit NFC listening to URL content
        // while this screen is started.
        BBeamControlFragmentBase.setNfcListenMode(
                fragmentManager, BBeamControlFragmentBase.NfcListenMode.UrlOnly);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Both the activity and its fragment manager are kept in fields for later NFC checks and
        // for onStart.
        hostActivity = Checks.requireNonNull(getActivity());

        final boolean good = TheApp.getInstance().isReady();
        if (!good) {
            hostActivity.finish();
            return;
        }
        Checks.requireNonNull(nfcImage).setVisibility(View.INVISIBLE);

        Checks.requireNonNull(nfcLayout).setOnClickListener(clickListener);

        // From Android Q (API 29) onward, a second message is appended after a blank line.
        String s = getString(2131624570);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            s += "\n\n";
            s += getString(2131624670);
        }
        Checks.requireNonNull(messageText).setText(s);

        fragmentManager = Checks.requireNonNull(hostActivity.getSupportFragmentManager());
    }

    /**
     * Has three outcomes. No default NFC adapter gives NotHaveNfc, a disabled adapter gives
     * HaveNfcButNotOpen, and an enabled one gives HaveNfcAndOpened.
     */
    public FinddeviceMainActivity.NfcStatus getNfcStatus(Context context) {
        final NfcManager manager =
                (NfcManager)context.getSystemService(Context.NFC_SERVICE);
        final NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter != null) {
            if (adapter.isEnabled()) {
                return FinddeviceMainActivity.NfcStatus.HaveNfcAndOpened;
            } else {
                return FinddeviceMainActivity.NfcStatus.HaveNfcButNotOpen;
            }
        }
        return FinddeviceMainActivity.NfcStatus.NotHaveNfc;
    }

    /**
     * Only the positive button acts, and only for the NFC confirm dialog. The flag is set right
     * after the settings screen is launched so that the next onStart skips its recheck.
     */
    public void onItemClick2(AlertDialogFragment f, int which) {
        if ("confirm.open.nfc.dialog.tag".equals(f.getTag())) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    openNfcSettings();
                    returnedFromSettings = true;
                    break;
                }
                default:
            }
        }
    }

    /**
     * When NFC is enabled and the device is an NfcDevice with a connector, the image is revealed.
     * When NFC is off or absent, the confirm dialog is shown.
     */
    public void connectIfNfcOpen() {
        if (isNfcOpened()) {
            if (device instanceof NfcDevice) {
                connector = device.getConnector();
                if (connector != null) {
                    Checks.requireNonNull(nfcImage).setVisibility(View.VISIBLE);
                }
            }
        } else {
            showNfcDialog();
            return;
        }
    }

    /**
     * When the permission system is enabled, a tap without nearby-Wi-Fi or location permissions
     * only requests them and returns without connecting. From API 33, NEARBY_WIFI_DEVICES is
     * requested directly with request code 2005. Older versions go through PermissionHelper with
     * the same code 2005.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PermissionHelper.permissionsEnabled) {
                final boolean nearby = PermissionHelper.hasPermissions(getActivity(),
                        PermissionHelper.nearbyWifiOrLocationPermissions(), 26);
                if (!nearby) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (getActivity() != null) {
                            getActivity().requestPermissions(new String[]{
                                    Manifest.permission.NEARBY_WIFI_DEVICES},
                                    2005);
                        }
                    } else {
                        PermissionHelper.checkAndRequestPermissions(getActivity(),
                                PermissionHelper.nearbyWifiOrLocationPermissions(), 26,
                                2005);
                    }
                    return;
                }
            }
            onConnectClicked();
        }
    };

    /**
     * NFC must be enabled, or the confirm dialog is shown instead. The connect stops if the
     * activity is already finishing.
     */
    public void onConnectClicked() {
        if (!isNfcOpened()) {
            showNfcDialog();
            return;
        }

        Activity activity = getActivity();
        if (activity.isFinishing()) return;
        // The stored widi info is overwritten with "NONE" for MAC, IP and device name and then
        // saved, before the result is built.
        TheApp.getInstance().getWidiInfo().setMacAddress("NONE");
        TheApp.getInstance().getWidiInfo().setIpAddress("NONE");
        TheApp.getInstance().getWidiInfo().setDeviceName("NONE");
        TheApp.getInstance().getWidiInfo().save(activity);

        Checks.requireNonNull(nfcImage).setImageResource(2131165771);
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // The new connector is passed back as a Serializable under selectDeviceExtraKey, together
        // with the device type string "NFCDevice". The host then receives RESULT_OK as this
        // activity finishes.
        NetworkDelayConnector nd = createConnector(activity);
        bundle.putSerializable(FinddeviceMainActivity.selectDeviceExtraKey, nd);
        bundle.putString(FinddeviceMainActivity.selectDeviceTypeExtraKey, "NFCDevice");
        resultIntent.putExtras(bundle);
        Checks.requireNonNull(nfcImage).setVisibility(View.VISIBLE);
        Checks.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, resultIntent);
        Checks.requireNonNull(getActivity()).finish();
    }
}
