/*
 * Keeps the print button disabled from the start of each load until onPageFinished, so a page is
 * captured only once it has finished loading. The address field is both input and display: Go
 * reads it, and each finished page writes its URL back. passData is read once in onCreate and
 * handed unchanged to the preview.
 */
package com.obvovan.mfc.brprint.v2.ui.webprint;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.print.PrintPreviewActivity;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import R.PreviewRenderer;

/**
 * The in-app browser: opens the address handed in (Intent.EXTRA_TEXT), typed in the address bar
 * or picked in HistoryActivity, records each loaded page in the history, and prints the whole
 * page: it is captured as one long image and handed to PrintPreviewActivity
 * (ACTION_VIEW_WEB_IMAGE) with the caller's "passData".
 */
@AndroidLayout(R.layout.web_browser_activity)
public class WebBrowserActivity extends ActivityBase {

    @AndroidView(R.id.web_browser_url)
    private EditText urlText;

    @AndroidView(R.id.web_browser_go_button)
    private Button goButton;

    @AndroidView(R.id.web_browser_print_button)
    private Button printButton;

    @AndroidView(R.id.web_browser_history_button)
    private Button historyButton;

    @AndroidView(R.id.web_browser_view)
    private CustomWebView webView;

    /**
     * Lets onActivityResult recognise the return from HistoryActivity.
     */
    private static final int REQUEST_HISTORY = 1;

    private Bundle passData;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the caller gave none; it is forwarded as is.
        passData = getIntent().getBundleExtra("passData");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Shows the URL of the finished page, which can differ from the typed one after a
                // redirect.
                urlText.setText(url);
                printButton.setEnabled(true);
                WebHistoryStore.saveEntry(WebBrowserActivity.this, url, view.getTitle(), false);
            }
        });
        printButton.setEnabled(false);

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(urlText.getText().toString());
            }
        });
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printPage();
            }
        });
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(WebBrowserActivity.this, HistoryActivity.class), REQUEST_HISTORY);
            }
        });

        // Loaded last, after the client and listeners are set, so the first page also passes
        // through onPageFinished.
        String url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(url)) {
            load(url);
        }
    }

    /** HistoryActivity leaves the page picked in its list in getClickedUrl (null: none). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; only the static value from HistoryActivity decides
        // whether a page is loaded.
        if (requestCode == REQUEST_HISTORY && HistoryActivity.getClickedUrl() != null) {
            load(HistoryActivity.getClickedUrl());
        }
    }

    private void load(String url) {
        // Trimming first makes a field of spaces count as empty, so nothing is loaded.
        String address = url.trim();
        if (TextUtils.isEmpty(address)) {
            return;
        }
        if (!address.contains("://")) {
            address = "http://" + address;
        }
        printButton.setEnabled(false);
        webView.loadUrl(address);
    }

    private void printPage() {
        int width = webView.getContentWidth();
        // getContentHeight is in CSS pixels, so it is multiplied by the scale to match the width,
        // which is in view pixels; e.g. 2000 at scale 1.5 gives 3000.
        int height = (int) (webView.getContentHeight() * webView.getScale());
        // Both are zero before any content is laid out; then there is nothing to capture.
        if (width <= 0 || height <= 0) {
            return;
        }
        Uri image = PreviewRenderer.renderPreviewToFile(width, height, webView, getCacheDir());
        // When the renderer gives no file, printing stops without a message.
        if (image == null) {
            return;
        }
        Intent intent = new Intent(this, PrintPreviewActivity.class);
        intent.setAction(PrintPreviewActivity.ACTION_VIEW_WEB_IMAGE);
        // The type is set with no data URI; the image goes in EXTRA_LONG_IMAGE instead.
        intent.setDataAndType(null, "text/html");
        intent.putExtra(PrintPreviewActivity.EXTRA_LONG_IMAGE, image);
        intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        intent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
        intent.putExtra("passData", passData);
        // without passData (opened from the print button's Filer) the page is printed by the print function
        intent.putExtra("extra.uuid", PrintFunc.UUID_SELF);
        startActivity(intent);
    }
}
