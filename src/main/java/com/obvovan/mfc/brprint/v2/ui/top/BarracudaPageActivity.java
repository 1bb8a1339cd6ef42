/*
 * Picks one of two message strings from the boolean extra; a missing extra counts as false and
 * gives the plain notice.
 */
package com.obvovan.mfc.brprint.v2.ui.top;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.generic.MaskedActivity;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

/**
 * The notice page shown once from the home screen; "appVersionUpdate" tells it that the app was
 * updated, which selects the text. OK closes it.
 */
@AndroidLayout(R.layout.barracuda_page_activity)
public class BarracudaPageActivity extends MaskedActivity {

    @AndroidView(R.id.barracuda_page_message)
    private TextView messageText;

    @AndroidView(R.id.barracuda_page_ok_button)
    private Button okButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean appVersionUpdate = getIntent().getBooleanExtra("appVersionUpdate", false);
        messageText.setText(getString(appVersionUpdate ? R.string.barracuda_page_app_updated : R.string.barracuda_page_notice));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK sets RESULT_OK; leaving with Back finishes with the default
                // RESULT_CANCELED, so the caller can tell the two apart.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
