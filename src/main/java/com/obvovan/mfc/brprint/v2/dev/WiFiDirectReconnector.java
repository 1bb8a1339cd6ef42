package com.obvovan.mfc.brprint.v2.dev;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.WidiInfo;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.network.wifidirect.WifiDirectControl;
import com.obvovan.sdk.network.wifidirect.WifiDirectDeviceInfo;
import com.obvovan.sdk.network.wifidirect.WifiDirectInterface;
import com.obvovan.sdk.network.wifidirect.WifiDirectManager;

/**
 * Validates the current Wi-Fi Direct link to the stored device and, if it is not valid,
 * disconnects and reconnects, reporting the outcome through the listener. Call it from the thread
 * the handler runs on, since the callbacks and the timeout share its fields.
 */
public class WiFiDirectReconnector {

    private static final String TAG = "Tag." + WiFiDirectReconnector.class.getSimpleName();

    private static final String FMTAG_CONNECT_FAILED_DIALOG = "connect.failed." + WiFiDirectReconnector.class.getSimpleName();

    /**
     * Timeout to fix the WiFi Direct connection.
     */
    private static final int RECONNECT_WIFI_DIRECT_TIMEOUT_MS = 30 * 1000;

    private WifiDirectControl mControl = null;
    private WifiDirectManager mManager = null;
    private Context mContext = null;
    private Handler mHandler = null;
    private ReconnectResultListener mListener = null;

    private ProgressDialogFragment mProgressDialog = null;
    private String mDialogTag = "Validate.WiFi.Direct.Status.Progress." + WiFiDirectReconnector.class.getSimpleName();
    private FragmentManager mFragmentManager = null;
    private AlertDialogFragment mErrorDialog = null;

    public interface ReconnectResultListener {
        void onReconnectSuccess();
        void onReconnectFailure();
    }

    /**
     * Timer task that run after RECONNECT_WIFI_DIRECT_TIMEOUT_MS millisecond if still not success
     */
    private final Runnable onReconnectTimeout = new Runnable() {

        @Override
        public void run() {
            // Only fires while both control and manager are set; after cleanUpReconnector nulls
            // them, a timeout that is still queued does nothing. mListener is not null-checked
            // here, unlike the connection callbacks.
            if ((mControl != null) && (mManager != null)) {
                Log.d(TAG, "onReconnectTimeout");

                mManager.stopDiscovery();
                mManager.cancelConnect();

                mListener.onReconnectFailure();
            }
        }
    };

    private final WifiDirectInterface.OnDeviceConnectionListener onReconnectFinished = new WifiDirectInterface.OnDeviceConnectionListener() {

        @Override
        public void onDeviceConnected(IConnector connector) {
            Log.d(TAG, "onDeviceConnected");

            if (mManager != null) {
                mManager.stopDiscovery();
            }
            // The timeout must be removed once a result arrives, or onReconnectTimeout would later
            // cancel the connection and report failure after success was reported.
            mHandler.removeCallbacks(onReconnectTimeout);

            if (mListener != null) {
                mListener.onReconnectSuccess();
            }
        }

        @Override
        public void onConnectionFailure() {
            if (mManager != null) {
                mManager.stopDiscovery();
            }
            // Same as on success: without this the timeout would report a second failure 30
            // seconds later.
            mHandler.removeCallbacks(onReconnectTimeout);

            if (mListener != null) {
                mListener.onReconnectFailure();
            }
        }
    };

    public WiFiDirectReconnector(Context context, Handler handler, FragmentManager fragmentManager, ReconnectResultListener listener) {
        mContext = context;
        mHandler = handler;
        mFragmentManager = fragmentManager;
        mListener = listener;
    }

    /**
     * Set a control object for WiFi Direct
     * @param control The WifiDirectControl object
     */
    public void setControl(WifiDirectControl control) {
        mControl = control;
    }

    /**
     * Set a Manager object for WiFi Direct connection
     * @param manager The WifiDirectManager object
     */
    public void setManager(WifiDirectManager manager) {
        mManager = manager;
    }

