/*
 * Shows a Gmail message before printing it. onStart reads the header fields from the launching
 * intent and binds them into the header layout. If no body is held yet, it starts a
 * FetchMessageTask, which downloads the message on a background thread and has parseMessage decode
 * its HTML or plain part. handleResult then passes the decoded body to loadBody, which writes it
 * to a cache file, shows it in the web view and arms the preview button. On a click, plain mails
 * go straight to PrintPreviewActivity, while HTML mails are first drawn to an image by
 * snapshotRunnable, which reports back through the handler to run(); the shared fields bodyType
 * and loadStatus choose between these paths.
 */
package com.obvovan.mfc.brprint.v2.ui.emailprint;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.generic.WebExtendedException;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.print.PrintPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.webprint.CustomWebView;
import com.obvovan.mfc.brprint.v2.ui.webprint.WebBrowserActivity;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.model.Message;

import R.PreviewRenderer;
import gmail.GmailService;
import gmail.MailDetailLayout;
import gmail.MailMessage;
import validation.Checks;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.UUID;

/**
 * The activity is itself the Runnable that is posted back to the UI thread after a snapshot. It
 * also listens for preview button clicks and for item clicks in the out-of-memory dialog.
 */
@AndroidLayout(R.layout.activity_email_preprint_preview)
public class EmailPrePreviewActivity extends ActivityBase implements Runnable, View.OnClickListener, AlertDialogFragment.ItemClickListener {

    /** Loads the Gmail message in the background and hands its body to the activity. */
    private class FetchMessageTask extends DialogAsyncTask {
        /**
         * Mailbox account and message id, passed unchanged to GmailService.getMessage.
         */
        private Context context;
        private String account;
        private String messageId;

        public FetchMessageTask(Context ctx, String account, String mid) {
            this.context = ctx;
            this.account = account;
            this.messageId = mid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... objArr) {
            try {
                // parseMessage fills the activity fields from this background thread. The task
                // result is therefore always null, and onPostExecute2 reads decodedBody instead.
                Message result = GmailService.getMessage(this.context, this.account, this.messageId);
                MailMessage msg = new MailMessage(result, false);
                EmailPrePreviewActivity.this.parseMessage(msg);
                return null;
            } catch (IOException e) {
                // On an IOException decodedBody keeps its earlier value, which is null on a first
                // fetch, so handleResult then closes the activity.
                return null;
            }
        }

        @Override
        protected void onPostExecute2(Object result) {
            super.onPostExecute2(result);
            EmailPrePreviewActivity.this.setProgressBarIndeterminateVisibility(false);
            // Hands over the decoded body, not the task result, so the outcome depends only on
            // what parseMessage stored.
            EmailPrePreviewActivity.this.handleResult(EmailPrePreviewActivity.this.decodedBody);
        }
    }

    /**
     * Decides what to do with a fetched body: a String is shown, a memory failure opens the
     * out-of-memory dialog, and anything else, including null, closes the activity.
     */
    private void handleResult(Object result) {
        if (isFinishing()) {
            return;
        }
        if (result == null || !(result instanceof String)) {
            // The out-of-memory path switches bodyType to plain text, so a later retry escapes the
            // body instead of rendering it as HTML.
            if ((result != null && (result instanceof OutOfMemoryException)) || (result instanceof OutOfMemoryError)) {
                this.bodyType = 5;
                this.outOfMemory = true;
                DialogFactory.createOomDialog(this).show(getSupportFragmentManager(), oomDialogTag);
                return;
            }
            // Result code 1 tells the caller that no body could be shown.
            setResult(1);
            finish();
            return;
        }
        // Kept so that the out-of-memory dialog can reload the same body later.
        this.pendingBody = (String) result;
        loadBody(this.pendingBody);
    }

