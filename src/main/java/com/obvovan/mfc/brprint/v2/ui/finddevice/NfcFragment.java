/*
 * Lets the user pick an NFC-reachable device from the device-finding screen. Each time the
 * fragment starts, it checks that the phone's NFC adapter exists and is switched on. If not, it
 * shows a dialog offering the system NFC settings; if so, it can mark an existing NFC device as
 * selected. Tapping the NFC view builds a connector with a fixed printer and scanner capability
 * set, returns it as the host activity's result and finishes that activity. The mIsOpenNFCSetting
 * flag, the cached dialog and onActivityResult keep the check from running again as the user comes
 * back from settings.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import static com.obvovan.mfc.brprint.v2.annotations.Preconditions.checkNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovan.mfc.bbeam.nfc.uty.BBeamControlFragment;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.PermissionUtil;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.ui.base.FragmentBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.CountrySpec;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.common.device.scanner.Scanner;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.ColorTypes;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.Duplices;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.PaperEjectionTrays;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.PaperFeedingTrays;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.PrintColorMatchings;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.PrintContents;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.PrintMargins;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.PrintMediaTypes;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.PrintOrientations;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.PrintQualities;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.PrintResolutions;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.PrintScales;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.ScanPaperSources;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.ScanResolutions;
import com.obvovan.sdk.common.presets.BrotherDevicePresets.ScanSpecialModes;
import com.obvovan.sdk.network.NetworkDelayConnector;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.Arrays;

@AndroidLayout(R.layout.v2_finddevice_nfc)
public class NfcFragment extends FragmentBase {


    /**
     * The same tag is used to show the NFC-disabled dialog and to recognise it in onClick and
     * onDismiss, so all three places must agree.
     */
    public static final String FMTAG_COMFIRM_OPEN_NFC_DIALOG_TAG = "confirm.open.nfc.dialog.tag";


    /**
     * Request code passed to startActivityForResult for the system NFC settings screen and matched
     * again in onActivityResult.
     */
    public static final int RQCODE_NFC_SETTING = 100;



    @AndroidView(R.id.nfc_view)
    private LinearLayout mNfcView;

    /**
     * Non-null while the NFC-disabled dialog is shown, so showNfcDisableScanErrorDialog does not
     * stack a second copy; onDismiss resets it to null.
     */
    private AlertDialogFragment mNfcNotOpenDialog = null;

    /**
     * Set only by newInstance; it is used only when it is an NfcDevice, to decide whether the
     * check mark appears.
     */
    private DeviceBase mCurrentDevice = null;

    /**
     * Taken from mCurrentDevice; here only its nullness matters, deciding whether the check mark
     * is shown.
     */
    private IConnector mConnector = null;

    private FragmentActivity mActivity = null;

    private static final String TAG = "tag " + NfcFragment.class.getSimpleName();

    /**
     * Set when the user is sent to the NFC settings screen; the next onStart skips the NFC check
     * once and clears it, leaving the recheck to onActivityResult.
     */
    private boolean mIsOpenNFCSetting = false;

    private FragmentManager mFragmentManager = null;

    @AndroidView(R.id.device_check)
    private ImageView mDeviceCheck;

    @AndroidView(R.id.nfc_hint)
    private TextView mNFCHintMsg;

    public NfcFragment()
    {

    }

    /**
     * The device goes straight into a field, not the argument bundle, so an instance built through
     * the public no-argument constructor has no current device.
     */
    public static NfcFragment newInstance(final DeviceBase device)
    {
        final NfcFragment fragment = new NfcFragment();
        fragment.mCurrentDevice = device;
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // When the app is not ready, the host activity is finished; the same test is repeated in
        // onCreateViewAfterAutowire so view setup is skipped as well.
        if (!TheApp.getInstance().isReady())
        {
            getActivity().finish();
            return;
        }
    }

    @Override
    protected void onCreateViewAfterAutowire(final Bundle savedInstanceState)
    {
        mActivity = checkNotNull(getActivity());
        if (!TheApp.getInstance().isReady())
        {
            mActivity.finish();
            return;
        }
        // The check mark stays hidden until an NFC device with a connector is confirmed or the
        // user taps the NFC view.
        checkNotNull(mDeviceCheck).setVisibility(View.INVISIBLE);

        checkNotNull(mNfcView).setOnClickListener(onClickOkListener);

        String nfcHint = getString(R.string.finndevice_nfc_use_hint_msg);
        // Above Android 9 (API 28) a second paragraph, separated by a blank line, is appended to
        // the usage hint.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
        {
            nfcHint = nfcHint + "\n\n" + getString(R.string.nfc_beam_can_not_use_msg);

        }

        checkNotNull(mNFCHintMsg).setText(nfcHint);

        // Kept for onStart, which sets the NFC listen mode through it on every start.
        mFragmentManager = checkNotNull(mActivity.getSupportFragmentManager());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Example: after the user taps the dialog's positive button the flag is true, so returning
        // from settings skips this check once and the flag is cleared for later starts.
        if (!mIsOpenNFCSetting)
        {
            startDiscovery();
        }
        mIsOpenNFCSetting = false;
        BBeamControlFragment.setNfcListenMode(mFragmentManager, BBeamControlFragmentBase.NfcListenMode.UrlOnly);


    }
    /**
     * Three outcomes: NFC absent or off shows the settings dialog; NFC on with an NfcDevice that
     * has a connector shows the check mark; anything else changes nothing.
     */
    public void initNfcFragmentView()
    {
        if (!checkNfcIsAlready())
        {
            showNfcDisableScanErrorDialog();
        }
        else if (mCurrentDevice instanceof NfcDevice)
        {
            mConnector = mCurrentDevice.getConnector();
            if (mConnector != null)
                checkNotNull(mDeviceCheck).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only HaveNfcAndOpened counts as ready; a missing adapter and a disabled adapter both give
     * false.
     */
    private boolean checkNfcIsAlready()
    {
        return checkNfcStatus(checkNotNull(mActivity)).equals(FinddeviceMainActivity.NfcStatus.HaveNfcAndOpened);
    }

    public FinddeviceMainActivity.NfcStatus checkNfcStatus(final Context context)
    {
        // On API 13 (HONEYCOMB_MR2) or lower the phone is reported as having no NFC without
        // querying the system service.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            return FinddeviceMainActivity.NfcStatus.NotHaveNfc;
        }

        final NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        final NfcAdapter adapter = manager.getDefaultAdapter();

        // A null default adapter means the hardware has no NFC, reported as NotHaveNfc rather than
        // as disabled.
        if (adapter != null)
        {
            if (adapter.isEnabled())
            {
                return FinddeviceMainActivity.NfcStatus.HaveNfcAndOpened;
            }
            else
            {
                return FinddeviceMainActivity.NfcStatus.HaveNfcButNotOpen;
            }
        }
        else
        {
            return FinddeviceMainActivity.NfcStatus.NotHaveNfc;
        }
    }
    private void showNfcDisableScanErrorDialog()
    {
        // Clears the check image so no device looks selected while NFC is unavailable.
        checkNotNull(mDeviceCheck).setImageDrawable(null);
        // Creates and shows the dialog only when none is cached, so repeated failures while it is
        // open do nothing.
        if (mNfcNotOpenDialog == null)
        {
            mNfcNotOpenDialog = DialogFactory.createNfcDisablePrintErrorDialog(checkNotNull(getActivity()));
            mNfcNotOpenDialog.show(checkNotNull(getActivity().getSupportFragmentManager()), FMTAG_COMFIRM_OPEN_NFC_DIALOG_TAG);
        }
    }

    /**
     * Builds a device description with fixed capabilities rather than querying hardware, wrapped
     * in a NetworkDelayConnector together with the country derived from the current locale.
     */
    public static NetworkDelayConnector createNfcConnector(final Activity activity)
    {
        final Device device = new Device();
        final Printer printer = new Printer();
        final Scanner scanner = new Scanner();

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and the
        // remove calls below would throw on it.
        printer.capabilities.paperSizes = new ArrayList<>(Arrays.asList(MediaSize.values()));
        printer.capabilities.paperSizes.remove(MediaSize.B4);
        printer.capabilities.paperSizes.remove(MediaSize.B5);
        printer.capabilities.paperSizes.remove(MediaSize.JISB4);
        printer.capabilities.paperSizes.remove(MediaSize.JISB5);
        printer.capabilities.paperSizes.remove(MediaSize.Hagaki);

        // Country from the locale decides the region-specific sizes: JP keeps Hagaki and the four
        // B sizes; China and EastAsia get only the B sizes; any other country gets none. Re-added
        // sizes go to the end of the list.
        final CountrySpec countrySpec = CountrySpec.fromISO_3166_1_Alpha2(
                activity.getResources().getConfiguration().locale.getCountry()
        );

        if (countrySpec == CountrySpec.Japan)
        {
            printer.capabilities.paperSizes.add(MediaSize.Hagaki);
        }
        if (countrySpec == CountrySpec.Japan
                || countrySpec == CountrySpec.China
                || countrySpec == CountrySpec.EastAsia)
        {
            printer.capabilities.paperSizes.add(MediaSize.B4);
            printer.capabilities.paperSizes.add(MediaSize.JISB4);
            printer.capabilities.paperSizes.add(MediaSize.B5);
            printer.capabilities.paperSizes.add(MediaSize.JISB5);
        }
        printer.capabilities.mediaTypes = PrintMediaTypes.INK_MODELS;
        printer.capabilities.colorTypes = ColorTypes.COLOR_MODELS;
        printer.capabilities.duplices = Duplices.DUPLEX_MODELS;
        printer.capabilities.qualities = PrintQualities.DEFAULT_MODELS;
        printer.capabilities.resolutions = PrintResolutions.DEFAULT_MODELS;
        printer.capabilities.margins = PrintMargins.INK_MODELS;
        printer.capabilities.colorMatchings = PrintColorMatchings.DEFAULT_MODELS;
        printer.capabilities.orientations = PrintOrientations.DEFAULT_MODELS;
        printer.capabilities.scales = PrintScales.DEFAULT_MODELS;
        printer.capabilities.printableContents = PrintContents.DEFAULT_MODELS;
        // At most 100 copies per job.
        printer.capabilities.maxCopyCount = 100;
        printer.capabilities.paperFeedingTrays = PaperFeedingTrays.ALL_SELECT_MODELS;
        printer.capabilities.paperEjectionTray = PaperEjectionTrays.ALL_SELECT_MODELS;

        scanner.capabilities.colorTypes = ColorTypes.COLOR_MODELS;
        scanner.capabilities.duplices = Duplices.DUPLEX_MODELS;
        scanner.capabilities.resolutions = ScanResolutions.DEFAULT_MODELS;
        scanner.capabilities.paperSources = ScanPaperSources.DEFAULT_MODELS;
        scanner.capabilities.specialScanModes = ScanSpecialModes.DEFAULT_MODELS;
        scanner.autoDocumentSizeScanSupport = true;

        device.printer = printer;
        device.scanner = scanner;

        return new NetworkDelayConnector(device, countrySpec);
    }

    public void runSelectNFC()
    {

        if (checkNfcIsAlready())
        {
            final Activity activity = getActivity();
            if (activity.isFinishing())
            {
                return;
            }

            // Overwrites the app's stored Widi MAC address, IP address and device name with "NONE"
            // and saves them before the NFC choice is returned.
            TheApp.getInstance().getWidiInfo().setMacAddress("NONE");
            TheApp.getInstance().getWidiInfo().setIpAddress("NONE");
            TheApp.getInstance().getWidiInfo().setDeviceName("NONE");
            TheApp.getInstance().getWidiInfo().save(activity);


            checkNotNull(mDeviceCheck).setImageResource(R.drawable.printerselect_select_check);
            final Intent intent = new Intent();
            final Bundle bundle = new Bundle();

            final NetworkDelayConnector connector = createNfcConnector(activity);
            // The connector is stored under selectDeviceExtraKey, which putSerializable requires
            // to be Serializable; the type string "NFCDevice" is stored alongside it for the
            // receiving activity.
            bundle.putSerializable(FinddeviceMainActivity.selectDeviceExtraKey, connector);
            bundle.putString(FinddeviceMainActivity.selectDeviceTypeExtraKey,"NFCDevice");
            intent.putExtras(bundle);
            checkNotNull(mDeviceCheck).setVisibility(View.VISIBLE);

            // Returns RESULT_OK with the connector to whatever started the finder, then closes it.
            checkNotNull(getActivity()).setResult(Activity.RESULT_OK, intent);
            checkNotNull(getActivity()).finish();
        }
        else
        {
            // NFC missing or off: the settings dialog is offered instead of a selection.
            showNfcDisableScanErrorDialog();
        }


    }


    /**
     * When PermissionUtil.isNeedCheckPermission is set, location permissions are checked through
     * the dialog helper and selection proceeds only if it returns true; otherwise selection
     * proceeds at once.
     */
    private final View.OnClickListener onClickOkListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final boolean isGo;
            if (PermissionUtil.isNeedCheckPermission)
            {
                FragmentActivity activity = NfcFragment.this.getActivity();
                isGo = PermissionUtil.checkPermissionWithDialog(activity, PermissionUtil.getLocationPermissions()
                        , 26, 2005);
            }
            else
            {
                isGo = true;
            }
            if (isGo)
            {
                NfcFragment.this.runSelectNFC();
            }
        }
    };

    /**
     * Ignores dialogs with other tags; only the positive button on API 16 or higher opens NFC
     * settings and sets the flag, so on older versions that button does nothing here.
     */
    public void onClick(final AlertDialogFragment dialog, final int which)
    {
        if (FMTAG_COMFIRM_OPEN_NFC_DIALOG_TAG.equals(dialog.getTag()))
        {
            if (which == AlertDialog.BUTTON_POSITIVE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                startNfcSettingsActivity();
                mIsOpenNFCSetting = true;
            }
        }
    }

    /**
     * Forgetting the cached dialog lets the next failed NFC check show it again.
     */
    public void onDismiss(final AlertDialogFragment dialog)
    {
        if (FMTAG_COMFIRM_OPEN_NFC_DIALOG_TAG.equals(dialog.getTag()))
        {
            mNfcNotOpenDialog = null;
        }
    }

    private void startNfcSettingsActivity()
    {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_NFC_SETTINGS);
        startActivityForResult(intent, RQCODE_NFC_SETTING);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // After settings, NFC is checked again; if it is now on and the device is an NfcDevice
        // with a connector, the check mark appears. If NFC is still off, no dialog is shown.
        if (requestCode == RQCODE_NFC_SETTING)
        {
            if (checkNfcIsAlready())
            {
                if (mCurrentDevice instanceof NfcDevice)
                {
                    mConnector = mCurrentDevice.getConnector();
                    if (mConnector != null)
                        checkNotNull(mDeviceCheck).setVisibility(View.VISIBLE);
                }

            }


        }

    }

    /**
     * Discovery here is just the NFC status check and view update done by initNfcFragmentView.
     */
    public void startDiscovery()
    {
        initNfcFragmentView();
    }

    public void stopDiscovery()
    {

    }




}
