package com.obvovan.mfc.brprint.v2.ui.webprint;

import android.content.Intent;

import com.obvovan.mfc.brprint.v2.ui.print.IntentActivityBase;

/**
 * Share entry for web pages: a shared link (Intent.EXTRA_TEXT of ACTION_SEND, or the data of
 * ACTION_VIEW) is opened in WebBrowserActivity, from which the page is printed.
 */
public class IntentActivity extends IntentActivityBase {

    @Override
    protected void prepareShare() {
        super.prepareShare();
        Intent incoming = getIntent();
        Intent intent = new Intent(this, WebBrowserActivity.class);
        String url = incoming.getStringExtra(Intent.EXTRA_TEXT);
        // EXTRA_TEXT wins when both are present. With neither, null is passed and the browser
        // opens nothing.
        if (url == null && incoming.getData() != null) {
            url = incoming.getDataString();
        }
        intent.putExtra(Intent.EXTRA_TEXT, url);
        launchShare(intent);
    }
}
