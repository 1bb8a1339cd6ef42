/*
 * Shows the signed-in Google account's Gmail messages page by page in a list and opens a tapped
 * message in EmailPrePreviewActivity. On start or resume the account is checked: with none,
 * GoogleOAuthActivity is launched after a 250 ms delay; with one, the inbox is loaded through
 * refreshMessages. loadMessages runs MessageLoadTask on a background thread, which posts
 * MessageLoadErrorTask to the main thread, and that calls showMessages to fetch each message's
 * headers in its own thread, merge them into the shared synchronized messages list, sort them
 * newest first and rebind the adapter. Scrolling to the last row calls loadNextPage, which reuses
 * labelFilter and nextPageToken, and the refresh button opens a label picker filled by
 * LabelLoadTask.
 */
package com.obvovan.mfc.brprint.v2.ui.emailprint;

import gmail.GmailService;
import gmail.MailListAdapter;
import gmail.MailMessage;

import R.LocaleUtil;

import validation.Checks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuthActivity;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuthHelper;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.google.api.services.gmail.model.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives the alert dialog cancel and button callbacks, and tells its dialogs apart by the tag
 * constants below.
 */
@AndroidLayout(R.layout.cloudstorage_file_list)
public class EmailListActivity extends ActivityBase
        implements AlertDialogFragment.CancelListener, AlertDialogFragment.ItemClickListener {

    /**
     * Each tag is a fixed prefix plus the class's simple name, and the callbacks compare
     * dialog.getTag() against these values to choose what to do.
     */
    private static final String notGoogleServiceTag = "not_google_service" + EmailListActivity.class.getSimpleName();
    /**
     * Package-visible so MessageLoadErrorTask can show its cannot-access dialog under this tag,
     * which makes that dialog's button or cancel end the activity.
     */
    static final String cannotAccessGoogleServiceTag = "cannot_access_google_service" + EmailListActivity.class.getSimpleName();
    private static final String cannotConnectTag = "cannot_connect" + EmailListActivity.class.getSimpleName();

    private static final String messageListDialogTag = "message_list_dialog" + EmailListActivity.class.getSimpleName();

    private static final String emailSelectionTag = "email_selection" + EmailListActivity.class.getSimpleName();

    @AndroidView(R.id.email_listview)
    private ListView messageListView;

    @AndroidView(R.id.cloudstorage_file_list_empty_view)
    private LinearLayout emptyLayout;

    /**
     * Created lazily by loadMessages and read by MessageLoadTask and MessageLoadErrorTask; results
     * are posted back to the main thread only while this is non-null.
     */
    ProgressDialogFragment progressDialog;

    /**
     * Spinner shown while labels load, created once in showLabelPicker and dismissed by
     * LabelDialogTask.
     */
    ProgressDialogFragment labelProgressDialog = null;

    private MailListAdapter adapter = null;

    /**
     * Synchronized because the header-fetch threads in showMessages add to it concurrently; it is
     * cleared on a label change or a refresh with clear set, and row positions index into it
     * directly.
     */
    List<MailMessage> messages = Collections.synchronizedList(new ArrayList<MailMessage>());

    @AndroidView(R.id.email_folderbtn)
    TextView folderText;

    /**
     * Bundle taken from the launching intent and forwarded unchanged to the preview activity.
     */
    private Bundle passData;

    private AlertDialogFragment notServiceDialog = null;
    private AlertDialogFragment connectDialog = null;

    private Button accountButton;

    /**
     * Set just before GoogleOAuthActivity is launched and cleared on its result; while set,
     * onStart skips the account check and onResume reads the stored account instead of asking
     * again.
     */
    private boolean awaitingAuth = false;

    private boolean accountPicked = false;

    /**
     * Number of message ids asked for per page, replaced by computePageSize before the account
     * check.
     */
    int pageSize = 10;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Header and footer rows report id -1 and have no message behind them.
            if ((id == -1) || (messages == null)) {
                return;
            }
            // When offline the cannot-connect dialog is shown and no preview opens.
            if (!showOfflineDialogIfNeeded()) {
                final Intent i = new Intent(getApplicationContext(), EmailPrePreviewActivity.class);
                final Bundle extras = new Bundle();
                String mailAccount = getAccountName();
                // The adapter is built from this same list, so a row position is also the index
                // into messages.
                MailMessage item = messages.get(position);
                extras.putString("Id", item.getId());
                extras.putString("Account", mailAccount);
                extras.putString("Type", item.getDirection());
                extras.putLong("Date", item.getDate());
                extras.putString("From", item.getFrom());
                extras.putString("To", item.getTo());
                extras.putString("Cc", item.getCc());
                extras.putString("Bcc", item.getBcc());
                extras.putString("Subject", item.getSubject());
                i.putExtra("passData", passData);
                i.putExtras(extras);
                // onActivityResult acts only on request code 20000, so the result of this request
                // is not processed.
                startActivityForResult(i, 20001);
            }
        }
    };

    /**
     * Keeps page loads from overlapping: set in loadNextPage and cleared on the main thread once
     * showMessages binds the adapter.
     */
    private boolean loading = false;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {

        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                             final int totalItemCount) {

            // totalCount stays null until MessageLoadTask has counted the messages; zero means
            // there is nothing to page through.
            if ((totalCount == null) || totalCount == 0 || totalItemCount == 0) {
                return;
            }
            boolean loadMore;
            // Once the list holds at least totalCount rows the footer is removed and paging stops;
            // otherwise a page is loaded only when the last row is visible, e.g. first 12 plus 8
            // visible equals 20 total rows.
            if (totalCount <= totalItemCount) {
                Checks.requireNonNull(messageListView).removeFooterView(view);
                return;
            } else {
                loadMore = totalItemCount == firstVisibleItem + visibleItemCount;
            }

            if (loadMore) {
                loadNextPage();
            }
        }
    };

    private String accountName = null;

    /**
     * Guards the loadedCount increments made by the header-fetch threads.
     */
    private final Object lock = new Object();

    /**
     * Created on the main thread when the activity is constructed, so runnables posted here run on
     * the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Empty before the first load, null after a label change or when no account is found, then
     * replaced with each response's token; a null token makes the next listMessages call start
     * from the first page.
     */
    protected String nextPageToken = "";

    /**
     * Written by MessageLoadTask on its background thread: either the label's total or the size of
     * the full listing.
     */
    Integer totalCount = null;

    /**
     * Key 0 is the inbox and key 1 is all mail; LabelLoadTask adds fetched labels from key 2
     * upward, and LabelChoiceListener maps a tapped index back through this array.
     */
    SparseArray<String> labelNames = new SparseArray<String>();

    /**
     * Gmail label id used as the filter; an empty string means all mail.
     */
    String labelFilter = "";

    /**
     * Runs from the scroll listener. Being offline or an ongoing load stops it early; otherwise it
     * marks loading and posts a refresh under the current filter, so the same-label path in
     * loadMessages keeps the token and appends the next page.
     */
    private synchronized void loadNextPage() {
        if (showOfflineDialogIfNeeded()) {
            return;
        }

        if (loading) {
            return;
        }

        loading = true;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty token means there is no further page to request.
                if ((nextPageToken != null) && (nextPageToken.length() > 0)) {
                    refreshMessages(getApplicationContext(), labelFilter, false);
                }
            }
        });
    }

    /**
     * Callers treat a null or empty result as meaning no account is signed in.
     */
    final String getAccountName() {
        return GoogleOAuthHelper.getAccountEmail(this);
    }

    /**
     * Runs on the main thread through MessageLoadErrorTask. With ids present, one thread per id
     * fetches that message's headers, and the thread that completes the batch sorts the list and
     * swaps in a new adapter; with none, it dismisses the progress dialog and shows the empty
     * view.
     */
    final synchronized void showMessages(final List<Message> results) {
        ListView listView = Checks.requireNonNull(messageListView);
        LinearLayout emptyView = Checks.requireNonNull(emptyLayout);
        if ((results != null) && results.size() > 0) {
            // Created on the calling main thread so the worker threads can post view changes back
            // to it.
            Handler uiHandler = new Handler();
            final String account = getAccountName();

            // Reset for each batch. Each worker increments it under lock, and the worker whose
            // increment reaches results.size() does the final sort and display.
            loadedCount = 0;
            for (final Message listedMessage : results) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Only these headers are asked for, in the metadata format, so each
                            // fetch stays small.
                            List<String> headers = Arrays.asList(
                                   new String[]{"Type", "From", "To", "Cc", "Bcc", "Date", "Subject"});

                            Message message_detail = GmailService
                                    .getMessageWithHeaders(getApplicationContext(),
                                            account, listedMessage.getId(), "metadata", headers);

                            if (message_detail != null) {
                                MailMessage messageItem = new MailMessage(message_detail, true);

                                // A message already in the list, as judged by MailMessage.equals,
                                // is skipped, so reloading the same page adds no duplicates.
                                if (messages.indexOf(messageItem) == -1) {
                                    messages.add(messageItem);
                                }
                            }
                        } catch (final IOException e) {
                            e.printStackTrace();
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed fetch switches to the empty view; a later thread
                                    // that finishes the batch can switch back to the list.
                                    listView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            });
                            // A failed fetch still counts toward the batch, so if its thread is the
                            // last one it goes on to the sort and adapter update below.
                        } finally {
                            synchronized (lock) {
                                loadedCount += 1;
                                lock.notifyAll();
                            }
                        }
                        // Reads the count outside lock, so two late threads may both see the full
                        // count and both rebuild the adapter.
                        if (results.size() <= loadedCount) {
                            if (messages != null && messages.size() > 0) {
                                // Sorts in descending date order by comparing m2 to m1, e.g. dates
                                // 200 and 100 end up as 200 first.
                                final Comparator<MailMessage> comp = new Comparator<MailMessage>() {
                                    @Override
                                    public int compare(MailMessage m1, MailMessage m2) {
                                        return m2.getDate().compareTo(m1.getDate());
                                    }
                                };

                                Collections.sort(messages, comp);
                            } else {
                                // Nothing was loaded, so an empty list is bound and the empty view
                                // is hidden anyway.
                                messages = Collections.synchronizedList(new ArrayList<MailMessage>());
                            }
                            // The first visible row is saved so that setSelection restores the
                            // scroll position after the adapter is replaced.
                            int curVisbileItem = Checks.requireNonNull(messageListView).getFirstVisiblePosition();

                            adapter = new MailListAdapter(EmailListActivity.this, messages);

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Checks.requireNonNull(emptyLayout).setVisibility(View.GONE);
                                    Checks.requireNonNull(messageListView).setVisibility(View.VISIBLE);
                                    Checks.requireNonNull(messageListView).setAdapter(adapter);
                                    Checks.requireNonNull(messageListView).invalidateViews();
                                    Checks.requireNonNull(messageListView).setSelection(curVisbileItem);
                                    // Clearing this here lets the next scroll to the bottom
                                    // request another page.
                                    loading = false;
                                    if ((progressDialog != null) && (isDialogShowing(progressDialog.getTag()))) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        } else {
            // An empty page dismisses the progress dialog and shows the empty view.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if ((progressDialog != null) && (isDialogShowing(progressDialog.getTag()))) {
                        progressDialog.dismiss();
                    }
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Works out how many rows fit on the screen. For example, 1920 px at density 3 is 640 dp, and
     * 640 / 86 * 15 / 10 = 11.16, which truncates to 11; the result is never below 10, and 10 is
     * also the value before the list view is bound.
     */
    private int computePageSize() {
        if (messageListView != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float denscity = metrics.density;
            float heightInDP = metrics.heightPixels / denscity;
            int height = (int) (heightInDP / 86 * 15 * 1 / 10);
            return Math.max(height, 10);
        }
        return 10;
    }

    /**
     * Resets the picker to its two fixed entries, which drops any labels LabelLoadTask added.
     */
    private void initLabelOptions(Context context) {
        labelNames.clear();
        labelNames.put(0, context.getString(R.string.emailprint_inbox_label));
        labelNames.put(1, context.getString(R.string.emailprint_all_mailbox_label));
    }

    /**
     * With no account, paging is reset and GoogleOAuthActivity is started 250 ms later from a
     * timer thread: started directly in direct mode, where onResume then reads the stored account,
     * and otherwise for a result with code 20000. With an account, the inbox loads the first time.
     * Either way the name is stored and shown on the account button.
     */
    private void requestAccount() {
        final String accountName = getAccountName();
        if (accountName == null || accountName.length() <= 0) {
            nextPageToken = null;
            totalCount = 0;

            // request account
            final Intent intent = new Intent(getApplicationContext(), GoogleOAuthActivity.class);
            intent.putExtra("account_name", accountName);

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // Set before launching so that onStart and onResume do not start sign-in a
                    // second time.
                    awaitingAuth = true;
                    if (GoogleOAuthHelper.shouldStartDirectly()) {
                        startActivity(intent);
                    } else {
                        startActivityForResult(intent, 20000);
                    }
                }
            }, 250);
        } else if (Checks.requireNonNull(folderText).getText().toString().length() <= 0) {
            Checks.requireNonNull(folderText).setText(getString(R.string.emailprint_inbox_label));
            refreshMessages(this, "INBOX", false);
        }
        this.accountName = accountName;
        Checks.requireNonNull(accountButton).setText(accountName);
    }

    /**
     * Shows the spinner and loads labels on a worker thread; the handler is created here on the
     * main thread so that LabelDialogTask runs there.
     */
    private void showLabelPicker(Context context) {
        if (labelProgressDialog == null) {
            labelProgressDialog = DialogFactory.createEmailSelectionDialog(context);
        }
        if (!isDialogShowing(labelProgressDialog.getTag())) {
            labelProgressDialog.show(getSupportFragmentManager(), emailSelectionTag);
        }

        Handler handler = new Handler();
        Thread task = new Thread(new LabelLoadTask(this, handler, context));
        task.start();
    }

    /**
     * Shows the progress dialog and starts MessageLoadTask on a new thread. A different label id
     * resets the token and count and empties the list, e.g. switching from INBOX to "" starts
     * over, while INBOX again keeps the token and appends the next page.
     */
    private void loadMessages(Context context, String labelId) {
        if (progressDialog == null) {
            progressDialog = DialogFactory.createProgressDialog(this);
        }
        if (!isDialogShowing(progressDialog.getTag())) {
            progressDialog.show(getSupportFragmentManager(), messageListDialogTag);
        }
        if (!labelFilter.equals(labelId)) {
            nextPageToken = null;
            totalCount = null;
            if (this.messages == null) {
                this.messages = Collections.synchronizedList(new ArrayList<MailMessage>());
            }
            this.messages.clear();
        }
        this.labelFilter = labelId;
        // Filled with message ids by MessageLoadTask and passed to showMessages through
        // MessageLoadErrorTask.
        List<Message> results = new ArrayList<Message>();
        Handler handler = new Handler();
        Thread task = new Thread(new MessageLoadTask(this, results, handler, context));
        task.start();
    }

    /**
     * Number of header fetches finished in the current showMessages batch.
     */
    private int loadedCount = 0;

    /**
     * With clear set the list is emptied even when the label is unchanged; paging state is still
     * reset only when the label differs.
     */
    final synchronized void refreshMessages(Context context, String labelId, boolean clear) {
        if (clear) {
            this.messages.clear();
        }
        loadMessages(context, labelId);
    }

    /**
     * Returns true while offline. The cannot-connect dialog is created and shown only the first
     * time, and its button ends the activity through onItemClick2.
     */
    private boolean showOfflineDialogIfNeeded() {
        if (!LocaleUtil.isOnline(this)) {
            if (connectDialog == null) {
                connectDialog = DialogFactory.createCannotConnectDialog(this);
                connectDialog.show(getSupportFragmentManager(), cannotConnectTag);
            }
            return true;
        }
        return false;
    }

    /**
     * Same as the account branch of requestAccount, used after direct-mode sign-in when the
     * account is already known.
     */
    private void applyAccount(String accountName) {
        if (Checks.requireNonNull(folderText).getText().toString().length() <= 0) {
            Checks.requireNonNull(folderText).setText(getString(R.string.emailprint_inbox_label));
            refreshMessages(this, "INBOX", false);
        }
        this.accountName = accountName;
        Checks.requireNonNull(accountButton).setText(accountName);
    }

    /**
     * A dialog counts as showing while a fragment with that tag is in the support fragment
     * manager.
     */
    public boolean isDialogShowing(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentByTag(tag) != null;
    }

    /**
     * Cancelling the not-Google or cannot-access dialog ends the activity; cancelling any other
     * tagged dialog does nothing here.
     */
    @Override
    public void onCancelled3(AlertDialogFragment dialog) {
        final String tag = dialog.getTag();
        if (notGoogleServiceTag.equals(tag) || cannotAccessGoogleServiceTag.equals(tag)) {
            if (!isFinishing()) {
                dialog.dismiss();
                finish();
            }
        }
    }

    /**
     * Handles only sign-in results with code 20000. OK with a new account resets the labels and
     * paging and reloads the inbox with a cleared list; OK with the same or an empty account
     * changes nothing; cancel finishes; result code 20002 shows the not-Google dialog; any other
     * result shows the cannot-access dialog.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20000) {
            awaitingAuth = false;
            if (resultCode == RESULT_OK) {
                final String accountName = getAccountName();
                accountPicked = true;

                if ((accountName == null) || (accountName.length() <= 0) || (accountName.equals(this.accountName))) {
                    return;
                }

                this.accountName = accountName;
                Checks.requireNonNull(accountButton).setText(accountName);

                nextPageToken = null;
                // Hidden until showMessages shows the new account's messages.
                Checks.requireNonNull(messageListView).setVisibility(View.INVISIBLE);

                initLabelOptions(this);

                Checks.requireNonNull(folderText).setText(getString(R.string.emailprint_inbox_label));

                refreshMessages(this, "INBOX", true);
            } else if (resultCode == RESULT_CANCELED) {

                if (!isFinishing()) {
                    finish();
                }
            } else if (20002 == resultCode) {
                notServiceDialog = DialogFactory.createNotGoogleServiceDialog(this);
                notServiceDialog.show(Checks.requireNonNull(getSupportFragmentManager()), notGoogleServiceTag);
            } else {
                AlertDialogFragment dialog = DialogFactory.createCannotAccessDialog(this);
                dialog.show(Checks.requireNonNull(getSupportFragmentManager()), cannotAccessGoogleServiceTag);
            }
        }
    }

    /**
     * アクティビティ生成時の処理です.<br>
     * ActionBarの設定を行います.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait and tablets may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initLabelOptions(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom action bar view holds the account button.
        View actionCustomView = getLayoutInflater().inflate(R.layout.cloudstorage_folder_custom_action_bar, null);
        actionBar.setCustomView(actionCustomView);
        Toolbar parent = (Toolbar) actionCustomView.getParent();
        if (parent != null) {
            // Zero insets let the custom view span the toolbar's full width.
            parent.setContentInsetsAbsolute(0, 0);
        }
        accountButton = (Button) actionCustomView.findViewById(R.id.cloudstorage_accountbtn);
        passData = getIntent().getBundleExtra("passData");
        // The refresh button opens the label picker rather than reloading the current list.
        ImageButton refreshBtn = (ImageButton) findViewById(R.id.email_refreshbtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLabelPicker(v.getContext());
            }
        });

        final RelativeLayout accountLayout = (RelativeLayout) findViewById(R.id.cloudstorage_accountlayout);
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), GoogleOAuthActivity.class);
                startActivityForResult(intent, 20000);
            }
        });
        // The account row and the account button both start disabled; the button's listener
        // forwards to the row's listener, which starts sign-in for request code 20000.
        accountLayout.setEnabled(false);
        Checks.requireNonNull(accountButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accountLayout.performClick();
                    }
                });
        Checks.requireNonNull(accountButton).setEnabled(false);
        Checks.requireNonNull(messageListView).setOnItemClickListener(itemClickListener);
        Checks.requireNonNull(messageListView).setOnScrollListener(scrollListener);
    }

    /**
     * オプションメニュー生成時の処理(空の実装)です.<br>
     *
     * @param menu 生成対象となるオプションメニュー
     * @return 処理結果
     */
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * オプションメニュー選択時の処理です.<br>
     *
     * @param item 選択されたメニューアイテム
     * @return 処理結果
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Dismissed with state loss allowed because onPause can follow state saving; the field is
        // cleared so a later result creates a new dialog.
        if (notServiceDialog != null) {
            notServiceDialog.dismissAllowingStateLoss();
            notServiceDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        super.startTopActivity(this, false);

        // In direct mode the account check happens here, and onStart returns early; in the other
        // mode onStart does the check.
        if (GoogleOAuthHelper.shouldStartDirectly()) {
            if (showOfflineDialogIfNeeded()) {
                return;
            }

            // Coming back from direct sign-in, a missing account or token means it did not
            // complete, so the activity ends.
            if (awaitingAuth) {
                String accountName = GoogleOAuthHelper.getAccountEmail(EmailListActivity.this);
                String token = GoogleOAuthHelper.getAccessToken(EmailListActivity.this);

                if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(token)) {
                    if (!isFinishing()) {
                        finish();
                    }
                    return;
                }

                pageSize = computePageSize();

                applyAccount(accountName);
            } else {
                requestAccount();
            }
        }
    }

    /**
     * アクティビティ開始時の処理です.<br>
     * アカウントの確認を行います.
     */
    @Override
    public final void onStart() {
        super.onStart();

        // In direct mode onResume does this work instead.
        if (GoogleOAuthHelper.shouldStartDirectly()) {
            return;
        }

        if (showOfflineDialogIfNeeded()) {
            return;
        }

        // A sign-in result is pending, so the account is not requested again.
        if (awaitingAuth) {
            return;
        }

        pageSize = computePageSize();

        requestAccount();
    }

    /**
     * Any button in the not-Google, cannot-access or cannot-connect dialog ends the activity.
     */
    @Override
    public void onItemClick2(AlertDialogFragment dialog, int which) {
        final String tag = dialog.getTag();
        if (notGoogleServiceTag.equals(tag) || cannotAccessGoogleServiceTag.equals(tag)) {
            if (!isFinishing()) {
                dialog.dismiss();
                finish();
            }
        } else if (cannotConnectTag.equals(tag)) {
            if (!isFinishing()) {
                dialog.dismiss();
                finish();
            }
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        finish();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        requestAccount();
    }
}