    public ProgressDialogFragment getProgressDialog() {
        return mProgressDialog;
    }

    public void setProgressDialog(ProgressDialogFragment dialog) {
        mProgressDialog = dialog;
    }

    public String getDialogTag() {
        return mDialogTag;
    }

    public void setDialogTag(String tag) {
        mDialogTag = tag;
    }

    /**
     * Prepare control and manager object to recapture the session with wifi direct
     */
    public void prepareForReconnector() {
        if (mControl == null) {
            mControl = new WifiDirectControl();
        }

        if (mManager == null) {
            // The manager can only be built after the P2P manager is ready, so mManager stays null
            // until the callback runs; confirmThenFixWiFiDirectConnection called before then does
            // nothing.
            mControl.startWiFiP2pManager(mContext, new WifiDirectInterface.OnWifiP2pReadyListener() {
                @Override
                public void onWifiP2pManagerReady() {
                    mManager = new WifiDirectManager(mContext, mHandler, mControl);
                }
            });
        } else {
            // With an existing manager only the receiver is re-registered, matching the unregister
            // done in pauseReconnector.
            mControl.registerReceiver(mContext);
        }
    }

    public void pauseReconnector() {
        // Unregisters only when both objects exist, so a pause before the manager is ready leaves
        // the receiver registered.
        if ((mControl != null) && (mManager != null)) {
            mControl.unregisterReceiver();
        }
    }

    /**
     * <p>
     * Validates the current Wi-Fi Direct connection to the device. When the connection is not valid,
     * a full reconnect to the device is done.
     * </p>
     * <p>
     * The flow:
     * <list>
     * <li>{@link #prepareForReconnector()} - prepares the control and manager objects</li>
     * <li>{@link #setManager(WifiDirectManager manager)} - call this to provide a {@link WifiDirectManager}</li>
     * <li>{@link #setControl(WifiDirectControl control)} - call this to provide a {@link WifiDirectControl}</li>
     * <li>{@link #setProgressDialog(ProgressDialogFragment dialog)} - call this method to set
     *          a custom progress dialog</li>
     * <li>{@link #confirmThenFixWiFiDirectConnection()} - call this to finalize the fix. If no progress
     *          dialog is provided this will create a new one.</li>
     * <li>{@link #dismissProgressDialog()} - call this when the work is done</li>
     * <li>{@link #cancelReconnect()} - call this if need to cancel the process</li>
     * <li>{@link #cleanUpReconnector()} - call this to release the resources</li>
     * </list>
     * </p>
     */
    public void confirmThenFixWiFiDirectConnection() {
        // Does nothing, not even the progress dialog, until both control and manager are
        // available; the listener is never called in that case.
        if ((mControl != null) && (mManager != null)) {

            final WidiInfo widiInfo = getCurrentWidiInfo();
            final WifiDirectDeviceInfo info = new WifiDirectDeviceInfo();
            info.setWifiDirectAddress(widiInfo.getMacAddress());

            // Show progress dialog to indicate the Wifi Direct connect status
            showProgressDialog();

            mManager.validConnection(info, new WifiDirectInterface.OnConnectionValidateListener() {
                @Override
                public void onValidationResult(boolean valid) {
                    // A valid link reports success at once without the timeout; an invalid one
                    // goes to a full reconnect. If mListener is null, neither branch does
                    // anything.
                    if (valid && (mListener != null)) {
                        if (mManager != null) {
                            mManager.stopDiscovery();
                        }
                        mListener.onReconnectSuccess();
                    } else {
                        if (mListener != null) {
                            reconnectToPeer(info);
                        }
                    }
                }
            });
        }
    }

