/*
 * Runs one Wi-Fi Direct connection attempt behind a progress dialog and turns its outcome into an
 * activity result or an error dialog. The constructor starts the attempt at once, disconnecting
 * first when the peer is not already connected. The manager's listener stores the connector in
 * mConnector and wakes mLock, while doInBackground blocks on mLock for at most
 * WAIT_CONNECTION_IN_MS and returns whatever mConnector holds. onPostExecute then checks CD label
 * support and then the firmware version that calls for another app, before handing the connector
 * to the calling activity and saving the peer's details in the app-wide Wi-Fi Direct record.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.parts.ProgressDialogTaskBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.network.wifidirect.WifiDirectDeviceInfo;
import com.obvovan.sdk.network.wifidirect.WifiDirectInterface;
import com.obvovan.sdk.network.wifidirect.WifiDirectManager;

import java.util.List;
import java.util.Locale;

/*
 *  Validate device connected to Wi-Fi Direct.
 */
public class WDValidateDeviceTask extends ProgressDialogTaskBase<ConnectorDescriptor, IConnector> {
    /**
     * Tag for the progress dialog, formed by appending the class's simple name to a fixed prefix.
     */
    public final static String FMTAG_VALIDATE_WIFI_DIRECT = "fmtag.validate.wifi.direct" + WDValidateDeviceTask.class
            .getSimpleName();
    /**
     * Tag under which the connection-failed dialog is shown.
     */
    public final static String FMTAG_CANNOTE_CONNECT_TAG = "wdvalidate.device.task.cannot.connect.tag" + WDValidateDeviceTask.class
            .getSimpleName();

    // Wait for Wi-Fi connection in milliseconds.
    public final static int WAIT_CONNECTION_IN_MS = 90 * 1000;

    private Activity mActivity;
    private FragmentManager mFragmentManager;
    private DeviceAdapter mAdapter;
    /**
     * Placed in the result bundle as the selected device type; the constructor always replaces
     * this default with its argument.
     */
    private String mType = "UnknownDevice";
    private boolean mIsPrinter = false;
    private boolean mIsReconnection = false;
    private Drawable mIconDrawable;
    private Bitmap mIconBitmap;
    /**
     * When true, a connector whose paper sizes lack CDLabel is refused and a firmware-update
     * dialog is shown instead.
     */
    private boolean mIsNeedCheckCDPrint = false;
    /**
     * Kept in a field so the dialog's negative button can cancel the same dialog it belongs to.
     */
    AlertDialog mobile_connect;

    private WifiDirectManager mWidiManager;
    WifiDirectDeviceInfo mInfo;
    /**
     * Monitor shared by the connection callbacks, which notify it, and doInBackground, which waits
     * on it.
     */
    final Object mLock = new Object();
    /**
     * Written by the success callback and read by both doInBackground and onPostExecute; stays
     * null on failure or timeout.
     */
    IConnector mConnector = null;

    /**
     * Starts the connection before the task is executed, then gives the base class the connecting
     * dialog, its tag and the fragment manager.
     */
    public WDValidateDeviceTask(Activity activity, FragmentManager fm, DeviceAdapter adapter, String type, WifiDirectManager widiManager,
                                boolean isPrinter, boolean isReconnection,
                                WifiDirectDeviceInfo info, boolean isNeedCheckCDPrint) {
        mActivity = activity;
        mFragmentManager = fm;
        mAdapter = adapter;
        mType = type;
        mIsNeedCheckCDPrint = isNeedCheckCDPrint;
        mWidiManager = widiManager;
        mIsPrinter = isPrinter;
        mIsReconnection = isReconnection;
        mInfo = info;
        disconnectThenConnectToSelectedPeer();
        super.setDialogFragment(DialogFactory.createConnectingToWiFiDirect(activity.getApplicationContext()));
        super.setDialogTag(FMTAG_VALIDATE_WIFI_DIRECT);
        super.setFragmentManager(mFragmentManager);
    }

