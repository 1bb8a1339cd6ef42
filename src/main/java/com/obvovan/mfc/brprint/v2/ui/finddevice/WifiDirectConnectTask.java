/*
 * Connects to a Wi-Fi Direct peer through WifiDirectManager and returns the connector to the
 * calling activity. The connection starts in the constructor, before the task runs. The manager's
 * callbacks store the connector in a shared field and set done under lock, while doInBackground
 * only waits on that lock for up to 90 seconds. onPostExecute2 applies the optional CD label check
 * and shows a firmware update prompt when the device reports a firmware version of 1 or more.
 * Otherwise it finishes the activity with the connector and saves the peer's address, IP and name.
 * Cancelling clears the manager's connection callback and connect timeout.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.network.wifidirect.WifiDirectCallbacks;
import com.obvovan.sdk.network.wifidirect.WifiDirectManager;
import com.obvovan.sdk.network.wifidirect.WifiDirectPeer;

import java.util.Locale;

import android.support.v4.app.FragmentManager;

public class WifiDirectConnectTask extends DialogAsyncTask<ConnectorDescriptor, IConnector> {
    /**
     * Tags for this task's progress dialog and for its cannot-connect dialog.
     */
    public static final String WIFI_DIRECT_TAG = "fmtag.validate.wifi.direct" + WifiDirectConnectTask.class.getSimpleName();
    public static final String WIFI_DIRECT_CANNOT_CONNECT_TAG = "wdvalidate.device.task.cannot.connect.tag" + WifiDirectConnectTask.class.getSimpleName();

    private Activity activity;
    private FragmentManager fragmentManager6;
    private BaseDeviceListAdapter adapter;
    private String deviceType;
    /**
     * Source drawable for the preview bitmap; a null icon produces a null preview extra.
     */
    private Drawable icon;
    private Bitmap preview;
    private WifiDirectManager wifiDirectManager;
    /**
     * Passed through unchanged to WifiDirectManager.connect.
     */
    private boolean isGroupOwner;
    private boolean isConnected;
    WifiDirectPeer wifiDirectInfo;
    private boolean checkLabelPaper;

    public WifiDirectConnectTask(Activity activity, FragmentManager fragmentManager, BaseDeviceListAdapter adapter, String deviceType,
                                 WifiDirectManager wifiDirectManager, boolean isGroupOwner, boolean isConnected, WifiDirectPeer wdInfo, boolean checkLabelPaper) {
        this.activity = activity;
        this.fragmentManager6 = fragmentManager;
        this.adapter = adapter;
        this.deviceType = deviceType;
        this.checkLabelPaper = checkLabelPaper;
        this.wifiDirectManager = wifiDirectManager;
        this.isGroupOwner = isGroupOwner;
        this.isConnected = isConnected;
        this.wifiDirectInfo = wdInfo;
        // The connection is requested here, in the constructor, so it can finish before execute is
        // called; the done flag covers that case.
        connect();

        super.setProgressDialog(DialogFactory.createWifiDirectProgressDialog(activity.getApplicationContext()));
        super.setDialogTag(WIFI_DIRECT_TAG);
        super.setFragmentManager2(fragmentManager6);
    }

    /**
     * Both callbacks set done and wake the waiting background thread. Only onConnected stores a
     * connector, so a failure leaves it null; onFailed also stops peer discovery.
     */
    private void connectWifiDirect() {
        wifiDirectManager.connect(wifiDirectInfo, isGroupOwner, isConnected,
                new WifiDirectCallbacks.ConnectionCallback() {
                    @Override
                    public void onConnected(IConnector iConnector) {
                        connector = iConnector;
                        synchronized (lock) { done = true; lock.notifyAll(); }
                    }

                    @Override
                    public void onFailed() {
                        wifiDirectManager.stopPeerDiscovery();
                        synchronized (lock) { done = true; lock.notifyAll(); }
                    }
                });
    }

    private void connect() {
        // Status 0 connects at once. Any other status first stops peer discovery and then connects
        // on either listener outcome, so a failure to stop discovery does not block the attempt.
        if(wifiDirectInfo.getStatus() == 0) {
            connectWifiDirect();
        } else {
            wifiDirectManager.stopPeerDiscoveryWith(new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    connectWifiDirect();
                }

                @Override
                public void onFailure(int i) {
                    connectWifiDirect();
                }
            });
        }
    }

    /**
     * Kept so the negative button can cancel the firmware prompt it belongs to.
     */
    AlertDialog alertDialog;
    /**
     * Shared with the manager's callbacks: connector is assigned just before the synchronized
     * block that sets done, and doInBackground reads connector only after checking or waiting on
     * done under the same lock.
     */
    final Object lock = new Object();
    IConnector connector = null;
    boolean done = false;

    @SuppressLint("StringFormatInvalid")
    private String getDeviceNameMessage(){
        String message;
        String DeviceName = wifiDirectInfo.getDeviceName();
        if (DeviceName != null) {
            message = DeviceName;
        } else {
            message = "";
        }
        Object[] args = {message};

        return activity.getString(R.string.androidair_printer_app_launch_failed_title_txt)
                + String.format(activity.getString(R.string.androidair_printer_app_launch_failed_desc_txt), args)
                + activity.getString(R.string.androidair_printer_app_launch_failed_desc2_txt);
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap; this requires a
     * drawable with positive intrinsic width and height.
     */
    private Bitmap drawIconToBitmap() {
        if (icon == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    @Override
    protected IConnector doInBackground(ConnectorDescriptor... params) {
        try {
            // Waits at most 90 * 1000 = 90000 ms. If the callback fired before this point, the
            // done flag is already set and no wait happens.
            synchronized (lock) { if (!done) lock.wait(90 * 1000); }
        } catch (InterruptedException e) { e.printStackTrace(); }
        // After a timeout or an interrupt, connector may still be null, and the failure dialog
        // follows unless the fallback in onPostExecute2 finds a value.
        return connector;
    }

    @Override
    protected void onPostExecute2(IConnector connector) {
        // A null result is replaced by the shared field, so a connection that completed after the
        // wait ended is still used.
        if (connector == null) {
            connector = this.connector;
        }
        super.onPostExecute2(connector);
        if (connector != null) {
            if(checkLabelPaper) {
                // Same CDLabel scan as in DeviceConnectTask, but a missing size shows the warning
                // variant of the firmware dialog.
                Iterable<MediaSize> sizes = connector.getDevice().printer.capabilities.paperSizes;
                boolean isLabelPaper = false;
                for (MediaSize mediaSize : sizes) {
                    if(mediaSize == MediaSize.CDLabel) {
                        isLabelPaper = true;
                        break;
                    }
                }
                // no CD label size reported: show the firmware update warning instead of selecting the device
                if(!isLabelPaper) {
                    AlertDialogFragment dialog = DialogFactory.createFirmwareUpdateWarningDialog(activity.getApplicationContext());
                    ((FinddeviceMainActivity) activity).setDialog(dialog);
                    dialog.show(fragmentManager6, DeviceConnectTask.FIRMWARE_UPDATE_TAG);
                    return;
                }
            }

            // A null firmware version counts as 0. A value of 1 or more shows a prompt that cannot
            // be dismissed by back or outside touch, and the device is not selected, so the
            // activity stays open.
            int shenlongFirmVersion = connector.getDevice().shenlongFirmVersion != null ? connector.getDevice().shenlongFirmVersion : 0;
            if(shenlongFirmVersion >= 1) {
                //show firmware update dialog
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.firmware_warning_title);
                builder.setMessage(R.string.firmware_warning_description);
                builder.setPositiveButton(R.string.firmware_warning_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The update target depends on the default locale's country: China gets a
                        // web page, and every other country gets the store listing opened in the
                        // store app package.
                        String currCountry = java.util.Locale.getDefault().getCountry();
                        if(Locale.CHINA.getCountry().equals(currCountry)) {
                            // for China
                            intent.setData(Uri.parse("https://www.vendor.example/minisite/software/mobile_connect/index.html"));
                        } else {
                            // for others
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obvovan.mfc.mobileconnect"));
                            intent.setPackage("com.android.vending");
                        }
                        activity.startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.s017_02_009, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button only closes the prompt; no connector is returned to
                        // the caller.
                        alertDialog.cancel();
                    }
                });
                builder.setCancelable(false);
                alertDialog = builder.create();
                alertDialog.show();
            }else {
                if (adapter != null) {
                    adapter.setConnector(connector);
                    adapter.notifyDataSetChanged();
                }

                // The intent carries the device type, the connector and the drawn preview.
                // finish() is called first; the peer's address, the connector identifier as the IP
                // string and the peer's name are saved to Widi info afterwards.
                Intent intent = new Intent(activity, FinddeviceMainActivity.class);
                Bundle bundle = new Bundle();
                preview = drawIconToBitmap();
                bundle.putString(FinddeviceMainActivity.selectDeviceTypeExtraKey, deviceType);
                bundle.putSerializable(FinddeviceMainActivity.selectDeviceExtraKey, connector);
                bundle.putParcelable(FinddeviceMainActivity.selectDeviceIconExtraKey, preview);
                intent.putExtras(bundle);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();

                TheApp.getInstance().getWidiInfo().setMacAddress(wifiDirectInfo.getDeviceAddress());
                TheApp.getInstance().getWidiInfo().setIpAddress(connector.getConnectorIdentifier().toString());
                TheApp.getInstance().getWidiInfo().setDeviceName(wifiDirectInfo.getDeviceName());
                TheApp.getInstance().getWidiInfo().save(activity);
            }
        } else {
            // The failure message names the peer, and true is passed as the Wi-Fi flag.
            AlertDialogFragment dialog = DialogFactory.createAlertDialog(activity.getApplicationContext(), getDeviceNameMessage(), true);
            if(activity instanceof FinddeviceMainActivity)
                ((FinddeviceMainActivity) activity).setDialog(dialog);

            dialog.show(fragmentManager6, WIFI_DIRECT_CANNOT_CONNECT_TAG);
        }
    }

    @Override
    protected void onCancelled4() {
        wifiDirectManager.clearConnectionCallback();
        wifiDirectManager.cancelConnectTimeout();
    }
}
