/*
 * Base activity that adds shared behaviour to every screen built on it. onCreate requests the
 * progress window feature, registers the back callback, sets up insets, trims the action bar,
 * attaches the NFC control fragment, loads an annotated layout and restores @SaveInstance fields.
 * onResume resumes the pausable uiHandler and may start a background PollingThread, and onPause
 * pauses the handler and stops that thread. Launches through startActivityForResult pass a static
 * 200 ms repeat-press guard, NFC intents go first to fragments and then to handleNfcIntent, and
 * permission results are folded into the onPermissionGranted and onPermissionDenied hooks.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.window.OnBackInvokedDispatcher;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentSupport;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.DeviceFeatures;
import com.obvovan.mfc.brprint.v2.ui.parts.PreviewViewControlPanel;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ManagedDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;
import com.obvovan.mfc.handover.NfcIntentFilter;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFragmentManager;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.PauseHandler;
import validation.Checks;
import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.SaveInstance;

import java.util.List;

/**
 * @class ActivityBase
 * @brief すべての Activity の Base Class.
 */
public class ActivityBase extends AppCompatActivity {
    /** Debug Tag */
    private static final String TAG = "" + ActivityBase.class.getSimpleName();

    /**
     * 次回の Chattering 判定を 1 回だけスキップするフラグ.
     */
    private static boolean chatterGuardSkip = false;
    /** 直近でタッチされた時間（ミリ秒）. */
    private static long lastTouchTime = 0;
    /**
     * Guards lastTouchTime across threads; the skip flag is read and cleared outside it.
     */
    private static final Object lock = new Object();

    /**
     * Setting true makes the next checkChattering call return false once, without reading or
     * updating lastTouchTime.
     */
    public static void setChatterGuardSkip(boolean enable){
        chatterGuardSkip = enable;
    }

    /**
     * メインスレッドHandler.
     */
    private final PauseHandler uiHandler = new PauseHandler() {
        // Each message handled here must carry a Runnable in obj, which is simply run; any other
        // obj type throws ClassCastException.
        @Override
        protected void processMessage(final Activity act, final Message msg) {
            ((Runnable) msg.obj).run();
        }
    };

    /**
     * DialogFragment.show() で FragmentManager のステートが変更される前に、
     * バックグランドにある場合などで DialogFragment を表示しないようにする為に FragmentManager を差し替える。
     * フラグメントの表示は uiHandler に post される。
     */
    private final FragmentManager fragmentHandler = new DialogFragmentManager(super
            .getSupportFragmentManager(), uiHandler);

    /**
     * 現在のアクティビティの resume 状態.
     */
    @SaveInstance
    private boolean resumed = false;

    /**
     * The thread currently registered for polling. PollingThread.start replaces it and
     * setResumed(false) clears it, while onPause only stops it.
     */
    private PollingThread pollingThread = null;