    public void setMIconDrawable(Drawable icon) {
        mIconDrawable = icon;
    }

    private void connectToSelectedDevice() {

        // Both outcomes notify mLock so a waiting doInBackground returns early; only success sets
        // mConnector.
        mWidiManager.connectToPeer(mInfo, mIsPrinter, mIsReconnection, new WifiDirectInterface.OnDeviceConnectionListener() {
            @Override
            public void onDeviceConnected(IConnector connector) {
                mConnector = connector;
                synchronized (mLock) {
                    mLock.notifyAll();
                }
            }

            @Override
            public void onConnectionFailure() {
                // On failure the manager is disconnected and mConnector is left unchanged, so the
                // task normally ends with null.
                mWidiManager.disconnect();
                synchronized (mLock) {
                    mLock.notifyAll();
                }
            }
        });
    }

    /**
     * A peer already reported CONNECTED is connected to directly; otherwise the manager
     * disconnects first, and the connect runs whether that disconnect succeeds or fails.
     */
    private void disconnectThenConnectToSelectedPeer() {
        if (mInfo.getStatus() == WifiP2pDevice.CONNECTED) {
            connectToSelectedDevice();
        } else {
            WifiP2pManager.ActionListener listener = new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    connectToSelectedDevice();
                }

                @Override
                public void onFailure(int reason) {
                    connectToSelectedDevice();
                }
            };
            mWidiManager.disconnect(listener);
        }
    }

    /**
     * Blocks until a callback notifies mLock or 90000 ms pass, whichever comes first; an interrupt
     * just ends the wait early. The result is mConnector at that moment, null if no connection
     * arrived.
     */
    @Override
    protected IConnector doInBackground(ConnectorDescriptor... params) {
        try {
            synchronized (mLock) {
                mLock.wait(WAIT_CONNECTION_IN_MS);
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        return mConnector;
    }

    /**
     * Stops the pending connect and the manager's timer so a cancelled task leaves no attempt
     * running.
     */
    @Override
    protected void onCancelled() {
        mWidiManager.cancelConnect();
        mWidiManager.cancelTimer();
    }

    @Override
    protected void onPostExecute(IConnector connector) {
        // If the wait ended before the callback stored a connector, but one has arrived by now,
        // that late connector is used.
        if (connector == null) {
            connector = mConnector;
        }
        super.onPostExecute(connector);
        if (connector != null) {
            // Scans the reported paper sizes for CDLabel; without it the firmware-update dialog
            // replaces the result and the activity stays open.
            if (mIsNeedCheckCDPrint) {
                boolean hasCDLabel = false;
                List<MediaSize> listSizes = connector.getDevice().printer.capabilities.paperSizes;
                for (MediaSize size : listSizes) {
                    if (size == MediaSize.CDLabel) {
                        hasCDLabel = true;
                        break;
                    }
                }

                if (!hasCDLabel) {
                    AlertDialogFragment alertDlg = DialogFactory.createCDPluginWDFirmwareUpdateDialog(mActivity
                            .getApplicationContext());
                    ((FinddeviceMainActivity) mActivity).setDialog(alertDlg);
                    alertDlg.show(mFragmentManager, ValidateDeviceTask.FMTAG_CDPLUGIN_FIRM_UPDATE_TAG);
                    return;
                }
            }

            // A firmware version of 1 or more means the device is to be used with another app: a
            // non-cancelable dialog offers to open it, and no device is selected.
            Integer shenlongFirmVersion = connector.getDevice().shenlongFirmVersion;
            if (shenlongFirmVersion != null && shenlongFirmVersion >= 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.mc_use_mobile_connect);
                builder.setMessage(R.string.mc_not_compatible);
                builder.setPositiveButton(R.string.mc_open, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // In the China locale a web page opens; elsewhere the store listing opens,
                        // restricted to the Play Store app package.
                        String localCountry = Locale.getDefault().getCountry();
                        if (Locale.CHINA.getCountry().equals(localCountry)) {
                            intent.setData(Uri.parse("https://www.vendor.example/minisite/software/mobile_connect/index.html"));
                        } else {
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obvovan.mfc.mobileconnect"));
                            intent.setPackage("com.android.vending");
                        }
                        mActivity.startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.v1_generic_btn_Cansel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mobile_connect.cancel();
                    }
                });
                builder.setCancelable(false);
                mobile_connect = builder.create();
                mobile_connect.show();
                return;
            }

            // Marks the connector as current in the list so the check mark follows it.
            if (mAdapter != null) {
                mAdapter.setmCurrentConnector(connector);
                mAdapter.notifyDataSetChanged();
            }

            // The result carries the device type, the serialized connector and the icon bitmap,
            // which is null when no icon was set.
            Intent resultCommon = new Intent(mActivity, FinddeviceMainActivity.class);
            Bundle bundle = new Bundle();
            mIconBitmap = getIconBitmap();
            bundle.putString(FinddeviceMainActivity.selectDeviceTypeExtraKey, mType);
            bundle.putSerializable(FinddeviceMainActivity.selectDeviceExtraKey, connector);
            bundle.putParcelable(FinddeviceMainActivity.selectDeviceIconExtraKey, mIconBitmap);

            resultCommon.putExtras(bundle);
            mActivity.setResult(Activity.RESULT_OK, resultCommon);
            mActivity.finish();
            // finish() only requests closing, so the activity still serves as a context here; the
            // saved record pairs the peer's MAC address and name with the connector identifier as
            // its IP address.
            TheApp.getInstance().getWidiInfo().setMacAddress(mInfo.getWifiDirectAddress());
            TheApp.getInstance().getWidiInfo().setIpAddress(connector.getConnectorIdentifier().toString());
            TheApp.getInstance().getWidiInfo().setDeviceName(mInfo.getWifiDirectName());
            TheApp.getInstance().getWidiInfo().save(mActivity);
        } else {
            // Failure path: the error dialog names the peer and is registered with the activity
            // only when that activity is a FinddeviceMainActivity.
            AlertDialogFragment alertDlg = DialogFactory.createValidateDeviceFailedDialog(mActivity.getApplicationContext(),
                    getConnectFailedMsg(), true);
            if (mActivity instanceof FinddeviceMainActivity) {
                ((FinddeviceMainActivity) mActivity).setDialog(alertDlg);
            }
            alertDlg.show(mFragmentManager, FMTAG_CANNOTE_CONNECT_TAG);
        }
    }

    /**
     * Renders the icon drawable at its intrinsic size into a new ARGB_8888 bitmap, or returns null
     * when setMIconDrawable was never called. Bitmap.createBitmap rejects non-positive sizes, so
     * the drawable needs a positive intrinsic width and height.
     */
    private Bitmap getIconBitmap() {
        Bitmap bitmap;
        if (mIconDrawable == null) {
            return null;
        }
        bitmap = Bitmap.createBitmap(mIconDrawable.getIntrinsicWidth(), mIconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mIconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        mIconDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Concatenates the header resource, the SSID line formatted with the peer's Wi-Fi Direct name,
     * and the footer resource; a null name formats as an empty string.
     */
    private String getConnectFailedMsg() {
        String name = mInfo.getWifiDirectName();
        String header = mActivity.getString(R.string.finddevice_wifi_fragment_nodevice_msg_header);
        String nameStr = "";
        String footer;

        if (name != null) {
            nameStr = name;
        }
        header += String.format(mActivity.getString(R.string.finddevice_wifi_fragment_nodevice_msg_ssid), nameStr);
        footer = mActivity.getString(R.string.finddevice_wifi_fragment_nodevice_msg_footer);

        return header + footer;
    }
}
