/*
 * Connects over Wi-Fi Direct to the printer saved in the app's WidiInfo, showing a progress dialog
 * and reporting the outcome through WifiDirectListener. startWifiDirect creates the P2P wrapper,
 * and the session once the wrapper's stop listener fires. connect then searches for the saved
 * peer; a false result leads to connectDevice, which stops peer discovery and connects under a
 * 30-second timeout. Connection success, connection failure and the timeout each release the
 * session. disconnect stops the wrapper and drops both objects, so startWifiDirect must run again
 * before the next connect.
 */
package com.obvovan.mfc.brprint.v2.dev;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.WidiInfo;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.network.wifidirect.WifiDirectCallbacks;
import com.obvovan.sdk.network.wifidirect.WifiDirectManager;
import com.obvovan.sdk.network.wifidirect.WifiDirectP2pWrapper;
import com.obvovan.sdk.network.wifidirect.WifiDirectPeer;

import lombok.Setter;

public class WifiDirectConnector {
    private static final String TAG_PREFIX = "Tag."+ WifiDirectConnector.class.getSimpleName();
    private static final String CONNECT_FAILED_TAG = "connect.failed."+ WifiDirectConnector.class.getSimpleName();

    @Setter
    private WifiDirectP2pWrapper wifiDirectManager = null;
    @Setter
    private WifiDirectManager wifiDirectSession = null;

    private Context context = null;
    private Handler handler = null;
    private WifiDirectListener listener = null;
    @Setter
    private ProgressDialogFragment progressDialog = null;
    /**
     * The same tag is used to show the progress dialog and to find it later, so changing it after
     * showing means dismissProgress searches under the new tag.
     */
    @Setter
    private String progressTag = "Validate.WiFi.Direct.Status.Progress." + WifiDirectConnector.class
            .getSimpleName();
    private FragmentManager fragmentManager = null;
    /**
     * Created once with the first error message and reused on later calls, even if the saved
     * device name has changed since.
     */
    private AlertDialogFragment connectFailedDialog = null;


    public WifiDirectConnector(Context context,
                               Handler handler,
                               FragmentManager manager,
                               WifiDirectListener listener) {
        this.context = context;
        this.handler = handler;
        this.fragmentManager = manager;
        this.listener = listener;
    }

    /**
     * Reloads the shared WidiInfo from the context on every call, so the latest saved peer is
     * used.
     */
    private WidiInfo getWidiInfo() {
        WidiInfo widiInfo = TheApp.getInstance().getWidiInfo();
        widiInfo.load(context);
        return widiInfo;
    }

    private boolean isProgressShowing() {
        if (fragmentManager != null) {
            Fragment f = this.fragmentManager.findFragmentByTag(progressTag);
            return (f != null) && !f.isDetached();
        }
        return false;
    }

    /**
     * The dialog is created once and reused; without a fragment manager it is never shown.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = DialogFactory.createProgressDialog(context);
        }

        if (fragmentManager != null) {
            progressDialog.show(fragmentManager, progressTag);
        }
    }

    /**
     * Removes any pending timeout so it can't report failure later, and releases the session
     * without discarding it, so connect can run again without startWifiDirect. The progress dialog
     * is left as it is.
     */
    public void cancelConnect() {
        if ((wifiDirectManager != null) && (wifiDirectSession != null)) {
            handler.removeCallbacks(timeoutRunnable);
            wifiDirectSession.cancelDiscoveryTimeout();
            wifiDirectSession.release();
            wifiDirectSession.clearConnectionCallback();
        }
    }

    public void disconnect() {
        if (wifiDirectManager != null && wifiDirectSession != null) {
            wifiDirectSession.release();
            wifiDirectSession.clearConnectionCallback();
            wifiDirectManager.stop();
            wifiDirectSession = null;
            wifiDirectManager = null;
        }
    }

    /**
     * Does nothing until both the wrapper and the session exist.
     */
    public void connect() {
        if ((wifiDirectManager != null) && (wifiDirectSession != null)) {
            WidiInfo widiInfo = getWidiInfo();
            final WifiDirectPeer peer = new WifiDirectPeer();
            peer.setDeviceAddress(widiInfo.getMacAddress());

            showProgress();

            // A true result releases the session and reports success without connecting; a false
            // result goes on to connectDevice. With no listener set, neither happens.
            wifiDirectSession.discoverPeersWithTimeout(peer, new WifiDirectCallbacks.ResultCallback() {
                @Override
                public void onResult(boolean b) {
                    if (true == b && listener != null) {
                        if (wifiDirectSession != null) {
                            wifiDirectSession.release();
                        }
                        listener.onSuccess();
                        return;
                    }
                    if (listener == null) {
                        return;
                    }
                    connectDevice(peer);
                }
            });
        }
    }

