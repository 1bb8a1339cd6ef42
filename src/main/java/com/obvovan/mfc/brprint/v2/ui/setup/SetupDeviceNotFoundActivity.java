package com.obvovan.mfc.brprint.v2.ui.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

/**
 * No device in setup mode was found: names the model being set up ("intent_key_device_name").
 * Search Again returns result code 100 (the caller scans again); back cancels.
 */
@AndroidLayout(R.layout.setup_device_not_found_activity)
public class SetupDeviceNotFoundActivity extends ActivityBase {
    /**
     * Distinct from RESULT_OK (-1) and RESULT_CANCELED (0), which back gives, so the caller can
     * tell a retry from a cancel.
     */
    public static final int RESULT_SEARCH_AGAIN = 100;

    @AndroidView(R.id.setup_device_not_found_name)
    private TextView deviceNameText;

    @AndroidView(R.id.setup_device_not_found_retry_button)
    private Button retryButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing name leaves the text empty.
        deviceNameText.setText(getIntent().getStringExtra("intent_key_device_name"));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data is sent back. The result code alone asks for a new search.
                setResult(RESULT_SEARCH_AGAIN);
                finish();
            }
        });
    }
}