    /**
     * Writes content to a new file in the cache directory and returns its path, or "" when there
     * is nothing to write or an IOException occurs.
     */
    private String writeTempFile(String filenamePrefix, String content) {
        try {
            String prefix = TextUtils.isEmpty(filenamePrefix) ? "temp" : filenamePrefix;
            // No file is made for empty content, so callers then pass "" as the path extra.
            if (TextUtils.isEmpty(content)) {
                return "";
            }
            // createTempFile reserves a unique name. The empty file it creates is removed here,
            // and FileOperations.writeString then writes to that same path.
            File file = File.createTempFile(prefix, ".txt", getCacheDir());
            if (file.exists()) {
                file.delete();
            }
            FileOperations.writeString(file, content);
            return file.getPath();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Shows a body in the web view and wires up the preview button and the link handling. It runs
     * on the UI thread, from handleResult or from the dialog callback.
     */
    private void loadBody(String result) {
        String body = result;
        // Plain text is HTML-escaped and its line breaks become tags. For example, with a "\n"
        // separator, "a<b\nc" becomes "a&lt;b <br> c".
        if (this.bodyType == 5) {
            String bodyBr = TextUtils.htmlEncode(body);
            body = bodyBr.replaceAll(lineSeparator, " <br> ");
        }
        // Every body is prefixed with a line break before it is shown and saved.
        this.bodyBuffer.append("<BR>");
        this.bodyBuffer.append(body);
        this.bodyHtml = this.bodyBuffer.toString();
        // The same markup goes to a cache file, whose path is later sent to PrintPreviewActivity.
        this.bodyPath = writeTempFile("emailBody", this.bodyHtml);
        // A null MIME type is treated by WebView as text/html, so both body types render as
        // markup.
        Checks.requireNonNull(this.webView).loadDataWithBaseURL(null, this.bodyHtml, null, "UTF-8", null);
        // Clearing the buffer keeps a later call from stacking the old body in front of the new
        // one.
        this.bodyBuffer.delete(0, this.bodyBuffer.length());
        // The handler is created here on the UI thread, so snapshotRunnable can post run() back to
        // it from its worker thread.
        this.handler = new Handler();
        this.uiRunnable = this;
        Button btn = Checks.requireNonNull(this.previewButton);
        btn.setOnClickListener(this);
        WebViewClient webviewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The preview button stays disabled from onCreate until the page has finished
                // loading or has failed.
                Checks.requireNonNull(EmailPrePreviewActivity.this.previewButton).setEnabled(true);
                EmailPrePreviewActivity.this.setProgressBarIndeterminateVisibility(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Checks.requireNonNull(EmailPrePreviewActivity.this.previewButton).setEnabled(true);
                EmailPrePreviewActivity.this.setProgressBarIndeterminateVisibility(false);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto: and tel: links are handed to the system as a view intent. Every other URL
                // is opened in WebBrowserActivity and kept out of this view.
                if (url != null && (url.startsWith("mailto:") || url.startsWith("tel:"))) {
                    try {
                        EmailPrePreviewActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        AppLog.log(EmailPrePreviewActivity.this.getClass().getSimpleName(), "no activity for link");
                    }
                    // Returning true keeps this WebView from navigating away, even when no app
                    // handles the link.
                    return true;
                }
                // Other links open in the in-app browser
                Intent intent = new Intent(EmailPrePreviewActivity.this, WebBrowserActivity.class);
                // passData is forwarded so the browser activity gets the same context bundle.
                intent.putExtra("passData", EmailPrePreviewActivity.this.passData);
                intent.putExtra("android.intent.extra.TEXT", url);
                EmailPrePreviewActivity.this.startActivity(intent);
                return true;
            }
        };
        Checks.requireNonNull(this.webView).setWebViewClient(webviewClient);
    }

    /**
     * Decodes the base64 bodies of the message into fields. It runs on the task's background
     * thread.
     */
    private void parseMessage(MailMessage result) {
        String text;
        MailMessage mailMessage = result;
        String textb64 = "";
        String htmlb64 = "";
        if (mailMessage.getPlainBody() != null) {
            textb64 = mailMessage.getPlainBody();
        }
        if (mailMessage.getHtmlBody() != null) {
            htmlb64 = mailMessage.getHtmlBody();
        }
        byte[] body = null;
        // Prefer the HTML part when present
        if (htmlb64 != null && htmlb64.length() > 0) {
            body = Base64.decodeBase64(htmlb64);
            this.bodyType = 6;
        } else {
            body = Base64.decodeBase64(textb64);
        }
        try {
            this.decodedBody = new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLog.logError(getClass().getSimpleName(), "decode body/failure", e);
            // A failed decode leaves an empty body. handleResult still treats this as a String and
            // loads it.
            this.decodedBody = "";
        }
        try {
            // The plain part is decoded separately, even for HTML mails. Its file path is
            // therefore empty when the mail has no plain part.
            text = new String(Base64.decodeBase64(textb64), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = "";
        }
        this.textBody = text;
        this.textBodyPath = writeTempFile("textFromEmail", this.textBody);
        // Stored next to the header fields, so later bind calls on mailBundle can see it.
        this.mailBundle.putString("mail_text", text);
        // onConfigurationChanged rebuilds the view only once this flag is set.
        this.textLoaded = true;
    }

    private void showProgressDialog() {
        // Created on first use and then reused for every later click.
        if (this.progressDialog == null) {
            this.progressDialog = DialogFactory.createProgressDialog(this);
        }
        this.progressDialog.show(getSupportFragmentManager(), progressDialogTag);
    }

    @Override
    public final void onClick(View view) {
        CustomWebView wv = Checks.requireNonNull(this.webView);
        // The content height is scaled by the current zoom while the width is not. For example, a
        // height of 2000 at scale 1.5 gives 3000.
        float f = wv.getScale();
        this.contentWidth = Checks.requireNonNull(this.webView).getContentWidth();
        int height = Checks.requireNonNull(this.webView).getContentHeight();
        this.contentHeight = (int) (height * f);
        // Plain mails need no snapshot and go to the preview at once as text/plain, together with
        // the two file paths and the header extras.
        if (this.bodyType != 6) {
            Intent i = new Intent(this, PrintPreviewActivity.class);
            i.setAction(PrintPreviewActivity.ACTION_VIEW_EMAIL);
            i.setDataAndType(null, "text/plain");
            i.putExtra("intent_email_body_path", this.bodyPath);
            i.putExtra("intent_email_text_from_mail_path", this.textBodyPath);
            i.putExtra("android.intent.extra.SUBJECT", this.subject);
            i.putExtra("com.obvovan.mfc.brprint.intent.extra.FROM", this.from);
            i.putExtra("com.obvovan.mfc.brprint.intent.extra.DATE_RX", this.dateRx);
            i.putExtra("com.obvovan.mfc.brprint.intent.extra.DATE_TX", this.dateTx);
            i.putExtra("android.intent.extra.EMAIL", this.toRecipients);
            i.putExtra("android.intent.extra.CC", this.cc);
            i.putExtra("android.intent.extra.BCC", this.bcc);
            i.putExtra(PrintPreviewActivity.EXTRA_ATTACH_AUTOREMOVE, false);
            i.putExtra("passData", this.passData);
            startActivity(i);
            return;
        }
        showProgressDialog();
        // A failure from the last snapshot is still pending, so run() is posted directly to report
        // it.
        if (this.loadStatus != 0) {
            this.handler.post(this.uiRunnable);
        } else {
            // The snapshot waits and renders off the UI thread, then posts run() back through the
            // handler.
            Thread t = new Thread(this.snapshotRunnable);
            t.start();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing is rebuilt until onCreate has finished, the message has been parsed and the
        // activity has been resumed.
        if (!this.ready || !this.textLoaded || !this.resumed) {
            return;
        }
        // setContentView replaces the view tree, so the view fields are looked up again and the
        // web view settings are applied again.
        setContentView(R.layout.activity_email_preprint_preview);
        this.container = (LinearLayout) findViewById(R.id.container);
        this.contentView = this.container.findViewById(R.id.topLayout);
        this.webView = (CustomWebView) findViewById(R.id.web_view);
        this.previewButton = (Button) findViewById(R.id.preview_top_button);
        CustomWebView wv = Checks.requireNonNull(this.webView);
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(false);
        ws.setSaveFormData(true);
        // Reloads the stored body into the new web view through handleResult and loadBody.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EmailPrePreviewActivity.this.setProgressBarIndeterminateVisibility(false);
                EmailPrePreviewActivity.this.handleResult(EmailPrePreviewActivity.this.decodedBody);
            }
        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added. enableSlowWholeDocumentDraw
        // must run before any WebView is created; it lets the whole page be drawn, which the
        // snapshot needs.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        WebView.enableSlowWholeDocumentDraw();
        super.onCreate(savedInstanceState);
        // Phones are held to portrait. Tablets may rotate freely.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        Bundle extras = intent.getBundleExtra("passData");
        this.passData = extras;
        // The uuid in passData selects the function object whose directory later receives the
        // snapshot image.
        UUID uuid = (UUID) this.passData.getSerializable("extra.uuid");
        this.appContext = super.getApplicationContext();
        // When the app has not finished starting up, the activity closes before any view setup.
        if (!TheApp.getInstance().isReady()) {
            finish();
            return;
        }
        this.func = Checks.requireNonNull(this.appContext).getFuncList().get(uuid);
        this.contentView = Checks.requireNonNull(this.container).findViewById(R.id.topLayout);
        CustomWebView wv = Checks.requireNonNull(this.webView);
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(false);
        ws.setSaveFormData(true);
        ws.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        Button btn = Checks.requireNonNull(this.previewButton);
        btn.setEnabled(false);
        // ready marks that onCreate has finished, which onConfigurationChanged needs.
        this.ready = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onConfigurationChanged acts only after this flag is set.
        this.resumed = true;
        super.startTopActivity(this, false);
    }

    @Override
    public final void onStart() {
        String msgId;
        super.onStart();
        // Setup runs once per instance, so coming back from a started activity does not fetch or
        // bind again.
        if (this.started) {
            return;
        }
        this.started = true;
        Intent intent = getIntent();
        if (intent == null) {
            AppLog.log(getClass().getSimpleName(), "onStart() intent=null");
            finish();
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            AppLog.log(getClass().getSimpleName(), "onStart() extras=null");
            finish();
            return;
        }
        // Plain text is assumed until parseMessage finds an HTML part.
        this.bodyType = 5;
        this.subject = extras.getString("Subject");
        this.from = extras.getString("From");
        // Addresses are split on a comma followed by a space, so "a@x, b@y" gives two recipients.
        this.toRecipients = extras.getString("To").split(", ");
        String ccStr = extras.getString("Cc");
        if (ccStr != null && ccStr.length() > 0) {
            this.cc = ccStr.split(", ");
        }
        String bccStr = extras.getString("Bcc");
        if (bccStr != null && bccStr.length() > 0) {
            this.bcc = bccStr.split(", ");
        }
        // The Date extra is read as milliseconds since the epoch.
        Date msgDate = new Date(extras.getLong("Date"));
        String dateStr = msgDate.toLocaleString();
        String direction = extras.getString("Type");
        if (direction != null && direction.length() > 0) {
            // "Transmit" files the date as sent time, and any other non-empty type files it as
            // received time. The field not used is cleared.
            if ("Transmit".equals(direction)) {
                this.dateTx = dateStr;
                this.dateRx = null;
                this.mailBundle.putString("date_tx", dateStr);
            } else {
                this.dateTx = null;
                this.dateRx = dateStr;
                this.mailBundle.putString("date_rx", dateStr);
            }
        }
        setTitle(this.subject);
        setProgressBarIndeterminateVisibility(true);
        this.mailBundle.putString("from", this.from);
        this.mailBundle.putStringArray("mail_to", this.toRecipients);
        if (this.cc != null && this.cc.length != 0) {
            this.mailBundle.putStringArray("mail_cc", this.cc);
        }
        if (this.bcc != null && this.bcc.length != 0) {
            this.mailBundle.putStringArray("mail_bcc", this.bcc);
        }
        this.mailBinder = new MailDetailLayout(this);
        this.mailBinder.bind(this.contentView, this.mailBundle);
        // A body is fetched only when none is held yet, which is the case on the first start.
        String str = this.decodedBody;
        if (str == null || "".equals(str)) {
            String address = extras.getString("Account");
            msgId = extras.getString("Id");
            FetchMessageTask task = new FetchMessageTask(this, address, msgId);
            // The task shows a loading dialog through the support fragment manager while it runs.
            task.setProgressDialog(DialogFactory.createLoadingDialog(this));
            task.setFragmentManager2(getSupportFragmentManager());
            task.execute();
        }
    }

    @Override
    public final void run() {
        // Whether the snapshot worked or failed, the progress dialog opened in onClick is closed.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        try {
            // The failure code is reset, so the next click tries a new snapshot instead of failing
            // again.
            if (this.loadStatus != 0) {
                this.loadStatus = 0;
                throw new WebExtendedException();
            }
            // HTML mails go to the preview as text/html, with the snapshot image URI and the HTML
            // flag added to the usual paths and headers.
            Intent i = new Intent(this, PrintPreviewActivity.class);
            i.setAction(PrintPreviewActivity.ACTION_VIEW_EMAIL);
            i.setDataAndType(null, "text/html");
            i.putExtra(PrintPreviewActivity.EXTRA_LONG_IMAGE, this.imageUri);
            i.putExtra("intent_email_body_path", this.bodyPath);
            i.putExtra("intent_email_text_from_mail_path", this.textBodyPath);
            i.putExtra("android.intent.extra.SUBJECT", this.subject);
            i.putExtra("com.obvovan.mfc.brprint.intent.extra.FROM", this.from);
            i.putExtra("com.obvovan.mfc.brprint.intent.extra.DATE_RX", this.dateRx);
            i.putExtra("com.obvovan.mfc.brprint.intent.extra.DATE_TX", this.dateTx);
            i.putExtra("android.intent.extra.EMAIL", this.toRecipients);
            i.putExtra("android.intent.extra.CC", this.cc);
            i.putExtra("android.intent.extra.BCC", this.bcc);
            i.putExtra(PrintPreviewActivity.EXTRA_ATTACH_AUTOREMOVE, false);
            i.putExtra("passData", this.passData);
            i.putExtra(PrintPreviewActivity.EXTRA_IS_HTML_EMAIL, true);
            startActivity(i);
        } catch (WebExtendedException e) {
            DialogFactory.createErrorDialog(this).show(getSupportFragmentManager(), errorDialogTag);
        }
    }

    @Override
    public void onItemClick2(AlertDialogFragment alertDialogFragment, int which) {
        String tag = alertDialogFragment.getTag();
        // Only the out-of-memory dialog is handled. It rebinds the header and reloads the kept
        // body, which is now escaped as plain text.
        if (this.oomDialogTag.equals(tag)) {
            alertDialogFragment.dismiss();
            this.mailBinder.bind(this.contentView, this.mailBundle);
            loadBody(this.pendingBody);
        }
    }

    /**
     * Tags are used to show the dialogs and to recognise the out-of-memory dialog when it is
     * clicked.
     */
    private static final String oomDialogTag = "dialog_oom." + EmailPrePreviewActivity.class.getSimpleName();
    private static final String errorDialogTag = "EmailPrePreviewActivity." + EmailPrePreviewActivity.class.getSimpleName();
    private static final String progressDialogTag = "progress_dialog" + EmailPrePreviewActivity.class.getSimpleName();
    /**
     * The platform line separator, which loadBody replaces with line-break tags in plain bodies.
     */
    private static String lineSeparator = System.getProperty("line.separator");
    @AndroidView(R.id.container)
    private LinearLayout container;
    @AndroidView(R.id.preview_top_button)
    private Button previewButton;
    @AndroidView(R.id.web_view)
    private CustomWebView webView;
    private TheApp appContext;
    /**
     * Bundle from the launching intent, forwarded to every activity this one starts.
     */
    private Bundle passData;
    private FuncBase func;
    private View contentView;
    private String bodyHtml;
    /**
     * Stays "" until loadBody writes a non-empty body.
     */
    private String bodyPath = "";
    private MailDetailLayout mailBinder;
    /**
     * Header fields and plain text, bound into the header layout by mailBinder.
     */
    private final Bundle mailBundle = new Bundle();
    /**
     * Holds the body markup only while loadBody builds it.
     */
    private final StringBuffer bodyBuffer = new StringBuffer();
    private boolean outOfMemory = false;
    private String dateRx = null;
    private String dateTx = null;
    private String from = null;
    private String[] toRecipients = null;
    private String[] cc = null;
    private String[] bcc = null;
    private String subject = null;
    private String decodedBody = null;
    private String textBody = null;
    private String textBodyPath = null;
    private String pendingBody = null;
    /**
     * 5 makes loadBody escape the body as plain text. 6 is set by parseMessage for HTML parts and
     * sends the preview click through the snapshot.
     */
    public int bodyType;
    private boolean textLoaded = false;
    private boolean ready = false;
    private boolean started = false;
    private boolean resumed = false;
    /**
     * Captured in onClick on the UI thread so the snapshot thread can read the render size.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    private Handler handler;
    /**
     * Always this activity once loadBody has run, so posting it calls run().
     */
    private Runnable uiRunnable;
    /**
     * 0 means no failure. snapshotRunnable sets -99 when rendering fails, and run() resets it.
     */
    private int loadStatus;
    /**
     * Image file produced by the snapshot, sent to the preview as the long image.
     */
    private Uri imageUri;
    private ProgressDialogFragment progressDialog;

    // Waits until the web view stops scrolling, then renders its content to an image file
    private final Runnable snapshotRunnable = new Runnable() {
        public void run() {
            // The different start values make the loop poll at least once.
            int yPosOld = -1;
            int yPos = 0;
            try {
                while (yPosOld != yPos) {
                    yPosOld = Checks.requireNonNull(EmailPrePreviewActivity.this.webView).getScrollY();
                    try {
                        // The scroll position is compared every 500 ms, and the loop ends once it
                        // stays the same across a pause.
                        Thread.sleep(500L);
                    } catch (InterruptedException ignored) {
                    }
                    yPos = Checks.requireNonNull(EmailPrePreviewActivity.this.webView).getScrollY();
                }
                // Scrollbars are turned off so they are not drawn into the image.
                Checks.requireNonNull(EmailPrePreviewActivity.this.webView).setVerticalScrollBarEnabled(false);
                Checks.requireNonNull(EmailPrePreviewActivity.this.webView).setHorizontalScrollBarEnabled(false);
                File dir = ((PrintFunc) EmailPrePreviewActivity.this.func).getTheDir().getDir();
                EmailPrePreviewActivity emailPrePreviewActivity = EmailPrePreviewActivity.this;
                // The web view is rendered at the size captured in onClick into the function's
                // directory, and the resulting URI is kept for run().
                emailPrePreviewActivity.imageUri = PreviewRenderer.renderPreviewToFile(emailPrePreviewActivity.contentWidth, EmailPrePreviewActivity.this.contentHeight, Checks.requireNonNull(EmailPrePreviewActivity.this.webView), dir);
                if (EmailPrePreviewActivity.this.imageUri == null) {
                    EmailPrePreviewActivity.this.loadStatus = -99;
                }
            } catch (IllegalArgumentException e) {
                EmailPrePreviewActivity.this.loadStatus = -99;
            } catch (OutOfMemoryError e) {
                EmailPrePreviewActivity.this.loadStatus = -99;
            } catch (Exception e) {
                EmailPrePreviewActivity.this.loadStatus = -99;
            }
            // run() is posted in every case, and it decides between the preview and the error
            // dialog.
            EmailPrePreviewActivity.this.handler.post(EmailPrePreviewActivity.this.uiRunnable);
        }
    };
}