    /**
     * Polling may run only while the resumed flag is set and the activity is neither finishing nor
     * destroyed. The flag changes only through setResumed or when it is restored from saved state.
     */
    private boolean isActiveState() {
        if (!resumed) {
            return false;
        } else if (isFinishing()) {
            return false;
        } else if (isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * Checks for a repeat press without recording this touch, so it never moves the 200 ms window.
     */
    public static boolean checkChattering() {
        return checkChattering(false);
    }

    public static boolean checkChattering(final boolean update) {
        // The one-shot skip is consumed here, before the lock, and leaves lastTouchTime unchanged.
        if(chatterGuardSkip) {chatterGuardSkip = false; return false;}
        synchronized (lock) {
            final var now = System.currentTimeMillis();
            // Example: with the last accepted touch at 1000 ms and now at 1150, the gap is 150, so
            // true is returned and 1000 is kept. At 1250 the gap is 250, so the press passes and,
            // with update, 1250 is stored. A gap of 0, or a negative one after a clock change, is
            // not treated as chattering.
            final var intv = now - lastTouchTime;
            // 200ms 以内のタッチを Chattering(多重押下)とみなして、無視する
            if (0 < intv && intv < 200) {
                AppLog.d(TAG, "chattering guard " + intv);
                return true;
            }
            if(update) lastTouchTime = now;
        }
        return false;
    }

    /**
     * Uses the wrapped fragment manager and returns true as soon as one NfcIntentFilter fragment
     * claims the intent; later fragments are not asked.
     */
    private boolean dispatchIntentToFragments(final Intent intent){
        final FragmentManager fm;
        final List<android.support.v4.app.Fragment> fragments;

        fm = getSupportFragmentManager();
        if (fm == null) {
            return false;
        }

        fragments = fm.getFragments();
        if (fragments == null) {
            return false;
        }
        for (var f : fragments) {
            if (f instanceof NfcIntentFilter) {
                if (((NfcIntentFilter) f).isNfcIntent(intent)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean handleNfcIntent(final Intent intent){
        String action;
        Uri uri;
        if (intent == null) {
            return false;
        }

        // Returns true only for the two NFC actions below, which makes onNewIntent skip the
        // default handling; any other action, or a null intent, returns false.
        action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            // TAG_DISCOVERED は処理済みとして扱う
            return true;
        }

        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            uri = intent.getData();
            // getScheme() can return null for a relative URI, which is not opened. Non-web NDEF
            // data is still reported as handled.
            if (uri != null &&
                    ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            return true;
        }
        return false;
    }

    /**
     * TopActivityを起動する.<br>
     * 端末変更時に TopActivity を起動する。
     *
     * @param finishingCheckActivity ActivityのisFinishingを見て起動要否判定するためにActivityを渡す。
     * @param finishCurrent          真の場合は起動しない。
     */
    public void startTopActivity(Activity finishingCheckActivity, boolean finishCurrent) {
        // Example: with finishCurrent false, the app reporting a device change and the passed
        // activity not finishing, TopActivity is started from that activity with CLEAR_TOP; any
        // other combination does nothing.
        TheApp application = getApplicationContext();
        if (!finishCurrent && application.isDeviceChanged() && !finishingCheckActivity.isFinishing()) {
            Intent intent = new Intent();
            intent.setClass(finishingCheckActivity, TopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishingCheckActivity.startActivity(intent);
        }
    }

    /**
     * 条件によってTopActivityを起動する.<br>
     * 端末変更時に TopActivity を起動する。
     *
     * @param finishingCheckActivity ActivityのisFinishingを見て起動要否判定するためにActivityを渡す。
     * @param finishCurrent          真の場合は起動しない。
     * @param isSystemGet            真の場合は起動しない。
     */
    public void startTopActivityIfNeeded(Activity finishingCheckActivity, boolean finishCurrent, boolean isSystemGet) {
        // Same test as startTopActivity, plus the isSystemGet flag.
        TheApp application = getApplicationContext();
        if (!finishCurrent && application.isDeviceChanged() && !finishingCheckActivity.isFinishing() && isSystemGet == false) {
            Intent intent = new Intent();
            intent.setClass(finishingCheckActivity, TopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finishingCheckActivity.startActivity(intent);
        }
    }

    /**
     * Synchronized on the activity. Clearing the flag detaches and stops a live thread. Setting it
     * starts a new thread only if isActiveState also holds, and PollingThread.start stops any
     * previous thread first.
     */
    public synchronized void setResumed(final boolean b) {
        resumed = b;
        final var pt = pollingThread;
        if (!resumed) {
            if (pt != null && pt.isAlive()) {
                pollingThread = null;
                pt.stopPolling();
            }
        } else if (isActiveState()) {
            new PollingThread().start();
        }
    }

    /**
     * 差し替えた FragmentManager を返す。
     */
    @Override
    public FragmentManager getSupportFragmentManager() {
        // fragmentHandler wraps super.getSupportFragmentManager() rather than this method, because
        // this method returns fragmentHandler, which is still null while the field is being
        // initialised. Every caller, including onCreate and onNewIntent here, gets the wrapper
        // tied to uiHandler.
        return fragmentHandler;
    }

    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * On API level 36 and above this registers onBackInvoked at default priority; on older levels
     * nothing is registered here.
     */
    protected void enableBackCallback() {
        if (Build.VERSION.SDK_INT >= 36) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::onBackInvoked);
        }
    }

    /**
     * The version check is repeated so a direct call on an older level does not finish the
     * activity.
     */
    protected void onBackInvoked() {
        if (Build.VERSION.SDK_INT >= 36) {
            // 戻る操作で Activity を終了する
            super.finish();
        }
    }

    /**
     * Logs with no Throwable through the two-argument overload.
     */
    protected void reportError(String message) {
        reportError(message, null);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and before the layout is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        enableBackCallback();

        // The inset listener is attached to the content root now, ahead of the layout.
        applyWindowInsets();

        try {
            final var actionBar = getSupportActionBar();
            actionBar.setDisplayOptions(actionBar.getDisplayOptions() & ~(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO));
            setSupportProgressBarIndeterminateVisibility(false);
        } catch (RuntimeException ignore) { // ActionBar が無い場合は null 返る
        }

        // BBeamControlFragmentBase をアタッチ
        {
            final var fm = getSupportFragmentManager(); // 回転による再 create の対応のためこれでOK
            final var tag = BBeamControlFragmentBase.FRAGMENT_TAG;
            final var ft = (BBeamControlFragmentSupport) fm.findFragmentByTag(tag);
            if (ft == null) { //回転時に既にあるものは新しく attach しない（回転前と同じものを使う）
                final var ctl = new BBeamControlFragmentSupport();
                ctl.setListenMode(BBeamControlFragmentBase.NfcListenMode.UrlOnly);
                final var trans = fm.beginTransaction();
                trans.add(ctl, tag).commit();
            }
        }

        // layout ちゃんと読み込ませる
        {
            // A return of 0 means no layout was found by annotation, and setContentView is not
            // called.
            final var layoutResource = AndroidAutowire.getLayoutResourceByAnnotation(this, this, ActivityBase.class);
            if (layoutResource != 0) {
                setContentView(layoutResource);
            }
        }
        // Restores @SaveInstance fields, such as resumed, from the saved bundle after the layout
        // and autowiring are done.
        AndroidAutowire.loadFieldsFromBundle(savedInstanceState, this, ActivityBase.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // If neither a fragment nor handleNfcIntent takes the intent, it goes to the default
        // handling and nothing else happens.
        if (!dispatchIntentToFragments(intent) && !handleNfcIntent(intent)) {
            super.onNewIntent(intent);
            return;
        }
        // For a handled TAG_DISCOVERED intent, the unsupported-NFC dialog is shown under the tag
        // NfcUnsupported. If a fragment with that tag already exists, the newly made dialog is
        // dismissed instead. A null action or a missing control fragment raises
        // NullPointerException, which is swallowed, so the intent is simply dropped.
        try {
            if (intent.getAction().equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
                BBeamControlFragmentSupport f = (BBeamControlFragmentSupport) getSupportFragmentManager().findFragmentByTag(BBeamControlFragmentBase.FRAGMENT_TAG);
                if (f.isNfcUnsupported()) {
                    final ManagedDialogFragment dialog2 = DialogFactory.createNfcUnsupportedDialog(this);
                    String tag = "NfcUnsupported";
                    android.support.v4.app.Fragment prev2 = getSupportFragmentManager().findFragmentByTag(tag);
                    if (prev2 != null) {
                        dialog2.dismiss();
                        return;
                    }
                    dialog2.show(Checks.requireNonNull(getSupportFragmentManager()), tag);
                }
            }
        }catch(NullPointerException e){}
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHandler.pause();
        // The thread is stopped but the field keeps it; the next start or setResumed call replaces
        // or clears it.
        final var pt = pollingThread;
        if (pt != null) {
            pt.stopPolling();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // These two request codes are ignored entirely: neither hook is called.
        if (2007 == requestCode ||
                2008 == requestCode) {
            return;
        }

        boolean granted = false;

        // For this code every result must be granted. Example: [GRANTED, DENIED] calls
        // onPermissionDenied, and an empty array also counts as denied.
        if (2004 == requestCode) {
            if (grantResults.length > 0) {
                for (int grantRe : grantResults) {
                    if (grantRe != PackageManager.PERMISSION_GRANTED) {
                        onPermissionDenied(requestCode);
                        return;
                    }
                }
                // すべて OK のみ来る
                onPermissionGranted(requestCode);
            } else {
                onPermissionDenied(requestCode);
            }
            return;
        }

        // Other codes look only at the first result; an empty array calls neither hook.
        if (grantResults.length > 0) {
            granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                onPermissionGranted(requestCode);
            } else {
                onPermissionDenied(requestCode);
            }
        }
    }

    /**
     * Empty hooks for subclasses, called with the original request code.
     */
    public void onPermissionGranted(final int requestCode) {
    }

    public void onPermissionDenied(final int requestCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHandler.resume(this);
        DeviceFeatures.init(this, null); // 再初期化
        // Polling starts only if setResumed(true) was called or the flag was restored earlier,
        // since onResume does not set the flag itself.
        if (isActiveState()) {
            new PollingThread().start();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        AndroidAutowire.saveFieldsToBundle(outState, this, ActivityBase.class);
    }

    /**
     * Forwards to the application's failure log with this activity; error may be null.
     */
    protected void reportError(String message, Throwable error) {
        TheApp.logActivityFailure(this, message, error);
    }

    public void applyWindowInsets() {
        // Edge-to-edge 表示でシステムバー分の余白を確保する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
                    // On VANILLA_ICE_CREAM and newer, the status bar is switched to its light
                    // appearance on each inset pass.
                    final var wc = v.getWindowInsetsController();
                    if (wc != null) {
                        wc.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                    }

                    // Example: a 63 px top bar and a 48 px bottom bar give padding (0, 63, 0, 48).
                    // Side insets are ignored, and the insets are returned unconsumed.
                    final var barTop = insets.getSystemWindowInsetTop();
                    final var barBottom = insets.getSystemWindowInsetBottom();
                    v.setPadding(0, barTop, 0, barBottom);

                    return insets;
                }
            });
        }
    }

    @Override
    public TheApp getApplicationContext() {
        // Narrows the return type to TheApp. A null context fails checkNotNull with the given
        // message, and any other application class fails the cast.
        return (TheApp) Checks.checkNotNull(super.getApplicationContext(), "getApplicationContext=null");
    }

    @Override
    public void setContentView(final int layoutResID) {
        // Views are autowired right after inflation, so every setContentView call, including the
        // one in onCreate, binds annotated view fields.
        super.setContentView(layoutResID);
        AndroidAutowire.autowire(this, ActivityBase.class);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        // A launch within 200 ms of the last accepted one is dropped without any error or
        // callback; an accepted launch records its time.
        if (!checkChattering(true)) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    public boolean closePreviewIfOpen() {
        // Closes the preview panel and returns true only when that panel exists in this layout and
        // is open.
        final var pv = (PreviewViewControlPanel) findViewById(R.id.preview_view_control_panel);
        if (pv != null && pv.isOpened()) {
            pv.close();
            return true;
        }

        return false;
    }

    /**
     * Calls onUiPolling on the application's function list about every 10 seconds while the
     * activity stays active. Only one instance is registered in pollingThread at a time, and
     * stopPolling waits at most 100 ms for a thread to end.
     */
    private class PollingThread extends Thread implements Runnable {
        public synchronized void stopPolling() {
            if (!isAlive()) {
                return;
            }
            // Interrupting wakes the wait in run, which then breaks out of the loop.
            interrupt();
            try {
                join(100);
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void run() {
            while (isActiveState() && !isInterrupted()) {
                // The hook is skipped until the application reports ready, but the loop still
                // waits its 10 seconds.
                if (getApplicationContext().isReady()) {
                    getApplicationContext().getFuncList().onUiPolling();
                }
                synchronized (this) {
                    try {
                        // Waiting on this thread's own monitor lets interrupt end the sleep early;
                        // a spurious wake-up just starts the next pass sooner.
                        wait(10000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }

        @Override
        public synchronized void start() {
            // Stops whichever thread was registered before and registers this one before starting,
            // so setResumed and onPause act on the newest thread.
            final var p = pollingThread;
            if (p != null) {
                p.stopPolling();
            }
            pollingThread = this;
            super.start();
        }
    }
}
