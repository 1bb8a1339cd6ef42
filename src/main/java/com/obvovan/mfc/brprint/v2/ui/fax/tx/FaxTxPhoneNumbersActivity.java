/*
 * Lets the user pick fax destination numbers from two phone books that are shown in two tabs
 * sharing one ListView: the phone's contacts, read through PhoneBookSource, and the device's
 * speed-dial book, fetched over a PhoenixClient session. onCreate looks up the FaxTxFunc by the
 * intent's UUID and starts DeviceInitTask, which reads the dial prefix and the client. Tab changes
 * call showDeviceBook or showMobileBook, and refreshList then either copies a cached list into
 * displayList or starts a load task whose onPostExecute fills displayList and the cache. The
 * adapter renders displayList and the search filter narrows it. Checkbox taps mark PhoneNumInfo
 * entries as selected, the counters are recomputed, and Send returns every selected number from
 * both caches as the activity result.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TemplateFormatter;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NotHasCapabilityException;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.fax.AuthPublicException;
import com.obvovan.mfc.brprint.v2.dev.fax.AuthPublicStatus;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxTxPhoneBookInfo;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.PhoneBookSource;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.FaxNumberWarningDialogs;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.PasswordAuthView;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.phoenix.PhoenixClient;
import com.obvovan.mfc.phoenix.capabilities.Capabilities;
import com.obvovan.mfc.phoenix.capabilities.GeneralPhoneBookCaps;
import com.obvovan.mfc.phoenix.capabilities.PhoneBookCaps;
import com.obvovan.mfc.phoenix.capabilities.PhoneNumberCaps;
import com.obvovan.mfc.phoenix.serio.SerioSession;
import com.obvovan.mfc.phoenix.vcards.PhoneBookType;
import com.obvovan.mfc.phoenix.vcards.Vcards;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.google.api.client.http.HttpResponseException;

import R.DeviceTypeUtil;
import R.IconSpan;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class FaxTxPhoneNumbersActivity
        extends ActivityBase
        implements
        SearchView.OnQueryTextListener,
        AlertDialogFragment.ItemClickListener {

    /**
     * Key for the ArrayList of single-number FaxTxPhoneBookInfo entries returned with RESULT_OK.
     * Concatenating the Class object uses its toString, so the key holds "class " followed by the
     * full class name.
     */
    public static final String EXTRA_PHONE_BOOKS_LIST = "extra." + FaxTxPhoneNumbersActivity.class + ".phonebookslist";
    /**
     * Key of an incoming int extra that updateSendButton reads as the count of numbers already
     * chosen elsewhere. It defaults to 1 when absent.
     */
    public static final String EXTRA_SEND_NUMBER = "extra." + FaxTxPhoneNumbersActivity.class + "send.number";
    private static final String TAG = "" + FaxTxPhoneNumbersActivity.class.getSimpleName();

    /**
     * The one list view used by both tabs: the tab content factory in setupTabs returns this same
     * view for every tab.
     */
    ListView listView;

    /**
     * Tab strip. setupTabs hides it while phoenixControl is still null, and the runnable posted by
     * DeviceInitTask later shows or hides it.
     */
    TabWidget tabWidget;

    @AndroidView(R.id.settings)
    private FrameLayout contentFrame;

    @AndroidView(R.id.auth_password_view)
    private View authPasswordView;

    @AndroidView(R.id.auth_view)
    private View authView;
    /**
     * Created in setupViews after the tabs exist. It is driven by passwordListener, by device-load
     * errors (showErrorDialog), by the dialog callbacks in onItemClick2, and by showMobileBook and
     * onResume.
     */
    private PasswordAuthView authHelper;

    /**
     * Created lazily in onCreateOptionsMenu and stays null until then, which is why
     * updateSelectedCount checks it before writing "selected/total".
     */
    TextView countView;
    PhoneBookAdapter adapter;
    InputMethodManager inputMethodManager;

    /**
     * Picks which cache getSourceList, the filter and the getItem placeholder use. This class only
     * ever assigns InMobile or InDevice.
     */
    private PhoneBookDispMode dispMode = PhoneBookDispMode.InMobile;
    /**
     * Filled from the device's PhoneNumberCaps during the device load and used for device entries
     * and their results. Mobile entries use "," instead.
     */
    private String pauseSymbol = "";
    /**
     * Starts as Off. DeviceInitTask replaces it with the func's mode, and the device load queries
     * it again if it is still UNKNOWN.
     */
    private OidFactory.BrDialPrefix dialPrefix = OidFactory.BrDialPrefix.Off;

    public enum PhoneBookDispMode {
        InMobile,
        InDevice,
        SendMainActivity,
    }

    /**
     * Written on a background thread by DeviceInitTask. While it is null there is no device book:
     * showDeviceBook falls back to the mobile tab, and DevicePhoneBookLoadTask captures whatever
     * value it has when the task is constructed.
     */
    PhoenixClient phoenixControl = null;
    /**
     * The two caches are filled by the load tasks and reused on later tab switches. displayList is
     * what the adapter shows: a copy of one cache or a filter result. All three hold the same
     * FaxTxPhoneBookInfo objects, so selection flags survive filtering and tab switches.
     */
    ArrayList<FaxTxPhoneBookInfo> deviceBookList = new ArrayList<>();
    ArrayList<FaxTxPhoneBookInfo> mobileBookList = new ArrayList<>();
    ArrayList<FaxTxPhoneBookInfo> displayList = new ArrayList<>();
    DeviceInitTask initTask = null;
    DevicePhoneBookLoadTask deviceLoadTask = null;
    MobilePhoneBookLoadTask mobileLoadTask = null;
    /**
     * Created along with the activity on the main thread. The background tasks post UI work
     * through it.
     */
    Handler handler = new Handler();
    private FaxTxFunc func;
    Button sendButton;
    TextView titleView;
    private TabHost tabHost = null;
    /**
     * Recomputed by updateSendButton as the incoming extra plus all selected numbers. The click
     * listeners in getView read it to cap selection.
     */
    private int selectedCount;

    /**
     * Stores the entered password on the app's default device, not on func's device, then restores
     * the list area and reloads the device book.
     */
    private PasswordAuthView.PasswordListener passwordListener = new PasswordAuthView.PasswordListener() {
        @Override
        public void onPasswordEntered(String password) {
            WifiDevice device = (WifiDevice) TheApp.getInstance().getDeviceList().getDefault();
            device.setPhoenixPassword(password);
            authHelper.updateVisibility(true, AuthPublicStatus.Enabled);
            showDeviceBook();
        }
    };

    /**
     * Any mode other than InDevice maps to the mobile cache.
     */
    private ArrayList<FaxTxPhoneBookInfo> getSourceList() {
        if (dispMode.equals(PhoneBookDispMode.InDevice)) {
            return deviceBookList;
        } else {
            return mobileBookList;
        }
    }

    /**
     * Returns the section header label for a name. Null or empty input is replaced by a single
     * space before normalizing, and only the first character of TemplateFormatter.normalize's
     * output decides the label.
     */
    private String getPhoneticIndexLabel(String normalizedPhoneticName) {
        if (normalizedPhoneticName == null || normalizedPhoneticName.equals("")) {
            normalizedPhoneticName = " ";
        }

        // Ten character groups are tested in order and the first match wins. Each group yields its
        // own fixed one-character label, so every member of a group shares one header.
        Character[] aLine = {'\u3042', '\u3044', '\u3046', '\u3048', '\u304A', '\u30A2', '\u30A4', '\u30A6', '\u30A8', '\u30AA', '\u3041', '\u3043', '\u3045', '\u3047', '\u3049', '\u30A1', '\u30A3', '\u30A5', '\u30A7', '\u30A9', '\u30F4', '\uFF71', '\uFF72', '\uFF73', '\uFF74', '\uFF75', '\uFF67', '\uFF68', '\uFF69', '\uFF6A', '\uFF6B'};
        Character[] kaLine = {'\u304B', '\u304D', '\u304F', '\u3051', '\u3053', '\u30AB', '\u30AD', '\u30AF', '\u30B1', '\u30B3', '\u304C', '\u304E', '\u3050', '\u3052', '\u3054', '\u30AC', '\u30AE', '\u30B0', '\u30B2', '\u30B4', '\uFF76', '\uFF77', '\uFF78', '\uFF79', '\uFF7A'};
        Character[] saLine = {'\u3055', '\u3057', '\u3059', '\u305B', '\u305D', '\u30B5', '\u30B7', '\u30B9', '\u30BB', '\u30BD', '\u3056', '\u3058', '\u305A', '\u305C', '\u305E', '\u30B6', '\u30B8', '\u30BA', '\u30BC', '\u30BE', '\uFF7B', '\uFF7C', '\uFF7D', '\uFF7E', '\uFF7F'};
        Character[] taLine = {'\u305F', '\u3061', '\u3064', '\u3066', '\u3068', '\u3063', '\u30BF', '\u30C1', '\u30C4', '\u30C6', '\u30C8', '\u30C3', '\u3060', '\u3062', '\u3065', '\u3067', '\u3069', '\u30C0', '\u30C2', '\u30C5', '\u30C7', '\u30C9', '\uFF80', '\uFF81', '\uFF82', '\uFF83', '\uFF84', '\uFF6F'};
        Character[] naLine = {'\u306A', '\u306B', '\u306C', '\u306D', '\u306E', '\u30CA', '\u30CB', '\u30CC', '\u30CD', '\u30CE', '\uFF85', '\uFF86', '\uFF87', '\uFF88', '\uFF89'};
        Character[] haLine = {'\u306F', '\u3072', '\u3075', '\u3078', '\u307B', '\u30CF', '\u30D2', '\u30D5', '\u30D8', '\u30DB', '\u3070', '\u3073', '\u3076', '\u3079', '\u307C', '\u30D0', '\u30D3', '\u30D6', '\u30D9', '\u30DC', '\u3071', '\u3074', '\u3077', '\u307A', '\u307D', '\u30D1', '\u30D4', '\u30D7', '\u30DA', '\u30DD', '\uFF8A', '\uFF8B', '\uFF8C', '\uFF8D', '\uFF8E'};
        Character[] maLine = {'\u307E', '\u307F', '\u3080', '\u3081', '\u3082', '\u30DE', '\u30DF', '\u30E0', '\u30E1', '\u30E2'};
        Character[] yaLine = {'\u3084', '\u3086', '\u3088', '\u30E4', '\u30E6', '\u30E8', '\u3083', '\u3085', '\u3087', '\u30E3', '\u30E5', '\u30E7', '\uFF94', '\uFF95', '\uFF96', '\uFF6C', '\uFF6D', '\uFF6E'};
        Character[] raLine = {'\u3089', '\u308A', '\u308B', '\u308C', '\u308D', '\u30E9', '\u30EA', '\u30EB', '\u30EC', '\u30ED', '\uFF97', '\uFF98', '\uFF99', '\uFF9A', '\uFF9B'};
        Character[] waLine = {'\u308F', '\u3090', '\u3091', '\u3092', '\u30EF', '\u30F0', '\u30F1', '\u30F2', '\uFF9C', '\uFF66', '\uFF9D'};

        String normalize = TemplateFormatter.normalize(normalizedPhoneticName);
        char c = normalize.charAt(0);
        Character prefixChar = c;
        String prefix = "";
        if (Arrays.asList(aLine).contains(prefixChar)) {
            prefix = "\u3042";
        } else if (Arrays.asList(kaLine).contains(prefixChar)) {
            prefix = "\u304B";
        } else if (Arrays.asList(saLine).contains(prefixChar)) {
            prefix = "\u3055";
        } else if (Arrays.asList(taLine).contains(prefixChar)) {
            prefix = "\u305F";
        } else if (Arrays.asList(naLine).contains(prefixChar)) {
            prefix = "\u306A";
        } else if (Arrays.asList(haLine).contains(prefixChar)) {
            prefix = "\u306F";
        } else if (Arrays.asList(maLine).contains(prefixChar)) {
            prefix = "\u307E";
        } else if (Arrays.asList(yaLine).contains(prefixChar)) {
            prefix = "\u3084";
        } else if (Arrays.asList(raLine).contains(prefixChar)) {
            prefix = "\u3089";
        } else if (Arrays.asList(waLine).contains(prefixChar)) {
            prefix = "\u308F";
        } else if ((c <= 'z' && c >= 'a') || (c <= 'Z' && c >= 'A')) {
            prefix = String.valueOf(prefixChar);
        } else {
            prefix = getString(R.string.brcp_word_other);
        }
        return prefix + "";
    }

    /**
     * Runs once per onCreate. It refreshes the dial prefix from the device and obtains the
     * PhoenixClient. NotHasCapabilityException leaves phoenixControl null, so the tab strip stays
     * hidden and the device tab falls back to mobile.
     */
    private class DeviceInitTask extends AsyncTaskWithTPE<Void, Void, Void> {

        FaxTxFunc func;

        DeviceInitTask(FaxTxFunc func) {
            this.func = func;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                func.updateDialPrefixInfo();
                dialPrefix = func.getDialPrefixMode();
                phoenixControl = func.getDevice().getPhoenixAdapter();
                // Posted to the main thread, so the runnable can only run after onCreate returns.
                // By then setupTabs has assigned tabWidget, and it may have hidden it because
                // phoenixControl was still null.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tabWidget != null && phoenixControl != null) {
                            FaxTxFunc activityFunc = FaxTxPhoneNumbersActivity.this.func;
                            // Tabs stay hidden for a WifiDevice whose connector passes
                            // isCdwLaserModel and whose isBc4REDFirmUpdate is true. Otherwise they
                            // become visible.
                            if (activityFunc != null && DeviceTypeUtil.isCdwLaserModel(activityFunc.getDevice().getConnector()) && activityFunc.getDevice() instanceof WifiDevice && ((WifiDevice) activityFunc.getDevice()).isBc4REDFirmUpdate()) {
                                tabWidget.setVisibility(View.GONE);
                            } else {
                                tabWidget.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                });
            } catch (NotHasCapabilityException e) {
                phoenixControl = null;
            }
            return null;
        }
    }

    /**
     * Shared UI around a load. It shows a spinner that the user can cancel and prepares an offline
     * alert. Subclasses only produce a LoadResult and then update their own cache after calling
     * super.onPostExecute.
     */
    private abstract class PhoneBookLoadTask extends AsyncTaskWithTPE<Void, Void, LoadResult> {

        ProgressDialog progressDialog = new ProgressDialog(FaxTxPhoneNumbersActivity.this);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(FaxTxPhoneNumbersActivity.this);

        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.brcp_warning_wait));
            progressDialog.setCancelable(true);
            // Cancelling the spinner cancels the task. DevicePhoneBookLoadTask overrides
            // onCancelled to return to the mobile tab.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PhoneBookLoadTask.this.cancel(true);
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            alertBuilder.setTitle(getString(R.string.brcp_send_address_loading_error));
            alertBuilder.setMessage(getString(R.string.brcp_mainsettings_deviceoffline));
            alertBuilder.setPositiveButton(getString(R.string.brcp_word_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            alertBuilder.setCancelable(true);
        }

        /**
         * Replaces displayList with the result list, which is empty on error, then refreshes the
         * list and the counters.
         */
        protected void onPostExecute(LoadResult result) {
            Exception err = result.error;

            ArrayList<FaxTxPhoneBookInfo> list = result.list;

            PhoneBookAdapter adapter = validation.Checks.requireNonNull(FaxTxPhoneNumbersActivity.this.adapter);
            displayList.clear();
            displayList.addAll(list);
            if (err != null)
                if (func == null || !(func.getDevice() instanceof WifiDevice) || !(((WifiDevice) func.getDevice()).isAuthPublic()) || (!(err instanceof AuthPublicException) && !(err instanceof HttpResponseException))) {
                    AlertDialog alertDialog = alertBuilder.create();
                    alertDialog.show();
                }

            // Dismissing while the activity is finishing is skipped.
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
            adapter.notifyDataSetChanged();
            updateSelectedCount();
        }

    }

    /**
     * Reads the contacts with the current dialPrefix and an empty filter string, sorts them, and
     * never reports an error.
     */
    private class MobilePhoneBookLoadTask extends PhoneBookLoadTask {

        @Override
        protected LoadResult doInBackground(Void... unused) {
            ArrayList<FaxTxPhoneBookInfo> phoneBookList = new PhoneBookSource(PhoneBookDispMode.InMobile, dialPrefix).fromMobile(FaxTxPhoneNumbersActivity.this, "");
            Collections.sort(phoneBookList, new PhoneBookComparator());
            return new LoadResult(phoneBookList, null);
        }

        @Override
        protected void onPostExecute(LoadResult result) {
            super.onPostExecute(result);

            ArrayList<FaxTxPhoneBookInfo> list = result.list;

            // The cache is filled after super has already copied the same list into displayList.
            mobileBookList.clear();
            mobileBookList.addAll(list);
        }

    }

    /**
     * Loads the device's speed-dial book over a PhoenixClient session. Every failure is turned
     * into an empty list plus the exception, so onPostExecute can choose between the auth dialogs
     * and the offline alert.
     */
    private class DevicePhoneBookLoadTask extends PhoneBookLoadTask {

        /**
         * Captured when the task is built, so a client set later by DeviceInitTask is not seen by
         * this task. A null value makes the load fail with an IOException.
         */
        private final PhoenixClient phoenix = phoenixControl;
        private FuncBase func;
        private DeviceBase device;

        public DevicePhoneBookLoadTask(FuncBase func) {
            this.func = func;
            this.device = func.getDevice();
        }

        /**
         * Returns to the mobile tab on cancel. dispMode is also set directly, because the tab
         * listener can return early while it requests contact permission.
         */
        @Override
        protected void onCancelled() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((TabHost) findViewById(android.R.id.tabhost)).setCurrentTabByTag("from_mobile");
                    dispMode = PhoneBookDispMode.InMobile;
                }
            });
        }

        @Override
        protected LoadResult doInBackground(Void... unused) {
            // A filled cache is returned without contacting the device.
            if (deviceBookList.size() > 0)
                return new LoadResult(deviceBookList, null);

            // Asks the device for the dial prefix again if DeviceInitTask could not determine it,
            // so device entries are built with a known prefix.
            if (dialPrefix.equals(OidFactory.BrDialPrefix.UNKNOWN) && FaxTxPhoneNumbersActivity.this.func != null) {
                FaxTxPhoneNumbersActivity.this.func.updateDialPrefixInfo();
                dialPrefix = FaxTxPhoneNumbersActivity.this.func.getDialPrefixMode();
            }
            try {
                PhoenixClient phoenix = this.phoenix;
                if (phoenix == null)
                    throw new IOException("PhoenixControl is null");
                // For a WifiDevice, the public-auth check runs first, and the client is paused
                // when isAuthPublic is true, before the session is created.
                if (device instanceof WifiDevice) {
                    PasswordAuthView.verifyAuthPublic((WifiDevice) device);
                    phoenix.setPaused(((WifiDevice) device).isAuthPublic());
                }
                phoenix.createSession();
                Capabilities capabilities = phoenix.fetchCapabilities();
                // Only the speed-dial book is read, and it must expose GeneralPhoneBookCaps,
                // because the pause symbol comes from its PhoneNumberCaps.
                PhoneBookCaps phoneBookCaps = capabilities.getPhoneBook(PhoneBookType.Speed);
                if (!(phoneBookCaps instanceof GeneralPhoneBookCaps)) {
                    throw new IOException("PhoenixControl doesn't have GeneralPhoneBookCaps.");
                }
                GeneralPhoneBookCaps generalPhoneBookCaps = (GeneralPhoneBookCaps) phoneBookCaps;
                PhoneNumberCaps phoneNumberCaps = generalPhoneBookCaps.getPhoneNumberCaps(null);
                if (phoneNumberCaps == null) {
                    throw new IOException("Can not get PhoneNumberCaps.");
                }
                pauseSymbol = phoneNumberCaps.getPauseSymbol(null) + "";
                // An empty pause symbol aborts the load, since the symbol is passed to fromVcards
                // and later to sendSelectedNumbers.
                if (pauseSymbol.equals("")) {
                    throw new IOException("MFC Pause Symbol is null.");
                }

                Vcards vcards = phoenix.getPhoneBook(PhoneBookType.Speed);
                if (vcards == null)
                    throw new IOException("Vcards is null");

                // Entries are built with the current dispMode, which is InDevice when the task was
                // started by showDeviceBook.
                ArrayList<FaxTxPhoneBookInfo> phoneBookList = new PhoneBookSource(dispMode,
                        dialPrefix)
                        .fromVcards(vcards, pauseSymbol);
                Collections.sort(phoneBookList, new PhoneBookComparator());
                return new LoadResult(phoneBookList, null);
            } catch (AuthPublicException err) {
                ArrayList<FaxTxPhoneBookInfo> phoneBookList = new ArrayList<>();
                AppLog.log("FaxTxPhoneNumbersActivity", err.getMessage());
                return new LoadResult(phoneBookList, err);
            } catch (IOException err) {
                ArrayList<FaxTxPhoneBookInfo> phoneBookList = new ArrayList<>();
                AppLog.log("FaxTxPhoneNumbersActivity", err.getMessage());
                return new LoadResult(phoneBookList, err);
            } catch (RuntimeException err) {
                ArrayList<FaxTxPhoneBookInfo> phoneBookList = new ArrayList<>();
                AppLog.log("FaxTxPhoneNumbersActivity", err.getMessage());
                return new LoadResult(phoneBookList, err);
            } finally {
                try {
                    SerioSession serioSession = phoenix;
                    if (serioSession != null)
                        serioSession.closeSession();
                } catch (RuntimeException ignored) {
                }
            }
        }

        /**
         * super has already replaced displayList. On an auth-public WifiDevice, any error returns
         * before the cache is filled, so the cache stays empty and the next refreshList loads
         * again.
         */
        @Override
        protected void onPostExecute(LoadResult result) {
            super.onPostExecute(result);
            if (device instanceof WifiDevice && ((WifiDevice) device).isAuthPublic()) {
                Exception err = result.error;
                if (err != null) {
                    if (err instanceof AuthPublicException) {
                        AuthPublicException exception = (AuthPublicException) err;
                        AuthPublicStatus authPublicStatus = exception.getAuthPublicStatus();
                        authHelper.showErrorDialog(authPublicStatus);
                    }
                    // HTTP failures are mapped to an AuthPublicStatus. InvalidPassword also clears
                    // the stored password so the wrong one is not reused.
                    if (err instanceof HttpResponseException) {
                        HttpResponseException exception = (HttpResponseException) err;
                        AuthPublicStatus authPublicStatus = PasswordAuthView.toAuthPublicStatus(exception);
                        if (authPublicStatus == AuthPublicStatus.InvalidPassword)
                            ((WifiDevice) device).setPhoenixPassword("");
                        authHelper.showErrorDialog(authPublicStatus);
                    }
                    return;
                }
            }
            // On the non-auth path an error also reaches here and stores an empty list.
            // refreshList treats an empty cache as not loaded and retries.
            ArrayList<FaxTxPhoneBookInfo> list = result.list;
            deviceBookList.clear();
            deviceBookList.addAll(list);
        }

    }

    // Sorts by phonetic name (or name), entries of the "other" index last
    private class PhoneBookComparator implements Comparator<FaxTxPhoneBookInfo> {

        /**
         * Null entries sort last. Each key is the phonetic name, or the name when that is empty.
         * Entries whose label is the "other" label go after all labelled ones, and the rest
         * compare case-insensitively. Example: "5 Star" against "Bob": '5' yields the other label,
         * so "Bob" sorts first even though '5' precedes 'B'.
         */
        public int compare(FaxTxPhoneBookInfo info1, FaxTxPhoneBookInfo info2) {
            if (info1 == null && info2 != null)
                return 1;
            if (info1 != null && info2 == null)
                return -1;
            if (info1 == null || info2 == null)
                return 0;
            String key1 = info1.getPhoneticName();
            String key2 = info2.getPhoneticName();

            if (key1 == null || key1.equals("")) {
                key1 = info1.getName();
            }
            if (key2 == null || key2.equals("")) {
                key2 = info2.getName();
            }

            String otherIdxChar = getString(R.string.brcp_word_other);
            Boolean key1IsOtherIndex = otherIdxChar.equals(getPhoneticIndexLabel(key1));
            Boolean key2IsOtherIndex = otherIdxChar.equals(getPhoneticIndexLabel(key2));

            if (key1IsOtherIndex && !key2IsOtherIndex)
                return 1;
            else if (!key1IsOtherIndex && key2IsOtherIndex)
                return -1;
            else
                return key1.compareToIgnoreCase(key2);
        }
    }

    /**
     * Outcome of a load. The shown tasks always set a non-null list, which is empty on failure,
     * and set error only on failure.
     */
    private static class LoadResult {
        public ArrayList<FaxTxPhoneBookInfo> list;
        public Exception error;

        public LoadResult(ArrayList<FaxTxPhoneBookInfo> _list, Exception _error) {
            list = _list;
            error = _error;
        }
    }

    /**
     * Caches a row's header and name views plus one inflated number row per phone number, in
     * order. getView rebuilds the whole row when the number count differs.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView indexView;
        ArrayList<LinearLayout> rows;

        ViewHolder(View view, ArrayList<LinearLayout> _rows) {
            if (view != null) {
                indexView = (TextView) view.findViewById(R.id.phone_book_name_index);
                nameView = (TextView) view.findViewById(R.id.phone_book_name);
            }

            rows = _rows;
        }
    }

    /**
     * Renders displayList as one block per contact. Each block has an optional section header, a
     * name, and one checkbox row per number.
     */
    private class PhoneBookAdapter
            extends BaseAdapter
            implements Filterable {

        PhoneBookFilter filter = null;

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A null slot is shown as an empty placeholder entry that uses the pause symbol for the
         * current mode: the device symbol in device mode, "," otherwise.
         */
        @Override
        public Object getItem(int position) {
            Object _item = displayList.get(position);
            if (_item != null)
                return _item;
            else {
                if (dispMode.equals(PhoneBookDispMode.InDevice))
                    return new FaxTxPhoneBookInfo(dispMode, dialPrefix, "", new ArrayList<String>(), "", pauseSymbol);
                else
                    return new FaxTxPhoneBookInfo(dispMode, dialPrefix, "", new ArrayList<String>(), "", ",");
            }
        }


        /**
         * A passed-in view is reused only when it is a LinearLayout carrying a ViewHolder whose
         * row count equals this entry's number count. Otherwise a fresh block is inflated.
         */
        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final FaxTxPhoneBookInfo info = (FaxTxPhoneBookInfo) getItem(position);

            LinearLayout rowLayout;
            if (view instanceof LinearLayout) {
                rowLayout = (LinearLayout) view;
            } else {
                ArrayList<LinearLayout> rows = new ArrayList<>();
                rowLayout = (LinearLayout) inflater.inflate(R.layout.fage_tx_phone_book_row, null);
                for (int i = 0; i < info.getNumsList().size(); i++) {
                    LinearLayout rl = (LinearLayout) inflater.inflate(R.layout.fage_tx_number_row, null);
                    // Each number row is inserted before the last child of the inflated block, so
                    // that child stays at the end. Example: a block with 3 children gets two rows
                    // inserted at index 2 and then 3, and the original last child ends at index 4.
                    rowLayout.addView(rl, rowLayout.getChildCount() - 1);
                    rows.add(rl);
                }
                rowLayout.setTag(new ViewHolder(rowLayout, rows));
            }
            ViewHolder holder = (ViewHolder) rowLayout.getTag();
            // Handles recycled blocks built for a different contact. A block made for 2 numbers
            // and reused for a 3-number entry is discarded and rebuilt.
            if (holder == null || holder.rows.size() != info.getNumsList().size()) {
                ArrayList<LinearLayout> rows = new ArrayList<>();
                rowLayout = (LinearLayout) inflater.inflate(R.layout.fage_tx_phone_book_row, null);
                for (int i = 0; i < info.getNumsList().size(); i++) {
                    LinearLayout rl = (LinearLayout) inflater.inflate(R.layout.fage_tx_number_row, null);
                    rowLayout.addView(rl, rowLayout.getChildCount() - 1);
                    rows.add(rl);
                }
                holder = new ViewHolder(rowLayout, rows);
                rowLayout.setTag(holder);
            }

            holder.nameView = (TextView) rowLayout.findViewById(R.id.phone_book_name);
            holder.indexView = (TextView) rowLayout.findViewById(R.id.phone_book_name_index);

            String _name = info.getName();
            TextView nameView = holder.nameView;
            if (nameView != null) {
                nameView.setText(_name);
            }

            // Phonetic index
            String _pname = info.getPhoneticName();

            // The header key is the phonetic name when present, otherwise the name, and a single
            // space for an empty name so charAt(0) has a character.
            if (_pname != null && !_pname.equals("")) {
                _name = _pname;
            } else if (_name.length() <= 0) {
                _name = " ";
            }

            String indexStr = (getPhoneticIndexLabel("" + String.valueOf(_name.charAt(0))));

            String indexStrPre;
            // A header is shown only where the label changes from the previous item's label, and
            // always on the first row. For example, "Adams" after "Allen" hides it because both
            // give "A".
            if (position > 0) {
                String pn = ((FaxTxPhoneBookInfo) getItem(position - 1)).getPhoneticName();
                if (pn == null || pn.equals("")) {
                    indexStrPre = getPhoneticIndexLabel(((FaxTxPhoneBookInfo) getItem(position - 1)).getName());
                } else {
                    indexStrPre = getPhoneticIndexLabel(pn);
                }

                if (indexStrPre.equalsIgnoreCase(indexStr)) {
                    if (holder.indexView != null) {
                        holder.indexView.setVisibility(View.GONE);
                    }
                } else {
                    if (holder.indexView != null) {
                        holder.indexView.setVisibility(View.VISIBLE);
                        holder.indexView.setText(indexStr);
                    }
                }

            } else {
                if (holder.indexView != null) {
                    holder.indexView.setVisibility(View.VISIBLE);
                    holder.indexView.setText(indexStr);
                }
            }

            // Configures each number row from its PhoneNumInfo. Because views are recycled, every
            // listener is replaced on each bind, even with a no-op one.
            for (int i = 0; i < info.getNumsList().size(); i++) {
                final View v = holder.rows.get(i);
                final CheckBox cb = (CheckBox) v.findViewById(R.id.selected);

                // Number can be sent: enable checkbox
                if (info.getNumsList().get(i).isAbleToSendToDevice()) {
                    cb.setEnabled(true);
                    final int nFinalPosition = i;
                    // The listener is attached before setChecked, so the change fired by
                    // setChecked on a recycled box writes into this entry rather than the previous
                    // entry bound to the view.
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            info.getNumsList().get(nFinalPosition).setSelected(isChecked);
                            updateSelectedCount();
                        }
                    });
                    cb.setChecked(info.getNumsList().get(i).isSelected());
                    v.setClickable(true);

                    // add click event on each view separately
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isChecked = cb.isChecked();

                            if (!isChecked) {
                                if (selectedCount < 11) {
                                    cb.setChecked(!isChecked);
                                    info.getNumsList().get(nFinalPosition).setSelected(!isChecked);
                                } else {
                                    FaxNumberWarningDialogs warningDialogs = new FaxNumberWarningDialogs(FaxTxPhoneNumbersActivity.this);
                                    warningDialogs.showCannotAddError();
                                }
                            } else {
                                cb.setChecked(!isChecked);
                                info.getNumsList().get(nFinalPosition).setSelected(!isChecked);
                            }

                        }
                    });

                    //add a setOnClickListener to the checkbox as well. Because the OnClickListener of the view isn't
                    //being invoked when the Checkbox handles a tap, so update to the Checkbox also goes here.

                    cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (cb.isChecked() && selectedCount > 11) {
                                cb.setChecked(false);
                                info.getNumsList().get(nFinalPosition).setSelected(false);

                                FaxNumberWarningDialogs warningDialogs = new FaxNumberWarningDialogs(FaxTxPhoneNumbersActivity.this);
                                warningDialogs.showCannotAddError();
                            }
                        }
                    });
                } else {
                    // Number cannot be sent: disable checkbox

                    info.getNumsList().get(i).setSelected(false);
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        }
                    });
                    cb.setChecked(false);
                    cb.setEnabled(false);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                // The number text uses the active color and the same toggle-with-cap behaviour as
                // the row when the number is sendable. Otherwise it is gray and inert.
                TextView ls = (TextView) holder.rows.get(i).findViewById(R.id.number);
                ls.setText(info.getNumsList().get(i).getNum());
                if (info.getNumsList().get(i).isAbleToSendToDevice()) {
                    ls.setTextColor(getResources().getColor(R.color.color_number_active));
                    final int nFinalPosition = i;
                    ls.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isChecked = cb.isChecked();

                            if (!isChecked) {
                                if (selectedCount < 11) {
                                    cb.setChecked(!isChecked);
                                    info.getNumsList().get(nFinalPosition).setSelected(!isChecked);
                                } else {
                                    FaxNumberWarningDialogs warningDialogs = new FaxNumberWarningDialogs(FaxTxPhoneNumbersActivity.this);
                                    warningDialogs.showCannotAddError();
                                }
                            } else {
                                cb.setChecked(!isChecked);
                                info.getNumsList().get(nFinalPosition).setSelected(!isChecked);
                            }
                        }
                    });
                } else {
                    ls.setTextColor(getResources().getColor(R.color.cccccc));
                    ls.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }

            }

            return rowLayout;
        }

        /**
         * Whole-item clicks are disabled. All interaction goes through the per-number views.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Created on first use and reused for every query.
         */
        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new PhoneBookFilter();
            return filter;
        }

        private class PhoneBookFilter extends Filter {

            /**
             * The query is lowercased and matched as a substring of the lowercased name or
             * phonetic name, or of any number. For example, "03" keeps an entry whose number is
             * "0312345678". An empty query yields the whole source list. The source is chosen by
             * dispMode when the filter runs.
             */
            protected FilterResults performFiltering(CharSequence constraint) {
                String prefix = constraint + "";
                prefix = prefix.toLowerCase();
                FilterResults results = new FilterResults();
                if (prefix.toString().length() > 0) {
                    ArrayList<FaxTxPhoneBookInfo> filteredItems = new ArrayList<>();
                    int size = getSourceList().size();
                    for (int i = 0; i < size; i++) {
                        FaxTxPhoneBookInfo item = getSourceList().get(i);
                        // test name and phonetic name
                        if (item.getName().toLowerCase().contains(prefix) || item.getPhoneticName().toLowerCase().contains(prefix)) {
                            filteredItems.add(item);
                        } else {
                            // test numbers
                            for (FaxTxPhoneBookInfo.PhoneNumInfo number : item.getNumsList())
                                if (number.getNum().contains(prefix)) {
                                    filteredItems.add(item);
                                    break;
                                }
                        }
                    }
                    results.count = filteredItems.size();
                    results.values = filteredItems;
                } else {
                    synchronized (this) {
                        results.values = getSourceList();
                        results.count = getSourceList().size();
                    }
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null) {
                    ArrayList<FaxTxPhoneBookInfo> filtered = (ArrayList<FaxTxPhoneBookInfo>) results.values;
                    if (filtered != null) {
                        displayList.clear();
                        displayList.addAll(filtered);
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Applies the filter for the submitted text, then hides the soft keyboard and moves focus to
     * the list. Returning true marks the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);
        InputMethodManager inputMethodManager = this.inputMethodManager;
        View view = listView;
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 2);
            view.requestFocus();
        }
        return true;
    }

    /**
     * Walks both caches rather than displayList, so numbers selected in the other tab or hidden by
     * the filter are included. Each selected number becomes its own single-number entry: InMFC
     * with the device pause symbol, or InPhone with ",". Device entries come first. A contact with
     * two selected numbers gives two entries.
     */
    private void sendSelectedNumbers() {
        Intent resultIntent = new Intent();
        ArrayList<FaxTxPhoneBookInfo> numsList = new ArrayList<>();

        for (FaxTxPhoneBookInfo info : deviceBookList) {
            for (FaxTxPhoneBookInfo.PhoneNumInfo num : info.getNumsList()) {
                if (num.isSelected()) {
                    FaxTxPhoneBookInfo sInfo = new FaxTxPhoneBookInfo(dialPrefix, info.getName(),
                            num.getNum(),
                            info.getPhoneticName(),
                            pauseSymbol);
                    sInfo.setType(FaxTxPhoneBookInfo.FaxTxPhoneType.InMFC);
                    numsList.add(sInfo);
                }
            }
        }

        for (FaxTxPhoneBookInfo info : mobileBookList) {
            for (FaxTxPhoneBookInfo.PhoneNumInfo num : info.getNumsList()) {
                if (num.isSelected()) {
                    FaxTxPhoneBookInfo sInfo = new FaxTxPhoneBookInfo(dialPrefix, info.getName(),
                            num.getNum(),
                            info.getPhoneticName(),
                            ",");
                    sInfo.setType(FaxTxPhoneBookInfo.FaxTxPhoneType.InPhone);
                    numsList.add(sInfo);
                }
            }
        }

        resultIntent.putExtra(FaxTxPhoneNumbersActivity.EXTRA_PHONE_BOOKS_LIST, numsList);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void showDeviceBook() {
        // Without a client, the tab is switched to mobile, and the tab listener then shows the
        // mobile book.
        if (phoenixControl == null) {
            AppLog.log(TAG, "mPhoenix=null");

            ((TabHost) findViewById(android.R.id.tabhost)).setCurrentTabByTag("from_mobile");

            return;
        }

        dispMode = PhoneBookDispMode.InDevice;
        refreshList(dispMode);
        setTitle(getString(R.string.brcp_fax_number_from_device_title));
    }

    /**
     * Also restores the list area in authHelper, which is still null during setupTabs and is then
     * skipped.
     */
    private void showMobileBook() {
        dispMode = PhoneBookDispMode.InMobile;
        refreshList(dispMode);
        setTitle(getString(R.string.brcp_fax_number_from_mobile_title));

        if (authHelper != null) {
            authHelper.updateVisibility(true, AuthPublicStatus.Enabled);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is set up when the app is not ready. The activity just finishes.
        if (!TheApp.getInstance().isReady()) {
            finish();
            return;
        }

        // Orientation is locked to portrait unless the "large" resource flag is true.
        boolean landscape = getResources().getBoolean(R.bool.large);
        if (!landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // initFunc starts DeviceInitTask before the views exist. Its UI update is posted, so it
        // runs after setupViews.
        initFunc();
        setupViews();

        // Needed for hiding the soft keyboard.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    /**
     * Resolves the FaxTxFunc by the intent's UUID. When that fails, func stays null and no init
     * task runs, so phoenixControl stays null and only the mobile book is available.
     */
    private void initFunc() {
        TheApp app = getApplicationContext();

        Intent intent = getIntent();
        // UUIDを取得
        UUID fuid = (UUID) intent.getSerializableExtra("extra.uuid");
        if (fuid == null) {
            reportError("no uuid");
            return;
        }
        FuncBase fb = app.getFuncList().get(fuid);
        if (!(fb instanceof FaxTxFunc)) {
            reportError("not FaxTxFunc");
            return;
        }
        FaxTxFunc faxFunc = (FaxTxFunc) fb;

        this.func = faxFunc;

        initTask = new DeviceInitTask(faxFunc);
        initTask.execute();
    }

    /**
     * The adapter must exist before setupTabs, because setupTabs attaches it and may call
     * refreshList, which requires it. authHelper is built afterwards because it needs the tab
     * content view.
     */
    private void setupViews() {
        setContentView(R.layout.activity_device_phone_book_list);

        adapter = new PhoneBookAdapter();
        setupTabs();

        PasswordAuthView ah = new PasswordAuthView(this, getSupportFragmentManager(), contentFrame, authPasswordView, authView, tabHost.getTabContentView());
        this.authHelper = ah;
        ah.setListener(passwordListener);
    }

    /**
     * Turns the tab indicator views declared in the layout into TabSpecs tagged with each view's
     * tag, all showing the same list, and then loads the mobile book.
     */
    private void setupTabs() {
        listView = (ListView) validation.Checks.checkNotNull(findViewById(R.id.fax_tx_phone_book_list), "R.id.fax_tx_phone_book_list");
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        final ListView list = listView;
        list.setFooterDividersEnabled(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view_footer = inflater.inflate(R.layout.footer_view, null);
        list.addFooterView(view_footer);
        tabHost.setup();
        TabWidget tabWidget = tabHost.getTabWidget();
        this.tabWidget = tabWidget;
        TabHost.TabContentFactory factory = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return list;
            }
        };
        ViewGroup container = tabHost.getTabContentView();
        int count = tabWidget.getTabCount();
        View[] tabs = new View[count];
        // The indicator views are collected before removeAllViews, which would otherwise drop
        // them. They are re-added as indicators below.
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            tabs[i] = tabWidget.getChildTabViewAt(i);
        }
        tabWidget.removeAllViews();
        // The layout's own tab content children are hidden, since the list returned by the factory
        // replaces them.
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            v.setVisibility(View.GONE);
        }

        for (int i = 0; i < count; i++) {
            View tab = tabs[i];
            TabHost.TabSpec spec = tabHost.newTabSpec((String) tab.getTag());
            spec.setContent(factory);
            spec.setIndicator(tab);
            tabHost.addTab(spec);
        }

        // Every tab change clears the stored device password. The device tag loads the device
        // book. Any other tag requires contact permission first, and when a request is pending it
        // returns, leaving onPermissionGranted to show the book.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String TabTag) {
                if (func != null && func.getDevice() instanceof WifiDevice) {

                    ((WifiDevice) func.getDevice()).setPhoenixPassword("");
                }

                if (TabTag != null && TabTag.equals("from_device")) {
                    showDeviceBook();
                } else {
                    if (PermissionHelper.permissionsEnabled) {
                        if (!PermissionHelper.checkAndRequestPermissions(FaxTxPhoneNumbersActivity.this, PermissionHelper.contactPermissions(), 23, 2001)) {
                            return;
                        }
                    }
                    showMobileBook();
                }
            }
        });

        // dispMode is set directly because selecting the tab here does not necessarily fire the
        // listener.
        dispMode = PhoneBookDispMode.InMobile;
        tabHost.setCurrentTabByTag("from_mobile");
        list.setAdapter(adapter);

        // Loads contacts now if permissions are disabled or already granted. Otherwise
        // onPermissionGranted does it after the grant.
        if (!PermissionHelper.permissionsEnabled || PermissionHelper.checkAndRequestPermissions(FaxTxPhoneNumbersActivity.this, PermissionHelper.contactPermissions(), 23, 2001)) {
            showMobileBook();
        }

        // DeviceInitTask's posted runnable decides the final visibility.
        if (phoenixControl == null) {
            tabWidget.setVisibility(View.GONE);
        }

    }

    /**
     * The parameter shadows the field. An empty cache clears the display and starts a new load
     * task, and a filled cache is copied into displayList.
     */
    private void refreshList(PhoneBookDispMode dispMode) {
        PhoneBookAdapter adapter = validation.Checks.requireNonNull(FaxTxPhoneNumbersActivity.this.adapter);

        switch (dispMode) {
            case InDevice: {
                if (deviceBookList.size() <= 0) {
                    displayList.clear();
                    adapter.notifyDataSetChanged();
                    deviceLoadTask = new DevicePhoneBookLoadTask(func);
                    deviceLoadTask.execute();
                } else {
                    displayList.clear();
                    displayList.addAll(deviceBookList);
                    adapter.notifyDataSetChanged();
                }

                break;
            }
            default: {
                if (mobileBookList.size() <= 0) {
                    displayList.clear();
                    adapter.notifyDataSetChanged();
                    mobileLoadTask = new MobilePhoneBookLoadTask();
                    mobileLoadTask.execute();
                } else {
                    displayList.clear();
                    displayList.addAll(mobileBookList);
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
        updateSelectedCount();
    }

    /**
     * Counts over displayList only. With a filter active, "1/3" means one of the three visible
     * numbers is selected. It then refreshes the send button.
     */
    private void updateSelectedCount() {
        int numberOfCount = 0;
        int selected = 0;
        String text;
        if (displayList != null) {
            for (FaxTxPhoneBookInfo faxInfo : displayList) {
                for (FaxTxPhoneBookInfo.PhoneNumInfo num : faxInfo.getNumsList()) {
                    numberOfCount++;
                    if (num.isSelected())
                        selected++;
                }
            }
            text = selected + "/" + numberOfCount;
        } else {
            text = "0/0";
        }

        if (countView != null)
            validation.Checks.requireNonNull(countView).setText(text);

        updateSendButton();
    }

    /**
     * selectedCount becomes the incoming extra (default 1) plus all selected numbers in both
     * caches. For example, extra 3 with two selected gives 5. The button is enabled only when at
     * least one cached number is selected.
     */
    private void updateSendButton() {
        selectedCount = getIntent().getIntExtra(EXTRA_SEND_NUMBER, 1);

        boolean enabled = false;

        for (FaxTxPhoneBookInfo faxInfo : deviceBookList) {
            for (FaxTxPhoneBookInfo.PhoneNumInfo num : faxInfo.getNumsList()) {
                if (num.isSelected()) {
                    selectedCount++;
                    enabled = true;
                }
            }
        }

        for (FaxTxPhoneBookInfo faxInfo : mobileBookList) {
            for (FaxTxPhoneBookInfo.PhoneNumInfo num : faxInfo.getNumsList()) {
                if (num.isSelected()) {
                    selectedCount++;
                    enabled = true;
                }
            }
        }

        Button button = sendButton;
        if (button != null) {
            button.setEnabled(enabled);
            if (enabled) {
                button.setTextColor(getResources().getColor(R.color.color_text_active));
            } else {
                button.setTextColor(getResources().getColor(R.color.color_text_inactive));
            }
        }
    }

    /**
     * Builds the whole action bar as one custom action view: the title on the left, Send on the
     * right, search to the left of Send, and the count to the left of search.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Creates the title view if needed.
        if (titleView == null) {

            // setTitle creates titleView when it is missing, so it can be added to the layout
            // below.
            setTitle("");
        }

        if (menu != null) {

            // Create a new RelativeLayout
            RelativeLayout actionLayout = new RelativeLayout(this);
            // ...with parameters
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            actionLayout.setLayoutParams(layoutParams);

            // Title
            // ...with parameters
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            titleParams.setMargins(0, 0, 0, 0);
            actionLayout.addView(titleView, titleParams);

            // Send
            // ...with parameters
            RelativeLayout.LayoutParams sendButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            sendButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.search_button_send, null);
            Button sendButton = (Button) view.findViewById(R.id.search_button_send);
            int searchWidgetId = view.getId();

            sendButton.setText(getText(R.string.brcp_word_send));
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSelectedNumbers();
                }
            });
            // Send starts disabled and is enabled by updateSendButton once a number is selected.
            sendButton.setEnabled(false);
            sendButton.setTextColor(getResources().getColor(R.color.color_text_inactive));
            this.sendButton = sendButton;

            actionLayout.addView(view, sendButtonParams);

            SearchView searchView = new SearchView(this);
            // Id 2 is what the count view's LEFT_OF rule refers to.
            searchView.setId(2);
            ImageView closeButton = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_mag_icon);
            closeButton.setImageResource(R.drawable.ic_nav_bar_search_2x);
            searchView.setQueryHint(getString(R.string.search_hit_ab));
            // Restyles internal appcompat views found by id. Any failure is printed and leaves the
            // default look.
            try {
                View l = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
                l.setBackgroundColor(Color.TRANSPARENT);
                closeButton = (ImageView) searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
                closeButton.setImageResource(R.drawable.nav_bar_close_textfield_2x);
                SearchView.SearchAutoComplete e = (SearchView.SearchAutoComplete) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
                e.setBackgroundResource(R.drawable.on_screen_editor_textfield);
                e.setTextColor(getResources().getColor(R.color.color_text_active));
                e.setHintTextColor(getResources().getColor(R.color.color_text_active));
                LinearLayout.LayoutParams ep = (LinearLayout.LayoutParams) e.getLayoutParams();
                ep.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                e.setLayoutParams(ep);
                e.setGravity(Gravity.CENTER_VERTICAL);
                Class searchTextViewClass = SearchView.SearchAutoComplete.class;
                Method method = searchTextViewClass.getMethod("setHint", CharSequence.class);
                // The hint is two spaces plus the text, and the icon span covers index 1 to 2, the
                // second space, so the icon sits between them. The hint is applied to the text
                // field through reflection on setHint.
                SpannableStringBuilder ssb = new SpannableStringBuilder(" ");
                ssb.append(" " + getResources().getString(R.string.search_hit_ab));
                Drawable searchIcon = getResources().getDrawable(R.drawable.search_gray_2x);
                searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
                ssb.setSpan(new IconSpan(searchIcon), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                method.invoke(e, ssb);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final TextView itemView = titleView;
            if (itemView != null) {
                // Expanding search hides the title and the count, and closing it shows them again.
                // Returning false keeps SearchView's default close handling.
                searchView.setOnSearchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemView.setVisibility(View.GONE);
                        validation.Checks.requireNonNull(countView).setVisibility(View.GONE);
                    }
                });
                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        itemView.setVisibility(View.VISIBLE);
                        validation.Checks.requireNonNull(countView).setVisibility(View.VISIBLE);
                        return false;
                    }
                });
            }

            // When the query field loses focus, the keyboard is hidden and focus moves to the
            // list.
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // Hide IM for search view.
                        InputMethodManager inputMethodManager = FaxTxPhoneNumbersActivity.this.inputMethodManager;
                        View view = listView;
                        if (inputMethodManager != null && view != null) {
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 2);
                            view.requestFocus();
                        }
                    }
                }
            });

            RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            searchParams.addRule(RelativeLayout.LEFT_OF, searchWidgetId);
            searchParams.addRule(RelativeLayout.CENTER_VERTICAL);
            actionLayout.addView(searchView, searchParams);
            searchView.setOnQueryTextListener(this);

            // The count view is created only once and filled immediately, since earlier updates
            // found it null.
            if (this.countView == null) {
                countView = new TextView(this);
                validation.Checks.requireNonNull(countView).setTextAppearance(this, android.R.style.TextAppearance_Medium);
                validation.Checks.requireNonNull(countView).setTextColor(getResources().getColor(R.color.color_text_active));
                RelativeLayout.LayoutParams countParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                countParam.addRule(RelativeLayout.LEFT_OF, 2);
                countParam.addRule(RelativeLayout.CENTER_VERTICAL);
                actionLayout.addView(countView, countParam);
                updateSelectedCount();
            }

            // A single menu item carries the whole layout and is always shown.
            MenuItem doneItem = menu.add("Items");

            MenuItemCompat.setActionView(doneItem, actionLayout);
            MenuItemCompat.setShowAsAction(doneItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The password is cleared when the activity goes away, as on each tab change.
        if (func != null && func.getDevice() instanceof WifiDevice) {
            ((WifiDevice) func.getDevice()).setPhoenixPassword("");
        }
    }

    /**
     * Sends only for an item titled "Done". Every other item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getTitle().equals("Done")) {
            sendSelectedNumbers();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.startTopActivity(this, false);
        // On an auth-public device in device mode, a visible password input causes the prompt to
        // be hidden and the device book to be reloaded.
        if (func != null && func.getDevice() instanceof WifiDevice && ((WifiDevice) func.getDevice()).isAuthPublic()) {
            //In case password page is showing.
            if (dispMode == PhoneBookDispMode.InDevice) {
                if (authView != null && authView.getVisibility() == View.VISIBLE && authView.findViewById(R.id.auth_password_input) != null && authView.findViewById(R.id.auth_password_input).getVisibility() == View.VISIBLE) {
                    authHelper.updateVisibility(true, AuthPublicStatus.Enabled);
                    showDeviceBook();
                }
            }
        }
    }

    /**
     * The system title is set to a space, and the text goes into the custom titleView, created
     * here on first call. onCreateOptionsMenu places it in the action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(" ");

        if (titleView == null) {
            titleView = new TextView(this);
            titleView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            titleView.setTextColor(getResources().getColor(R.color.color_text_active));
        }
        if (titleView != null)
            titleView.setText(title);
    }

    /**
     * Each change runs the adapter's filter, which updates displayList when its results are
     * published. Returning true marks it handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            PhoneBookAdapter adapter = this.adapter;
            Filter filter = adapter.getFilter();
            filter.filter(newText);
        }
        return true;
    }

    /**
     * Reacts by dialog fragment tag. An incorrect password re-shows the prompt with HasNoPassword,
     * a lockout with LockedOut, and the function-lock tag does nothing.
     */
    @Override
    public void onItemClick2(AlertDialogFragment dlg, int buttonTag) {
        final String tag = dlg.getTag();
        if ("fmtag.auth.public.password.incorrect".equals(tag))
            this.authHelper.updateVisibility(false, AuthPublicStatus.HasNoPassword);
        if ("fmtag.auth.public.locked.out".equals(tag))
            this.authHelper.updateVisibility(false, AuthPublicStatus.LockedOut);
        if ("fmtag.secure.function.lock".equals(tag))
            return;
    }

    /**
     * Every request code leads to the mobile book, since contacts are the only permission
     * requested here.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        showMobileBook();
    }

}