    /**
     * First disconnect with the current peer group and call a full reconnect for the {@code info}
     *
     * @param info The wifi direct device info
     */
    public void reconnectToPeer(final WifiDirectDeviceInfo info) {
        if ((mControl != null) && (mManager != null)) {

            // The reconnect runs whether the disconnect succeeds or fails, so a stale group cannot
            // block it.
            mManager.disconnect(new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    // start full reconnect
                    mManager.connectToPeer(info, false, true, onReconnectFinished);
                }

                @Override
                public void onFailure(int reason) {
                    // reconnect even if the disconnect failed
                    mManager.connectToPeer(info, false, true, onReconnectFinished);
                }
            });

            // 30 seconds timeout
            mHandler.postDelayed(onReconnectTimeout, RECONNECT_WIFI_DIRECT_TIMEOUT_MS);
        }
    }

    /**
     * Shows the "Connecting to XXX.." dialog.
     */
    private void showProgressDialog() {
        // A caller-supplied dialog from setProgressDialog is reused; one is only created if none
        // was set.
        if (mProgressDialog == null) {
            mProgressDialog = DialogFactory.createConnectingToWiFiDirect(mContext);
        }

        if (mFragmentManager != null) {
            mProgressDialog.show(mFragmentManager, mDialogTag);
        }
    }

    public void showConnectFailedDialog () {
        if (mContext != null) {
            final WidiInfo widiInfo = getCurrentWidiInfo();
            final String msg = getNoDeviceErrorMsg(widiInfo.getDeviceName());

            // The error dialog is built once with the message current at that time, so a later
            // call shows the first device name even if the stored info changed.
            if (mErrorDialog == null) {
                mErrorDialog = DialogFactory.createConnectFailedDialog(mContext, msg);
            }

            if (mFragmentManager != null) {
                mErrorDialog.show(mFragmentManager, FMTAG_CONNECT_FAILED_DIALOG);
            }
        }
    }

    /**
     * Looks up the dialog by mDialogTag, so changing the tag after showing the dialog makes it
     * impossible to find and dismiss.
     */
    private boolean isDialogShowing() {
        if (mFragmentManager != null) {
            final Fragment fragment = mFragmentManager.findFragmentByTag(mDialogTag);
            return (fragment != null) && (!fragment.isDetached());
        }

        return false;
    }

    /**
     * Dismiss the progress fragment showed in job status
     */
    public void dismissProgressDialog() {
        if (isDialogShowing()) {
            if (mFragmentManager != null) {
                final Fragment fragment = mFragmentManager.findFragmentByTag(mDialogTag);
                if ((fragment != null) && (fragment instanceof ProgressDialogFragment)) {
                    ((ProgressDialogFragment)fragment).dismiss();
                }
            }
        }
    }

    /**
     * Cleanup all resource use to recapture the session of wifidirect
     */
    public void cleanUpReconnector() {
        // Clears both references, so the reconnector needs prepareForReconnector or the setters
        // before it can be used again.
        if ((mControl != null) && (mManager != null)) {
            mManager.stopDiscovery();
            mManager.cancelConnect();

            mControl.unregisterReceiver(); // We don't need it any more
            mManager = null;
            mControl = null;
        }
    }

    public void cancelReconnect() {
        if ((mControl != null) && (mManager != null)) {
            // The pending timeout is removed first, so a cancelled run never reports failure
            // through the listener.
            mHandler.removeCallbacks(onReconnectTimeout); // Cancel full reconnect

            mManager.cancelValidate();
            mManager.stopDiscovery();
            mManager.cancelConnect();
        }
    }

    private WidiInfo getCurrentWidiInfo() {
        final WidiInfo widiInfo = TheApp.getInstance().getWidiInfo();
        // Reloads the shared info from storage so the MAC address and name reflect what is saved
        // now.
        widiInfo.load(mContext);
        return widiInfo;
    }

    public String getNoDeviceErrorMsg(String deviceName) {
        if (mContext != null) {
            return mContext.getString(R.string.error_connect_header_msg)
                    + String.format(mContext.getString(R.string.error_connect_ssid_msg), deviceName)
                    + mContext.getString(R.string.error_connect_footer_msg);
        }
        // Returns an empty message when there is no context.
        return "";
    }
}
