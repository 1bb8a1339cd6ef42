/*
 * A screen that lists cloud-print printers for a Google account and lets the user pick one to
 * validate. On start or resume it checks for network, reads the stored account and OAuth token,
 * and either launches the OAuth activity after a short delay or starts a GetDeviceListTask worker.
 * That worker may refresh the token, then starts a GcpPrintConnectorDiscovery whose listener posts
 * each new print-capable descriptor to mHandler, where it is added to the list. A 5-second timer
 * switches to the no-device view if nothing arrives. mSearchTask and mDiscovery are shared with
 * the worker thread and are only changed under the fragment's lock. Whether onStart or onResume
 * drives the flow depends on GoogleOAuth2Util.isOnActivityResultCalledBeforeFinish().
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.bbeam.nfc.uty.BBeamControlFragment;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.GcpDevice;
import com.obvovan.mfc.brprint.v2.ui.base.FragmentBase;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.AuthorizationException;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuth2Util;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuthActivity;
import com.obvovan.mfc.brprint.v2.ui.generic.InetUtil;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.ConnectorManager;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.gcpprint.discovery.GcpPrintConnectorDiscovery;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.ArrayList;
import java.util.List;

@AndroidLayout(R.layout.v2_finddevice_gcp)
public class GcpFragment extends FragmentBase {

    /**
     * Q, CONNECT_STATUS and USE_CDD are passed as the last three constructor arguments of
     * GcpPrintConnectorDiscovery in GetDeviceListTask.
     */
    public static final String Q = "";
    public static final String CONNECT_STATUS = "ONLINE"; // 接続状態
    public static final String USE_CDD = "false";
    /**
     * Delay that pickUserAccount waits before running startGooleOauthActivity.
     */
    public static final int START_OAUTH_ACTIVITY_DELAY_MS = 200;
    /**
     * 5000 ms; if no print-capable descriptor arrives within this window, checkSearchResult stops
     * discovery and shows the no-device view.
     */
    public static final int SEARCH_RESULT_CHECK_TIME = 5 * 1000; // 検索結果確認時間

    /**
     * Used only when the OAuth activity is started with startActivityForResult; onActivityResult
     * branches on it.
     */
    public static final int REQUEST_CODE_PICK_ACCOUNT = 100;
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 101;
    public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 102;
    /**
     * Tag of the searching progress dialog; onCancel compares the cancelled dialog's tag with it
     * to decide whether to stop the search.
     */
    public static final String FMTAG_GET_LIST_PROGRESS_TAG = "GCPPRINT_GETLIST_PROGRESS_TAG"
            + GcpFragment.class.getSimpleName();
    /**
     * onDismiss matches this tag and the next one to clear the matching dialog reference, so
     * isDialogShowing stops reporting it.
     */
    public static final String FMTAG_NO_NET_ALERTDIALOG_TAG = "GCPPRINT_NO_NET_ALERT_TAG"
            + GcpFragment.class.getSimpleName();
    public static final String FMTAG_NOT_GOOGLE_SERVICE_DIALOG_TAG = "not_google_service"
            + GcpFragment.class.getSimpleName();

    /**
     * Set when the OAuth activity returns RESULT_CANCELED, so startDiscovery shows the list layout
     * without prompting again; stopDiscovery (run on every pause) and each new PICK_ACCOUNT result
     * reset it.
     */
    private boolean mIsCancelledByUser = false;
    /**
     * Filled by getAccountNameAndToken; an empty name or token means OAuth must run before
     * searching.
     */
    private String mAccountName = "";
    private String mOAuthToken = "";

    /**
     * Bound to the looper of the thread that constructs the fragment; discovery results, the OAuth
     * launch and the timeout all run through it.
     */
    private Handler mHandler = new Handler();

    @AndroidView(R.id.finddevice_gcp_listview)
    private ListView mDeviceList;
    @AndroidView(R.id.finddevice_gcp_nodevice_support_text)
    private TextView mSupportButton;
    @AndroidView(R.id.finddevice_gcp_nodevice_view)
    private View mNoDeviceView;

    @AndroidView(R.id.finddevice_gcp_email_text)
    private TextView mEmailText;

    @AndroidView(R.id.finddevice_gcp_email_layout)
    private LinearLayout mEmailTextView;

    /**
     * Parallel lists: mIDList holds descriptor identifiers for de-duplication, and mDescriptors is
     * the list given to the adapter and indexed by row position on click.
     */
    private List<ConnectorDescriptor> mDescriptors = new ArrayList<ConnectorDescriptor>();
    private List<String> mIDList = new ArrayList<String>();

    /**
     * Created by the worker thread under the fragment lock, and stopped and nulled under the same
     * lock by stopDiscovery and onCancel.
     */
    private GcpPrintConnectorDiscovery mDiscovery = null;
    private GcpAdapter mAdapter = null;
    private ProgressDialogFragment mProgressDialog = null;
    private ValidateDeviceTask mValidateDeviceTask = null;
    private AlertDialogFragment mNoNetErrorAlertDialog = null;
    private AlertDialogFragment mNoGoogleServiceDialog = null;

    private DeviceBase mCurrentDevice = null;
    private IConnector mConnector = null;
    private FragmentActivity mActivity = null;
    private FragmentManager mFragmentManager = null;
    private GetDeviceListTask mSearchTask = null;
    /**
     * Ensures at most one checkSearchResult is pending on mHandler at a time.
     */
    private boolean mTimerRunning = false;
    /**
     * Empty unless the host intent carries the whitelist extra; passed to the adapter in
     * initFirst.
     */
    private String[] mWhiteList = {};

    /**
     * The list is not changed inside the callback itself; each new descriptor is posted to
     * mHandler, so the lists and adapter are updated on the handler's thread.
     */
    private ConnectorManager.OnDiscoverConnectorListener mDiscoverConnectorListener = new ConnectorManager.OnDiscoverConnectorListener() {
        @Override
        public void onDiscover(final ConnectorDescriptor descriptor) {
            if (descriptor == null) {
                return;
            }

            // Any print-capable descriptor cancels the timeout, even one whose identifier is
            // already listed.
            if (descriptor.support(ConnectorDescriptor.Function.Print)) {
                cancelSearchResultCheckTimer();
                final String printerid = descriptor.getDescriptorIdentifier();
                if (!mIDList.contains(printerid)) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mIDList.add(printerid);
                            mDescriptors.add(descriptor);

                            // The first result replaces the searching dialog with the list.
                            dismissProgressDialogWhenShowing();

                            if (mAdapter != null) {
                                mAdapter.setResults(mDescriptors);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    return;
                }
            }

        }
    };

    /**
     * Set just before the OAuth activity is launched; while true, onStart returns early, and it is
     * cleared by onResume or by onActivityResult when the activity returns.
     */
    private boolean isOAuthStarted = false;

    /**
     * The device is kept in a field, not in the arguments bundle; only a GcpDevice later supplies
     * a connector to the adapter.
     */
    public static GcpFragment newInstance(DeviceBase device) {
        GcpFragment fragment = new GcpFragment();
        fragment.mCurrentDevice = device;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TheApp theApp = TheApp.getInstance();
        // If the app is not ready the host activity is finished, and the fragment is not marked as
        // retained.
        if (!theApp.isReady()) {
            getActivity().finish();

            return;
        }

        // Retained across configuration changes, so fields such as mCurrentDevice, mDiscovery and
        // the flags survive recreation of the activity.
        setRetainInstance(true);

    }

    @Override
    protected void onCreateViewAfterAutowire(final Bundle savedInstanceState) {
        mActivity = Preconditions.checkNotNull(getActivity());

        TheApp theApp = TheApp.getInstance();
        if (!theApp.isReady()) {
            mActivity.finish();

            return;
        }
        mFragmentManager = Preconditions.checkNotNull(mActivity.getSupportFragmentManager());

        // The whitelist must be read before initFirst, which hands it to the adapter.
        if (mActivity.getIntent() != null) {
            Intent i = mActivity.getIntent();
            if (i.hasExtra(FinddeviceMainActivity.whitelistExtraKey)) {
                mWhiteList = i.getStringArrayExtra(FinddeviceMainActivity.whitelistExtraKey);
            }
        }
        initFirst();
    }

    private void clearOldData() {
        mDescriptors.clear();
        mIDList.clear();

        if (mAdapter != null) {
            mAdapter.setResults(mDescriptors);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initFirst() {
        if (mActivity == null) {
            mActivity = getActivity();
        }

        ListView deviceListView = Preconditions.checkNotNull(mDeviceList);
        // The adapter and click handling are always set up. When offline at creation, the method
        // returns before the support link listener is attached.
        {
            mAdapter = new GcpAdapter(mActivity);
            deviceListView.setAdapter(mAdapter);
            // The adapter receives the current connector only when the device passed to
            // newInstance is a GcpDevice.
            if (mCurrentDevice instanceof GcpDevice) {
                mConnector = mCurrentDevice.getConnector();
                mAdapter.setmCurrentConnector(mConnector);
            }
            mAdapter.setmDeviceWhiteList(mWhiteList);

            deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The row position indexes mDescriptors directly, which matches because the
                    // adapter was given the same list through setResults.
                    final ConnectorDescriptor descriptor = mDescriptors.get(position);

                    if (descriptor == null) {
                        return;
                    }

                    // While this task is unfinished, isDialogShowing returns true, which stops
                    // onStart and onResume from restarting discovery.
                    mValidateDeviceTask = new ValidateDeviceTask(getActivity(), getSupportFragmentManager(), mAdapter, "GCPDevice", false);
                    mValidateDeviceTask.execute(descriptor);

                }
            });
        }
        if (!InetUtil.isDeviceOnline(mActivity)) {
            deviceListView.setVisibility(View.GONE);
            Preconditions.checkNotNull(mNoDeviceView).setVisibility(View.VISIBLE);
            return;
        }

        Preconditions.checkNotNull(mSupportButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(InetUtil.getGCPSupportUrl(getActivity())));
                startActivity(intent);

            }
        });
    }

    /**
     * Arms the timeout once; calling it again while one is pending has no effect.
     */
    private void scheduleSearchResultCheckTimer() {
        if (!mTimerRunning) {
            mHandler.postDelayed(checkSearchResult, SEARCH_RESULT_CHECK_TIME);
            mTimerRunning = true;
        }
    }

    private void cancelSearchResultCheckTimer() {
        if (mTimerRunning) {
            mHandler.removeCallbacks(checkSearchResult);
            mTimerRunning = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onActivityResult在finish前被调用的情况下，由onResume处理
        if (!GoogleOAuth2Util.isOnActivityResultCalledBeforeFinish()) {
            // 清空原有数据
            clearOldData();

            if (isOAuthStarted) {
                // 如果正在认证操作中，不进行处理
                return;
            }

            // An open error dialog, a dialog held by the activity or a running validation keeps
            // the screen as it is.
            if (isDialogShowing()) {
                return;
            }

            BBeamControlFragment.setNfcListenMode(mFragmentManager, BBeamControlFragmentBase.NfcListenMode.UrlOnly);
            startDiscovery();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Here the OAuth activity was started with startActivity, so no result arrives and
        // returning to this screen is detected through isOAuthStarted.
        if (GoogleOAuth2Util.isOnActivityResultCalledBeforeFinish()) {
            // 清空原有数据
            clearOldData();

            if (isDialogShowing()) {
                return;
            }

            // After OAuth, credentials are read again and the search starts only if both are
            // present; unlike getOauthAndSearch, it does not prompt again when they are empty.
            if (isOAuthStarted) {
                isOAuthStarted = false;
                getAccountNameAndToken();
                if (!TextUtils.isEmpty(mAccountName) && !TextUtils.isEmpty(mOAuthToken)) {
                    startSearch();
                }
            } else {
                BBeamControlFragment.setNfcListenMode(mFragmentManager, BBeamControlFragmentBase.NfcListenMode.UrlOnly);
                startDiscovery();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause also resets mIsCancelledByUser, so the next start may prompt for OAuth
        // again.
        stopDiscovery();
        cancelSearchResultCheckTimer();
    }

    /**
     * True when a no-Google-service or no-network dialog reference is held, the host
     * FinddeviceMainActivity reports a dialog, or a validation task has not finished.
     */
    private boolean isDialogShowing() {
        if (null == mActivity) {
            mActivity = getActivity();
        }

        return (null != mActivity && (mNoGoogleServiceDialog != null || mNoNetErrorAlertDialog != null || ((FinddeviceMainActivity)mActivity).getDialog() != null))
                || (mValidateDeviceTask != null && mValidateDeviceTask.getStatus() != AsyncTaskWithTPE.Status.FINISHED);
    }

    /**
     * When it fires with mDescriptors still empty, it stops the search, drops the progress dialog
     * and shows the no-device view.
     */
    private Runnable checkSearchResult = new Runnable() {
        @Override
        public void run() {
            if (mDescriptors.size() < 1) {
                stopDiscovery();
                dismissProgressDialogWhenShowing();
                toggleDevicesListView(false);
                mTimerRunning = false;
            }
        }
    };

    /**
     * Sets isOAuthStarted before launching, so the onStart or onResume that runs on return sees
     * it; the launch form depends on the same flag that splits onStart and onResume.
     */
    private Runnable startGooleOauthActivity = new Runnable() {

        @Override
        public void run() {
            isOAuthStarted = true;
            Intent intent = new Intent(Preconditions.checkNotNull(getActivity()), GoogleOAuthActivity.class);
            intent.putExtra("account_name", mAccountName);
            if (GoogleOAuth2Util.isOnActivityResultCalledBeforeFinish()) {
                startActivity(intent);
            } else {
                startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
            }
        }
    };

    /**
     * Reads the stored credentials; if either is empty it schedules OAuth and returns, otherwise
     * it searches or shows the no-network dialog.
     */
    private void getOauthAndSearch() {
        getAccountNameAndToken();

        // Account或token无效，需要从新认证
        if (TextUtils.isEmpty(mAccountName) || TextUtils.isEmpty(mOAuthToken)) {
            pickUserAccount();
            return;
        }

        Preconditions.checkNotNull(mEmailText).setText(mAccountName);

        // 本体验证
        if (InetUtil.isDeviceOnline(getActivity())) {
            // 执行搜索前需要更新accessToken
            mSearchTask = new GetDeviceListTask(getActivity());
            // The progress dialog is shown before the thread starts so that cancelling it can stop
            // the search; the timeout is armed after.
            createProgressDialogAndShow();
            mSearchTask.start();
            scheduleSearchResultCheckTimer();
        } else {

            mNoNetErrorAlertDialog = DialogFactory.createCloudServiceErrorDialog(getActivity(),
                    getString(R.string.cloudservice_dlg_title_nonet),
                    getString(R.string.cloudservice_dlg_msg_nonet));
            mNoNetErrorAlertDialog.show(getSupportFragmentManager(), FMTAG_NO_NET_ALERTDIALOG_TAG);

        }
    }

    /**
     * Same search step as the end of getOauthAndSearch, without the credential check, because
     * onResume has already verified both values.
     */
    private void startSearch() {
        Preconditions.checkNotNull(mEmailText).setText(mAccountName);

        // 本体验证
        if (InetUtil.isDeviceOnline(getActivity())) {
            // 执行搜索前需要更新accessToken
            mSearchTask = new GetDeviceListTask(getActivity());
            createProgressDialogAndShow();
            mSearchTask.start();
            scheduleSearchResultCheckTimer();
        } else {

            mNoNetErrorAlertDialog = DialogFactory.createCloudServiceErrorDialog(getActivity(),
                    getString(R.string.cloudservice_dlg_title_nonet),
                    getString(R.string.cloudservice_dlg_msg_nonet));
            mNoNetErrorAlertDialog.show(getSupportFragmentManager(), FMTAG_NO_NET_ALERTDIALOG_TAG);

        }
    }

    /**
     * Both values come from GoogleOAuth2Util storage; mActivity is filled first because this can
     * run before onCreateViewAfterAutowire has set it.
     */
    private void getAccountNameAndToken() {
        if (mActivity == null) {
            mActivity = getActivity();
        }

        mAccountName = GoogleOAuth2Util.getUserEmail(mActivity);
        mOAuthToken = GoogleOAuth2Util.getAccessToken(mActivity);
    }

    /**
     * 用户选择操作
     */
    private void pickUserAccount() {
        // Without an attached activity no OAuth launch is scheduled; otherwise the launch waits
        // START_OAUTH_ACTIVITY_DELAY_MS on mHandler.
        if (getActivity() == null) {
            return;
        }

        // 延迟后启动OAuth认证画面
        mHandler.postDelayed(startGooleOauthActivity, START_OAUTH_ACTIVITY_DELAY_MS);
    }

    /**
     * Nulling mSearchTask under the lock makes a worker that has not yet reached its own locked
     * block return without starting discovery.
     */
    public void onCancel(ProgressDialogFragment dialog) {
        String tag = dialog.getTag();
        if (FMTAG_GET_LIST_PROGRESS_TAG.equals(tag)) {
            cancelSearchResultCheckTimer();
            // SDK处理停止搜索
            synchronized (this) {
                mSearchTask = null;
                if (mDiscovery != null) {
                    mDiscovery.stopDiscover();
                    mDiscovery = null;
                }
            }
            // 进度条解除
            dismissProgressDialogWhenShowing();
            // 停止列表环境显示，并且显示为无设备
            Preconditions.checkNotNull(mDeviceList).setVisibility(View.GONE);
            Preconditions.checkNotNull(mEmailTextView).setVisibility(View.GONE);
            Preconditions.checkNotNull(mNoDeviceView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing these references lets isDialogShowing return false and lets the create methods show
     * the dialog again.
     */
    public void onDismiss(AlertDialogFragment dialog) {

        String tag = dialog.getTag();
        if (FMTAG_NO_NET_ALERTDIALOG_TAG.equals(tag)) {
            mNoNetErrorAlertDialog = null;
        } else if (FMTAG_NOT_GOOGLE_SERVICE_DIALOG_TAG.equals(tag)) {
            mNoGoogleServiceDialog = null;
        }
    }

    /**
     * Offline shows the no-device view; online shows the list layout, and OAuth and search follow
     * only if the user did not cancel OAuth.
     */
    public void startDiscovery() {
        if (!InetUtil.isDeviceOnline(getActivity())) {
            toggleDevicesListView(false);

            return;
        } else {
            // 切换为显示正常的环境
            toggleDevicesListView(true);
        }

        if (mIsCancelledByUser) {
            return;
        }
        getOauthAndSearch();

    }

    /**
     * Same lock and task reset as onCancel, so an in-flight GetDeviceListTask sees it is no longer
     * current and skips starting discovery.
     */
    public void stopDiscovery() {
        mIsCancelledByUser = false;
        synchronized (this) {
            mSearchTask = null;
            if (mDiscovery != null) {
                mDiscovery.stopDiscover();
                mDiscovery = null;
            }
        }
    }

    /**
     * [无设备] , [设备] 显示切换的
     */
    private void toggleDevicesListView(boolean isDeviceOnline) {
        ListView devicesListView = Preconditions.checkNotNull(mDeviceList);
        LinearLayout emailTextView = Preconditions.checkNotNull(mEmailTextView);
        View nodeviceView = Preconditions.checkNotNull(mNoDeviceView);

        // The list and email row become INVISIBLE, not GONE, when hidden; for example,
        // toggle(false) gives list INVISIBLE, email INVISIBLE and no-device view VISIBLE.
        int showDevicesList = isDeviceOnline ? View.VISIBLE : View.INVISIBLE;
        int showNoDeviceView = isDeviceOnline ? View.GONE : View.VISIBLE;

        devicesListView.setVisibility(showDevicesList);
        emailTextView.setVisibility(showDevicesList);
        nodeviceView.setVisibility(showNoDeviceView);
    }

    private void createProgressDialogAndShow() {
        if (mActivity == null) {
            mActivity = getActivity();
        }

        // At most one searching dialog is shown; a second call while one is held does nothing.
        if (mProgressDialog == null) {
            mProgressDialog = DialogFactory.createSearching(mActivity);

            if (mFragmentManager == null) {
                mFragmentManager = getSupportFragmentManager();
            }
            mProgressDialog.show(mFragmentManager, FMTAG_GET_LIST_PROGRESS_TAG);
        }
    }

    private void dismissProgressDialogWhenShowing() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Removing both runnables keeps a delayed OAuth launch or timeout from running after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mDiscovery != null) {
            mDiscovery.clearDiscover();
        }
        // 删除延时过程
        mHandler.removeCallbacks(startGooleOauthActivity);
        mHandler.removeCallbacks(checkSearchResult);
    };

    /**
     * A new instance is made for each search; the worker compares its identity with mSearchTask to
     * know whether it is still the current search.
     */
    private class GetDeviceListTask extends Thread {

        private Context context;

        GetDeviceListTask(Context context) {
            this.context = context;
        }

        /**
         * Runs on a worker thread, so the token refresh and discovery start stay off the main
         * thread. It uses the refreshed token when a refresh succeeds, and it creates mDiscovery
         * under the fragment lock only while it is still the current search task.
         */
        public void run() {
            super.run();

            // Starts from the stored token; if a refresh throws AuthorizationException, the stack
            // trace is printed and this stored token is still used.
            String token = mOAuthToken;
            if (GoogleOAuth2Util.shouldRefreshAccessToken(context)) {
                try {
                    GoogleOAuth2Util.refreshOAuth2TokenInfo(context);
                    token = GoogleOAuth2Util.getAccessToken(context);
                } catch (AuthorizationException e) {
                    e.printStackTrace();
                    AuthorizationException.TokenRequestErrors.INVALID_GRANT.equals(e);
                }
            }

            // The check and the discovery start run as one step under the fragment lock, so
            // stopDiscovery or onCancel cannot run between them.
            synchronized (GcpFragment.this) {
                if (mSearchTask != this) {
                    return;
                }
                // An existing discovery is reused; a new one is built with the token chosen above.
                if (mDiscovery == null) {
                    mDiscovery = new GcpPrintConnectorDiscovery(token, USE_CDD, Q, CONNECT_STATUS);
                }
                mDiscovery.startDiscover(mDiscoverConnectorListener);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        TheApp theApp = TheApp.getInstance();
        // If the app is not ready, the activity is finished and the result is ignored.
        if (!theApp.isReady()) {
            if (null == mActivity) {
                mActivity = getActivity();
            }
            mActivity.finish();

            return;
        }

        // For an account result both flags are reset first; RESULT_CANCELED sets
        // mIsCancelledByUser, -2 shows the no-device view, 20002 shows the no-Google-service
        // dialog and -10 shows the no-network dialog.
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            isOAuthStarted = false;
            mIsCancelledByUser = false;
            // On success the credentials are read again, and OAuth is scheduled once more if
            // either is still empty.
            if (resultCode == Activity.RESULT_OK) {
                toggleDevicesListView(true);
                getOauthAndSearch();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // 用户取消
                mIsCancelledByUser = true;
            } else if (-2 == resultCode) {
                // 网络问题
                toggleDevicesListView(false);

            } else if (20002 == resultCode) {
                // google play 服务问题
                if (null == mActivity) {
                    mActivity = getActivity();
                }
                createNoGoogleServiceDialogAndShow();
            } else if (-3 == resultCode) {
                // 此问题未处理，返回处理

            } else if (-10 == resultCode) {
                // 网络异常
                createNoNetErrorDialogAndShow();

            } else {
                // 其他错误

            }
        } else if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR) {
            // 此问题未处理，返回处理

        } else if (requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
            // 此问题未处理，返回处理

        }

    }

    /**
     * The null check keeps repeated calls from stacking dialogs; onDismiss clears the reference
     * when it closes.
     */
    private void createNoNetErrorDialogAndShow() {
        if (mNoNetErrorAlertDialog == null) {
            String title = getString(R.string.cloudservice_dlg_title_nonet);
            String msg = getString(R.string.cloudservice_dlg_msg_nonet);
            mNoNetErrorAlertDialog = DialogFactory.createCloudServiceErrorDialog(getActivity(), title, msg);
            mNoNetErrorAlertDialog.show(getSupportFragmentManager(),
                    FMTAG_NO_NET_ALERTDIALOG_TAG);

        }

    }

    /**
     * Shown at most once while its reference is held; onDismiss clears it by tag, and
     * isDialogShowing treats it as open until then.
     */
    private void createNoGoogleServiceDialogAndShow() {

        if (mNoGoogleServiceDialog == null) {
            mNoGoogleServiceDialog = DialogFactory.createNotGoogleServiceDialog(getActivity());
            mNoGoogleServiceDialog.show(getSupportFragmentManager(),
                    FMTAG_NOT_GOOGLE_SERVICE_DIALOG_TAG);
        }
    }

}