    /**
     * Looks the dialog up by tag instead of using the progressDialog field, so it dismisses
     * whichever ProgressDialogFragment is registered under the tag.
     */
    public void dismissProgress() {
        if (isProgressShowing()) {
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentByTag(progressTag);
                if (fragment != null && fragment instanceof ProgressDialogFragment) {
                    ((ProgressDialogFragment)fragment).dismiss();
                }
            }
        }
    }

    /**
     * Joins three resource strings, with the node name formatted into the middle one; returns an
     * empty string when there is no context.
     */
    @SuppressLint("StringFormatInvalid")
    public String buildErrorMessage(String nodeName) {
        String errorMessage = "";

        if (context != null) {
            errorMessage = context.getString(R.string.common_wifi_direct_error)
                    + String.format(context.getString(R.string.common_wifi_direct_error_connecting), nodeName)
                    + context.getString(R.string.common_wifi_direct_error_check);

        }
        return errorMessage;
    }

    /**
     * Runs 30 seconds after connectDevice unless the connection callback or cancelConnect removes
     * it first. It releases the session and clears its connection callback before reporting
     * failure.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if ((wifiDirectManager != null) && (wifiDirectSession != null)) {
                wifiDirectSession.release();
                wifiDirectSession.clearConnectionCallback();
                listener.onFailure();
            }
        }
    };

    /**
     * Both outcomes release the session and remove the pending timeout, so timeoutRunnable can't
     * report a second result after this one.
     */
    private final WifiDirectCallbacks.ConnectionCallback connectionCallback = new WifiDirectCallbacks.ConnectionCallback() {
        @Override
        public void onConnected(IConnector iConnector) {
            if (wifiDirectSession != null) {
                wifiDirectSession.release();
            }
            handler.removeCallbacks(timeoutRunnable);
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onFailed() {
            if (wifiDirectSession != null) {
                wifiDirectSession.release();
            }
            handler.removeCallbacks(timeoutRunnable);

            if (listener != null) {
                listener.onFailure();
            }
        }
    };

    /**
     * The session is created only inside the wrapper's stop listener, so connect and connectDevice
     * do nothing until that callback has run. When a session already exists, the wrapper is only
     * resumed.
     */
    public void startWifiDirect() {
        if (wifiDirectManager == null) {
            wifiDirectManager = new WifiDirectP2pWrapper();
        }
        if (wifiDirectSession == null) {

            wifiDirectManager.start(context, new WifiDirectCallbacks.StopListener() {
                @Override
                public void onStopped() {
                    wifiDirectSession = new WifiDirectManager(context, handler, wifiDirectManager);
                }
            });
        } else {
            wifiDirectManager.resume(context);
        }
    }


    /**
     * Connects to the peer whether or not stopping discovery succeeds. The 30000 ms timeout is
     * posted right away, not when the connect call starts.
     */
    public void connectDevice(final WifiDirectPeer peer) {
        if (wifiDirectManager != null && wifiDirectSession != null) {

            wifiDirectSession.stopPeerDiscoveryWith(new WifiP2pManager.ActionListener() {
                @Override
                public void onFailure(int reason) {
                    wifiDirectSession.connect(peer, false, true, connectionCallback);
                }

                @Override
                public void onSuccess() {
                    wifiDirectSession.connect(peer, false, true, connectionCallback);
                }
            });

            handler.postDelayed(timeoutRunnable, 30000);
        }
    }

    /**
     * Needs a context; the dialog is shown only when a fragment manager was supplied.
     */
    public void showConnectFailed() {
        if (context != null) {
            String nodeName = getWidiInfo().getDeviceName();
            String errorMessage = buildErrorMessage(nodeName);

            if (null == connectFailedDialog) {
                connectFailedDialog = DialogFactory.createAlertDialog(context, errorMessage);
            }

            if (fragmentManager != null) {
                connectFailedDialog.show(fragmentManager, CONNECT_FAILED_TAG);
            }
        }
    }

    public interface WifiDirectListener {
        void onFailure();

        void onSuccess();
    }
}
