/*
 * Lets the user choose between two modes, ISO and USAGE, shown as a pair of radio buttons, and
 * stores the choice in private SharedPreferences. onCreate finishes if the app is not ready;
 * otherwise it routes clicks on both rows and a support link to this activity's onClick. It then
 * restores the saved mode, falling back to ISO for a missing or unknown value. The support link
 * opens a browser at a URL built from the default device's name and the current locale.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import static validation.Checks.requireNonNull;

import R.LocaleUtil;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.util.Locale;

@AndroidLayout(R.layout.sw2_activity_simplecartridgeedit)
public class SimpleCartridgePageSettingActivity extends ActivityBase implements View.OnClickListener {
    /**
     * Public, so code outside this class can reach the same preference file and key; the key is
     * the file name with .mode appended.
     */
    public static final String PREFS_NAME =
            SimpleCartridgePageSettingActivity.class.getSimpleName() + ".pagesetting";
    public static final String MODE_KEY = PREFS_NAME + ".mode";

    @AndroidView(R.id.box_printpage_iso_title)
    private View isoButton;

    @AndroidView(R.id.box_printpage_iso_title_radio)
    private RadioButton isoRadio;

    @AndroidView(R.id.box_printpage_usage_title)
    private View usageButton;

    @AndroidView(R.id.box_printpage_usage_title_radio)
    private RadioButton usageRadio;

    @AndroidView(R.id.link_support)
    private TextView supportLink;

    private String loadMode() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Returns ISO when no mode has been saved yet.
        return prefs.getString(MODE_KEY, "ISO");
    }

    private String buildSupportUrl() {
        DeviceBase device = TheApp.getInstance().getDeviceList().getDefault();
        // Strips the leading name prefix and encodes spaces for the query string, so a name of
        // Vendor Model X becomes Model%20X.
        String name = device.getFriendlyName().replace("Vendor ", "").replace(" ", "%20");
        Locale locale = Locale.getDefault();
        // Country and language come from the default locale at the moment of the click.
        return String.format("http://update.vendor.example/device/redirect.aspx?redirecttype=6&country=%s&lang=%s&device=%s&alias=ckfo", new Object[]{locale.getCountry(), LocaleUtil.getLanguageCode(locale), name});
    }

    private void selectIso() {
        requireNonNull(isoRadio).setChecked(true);
        requireNonNull(usageRadio).setChecked(false);
        // Each selection updates both radios and writes the mode, so restoring the mode in
        // onCreate also rewrites the stored value.
        saveMode("ISO");
    }

    private void selectUsage() {
        requireNonNull(isoRadio).setChecked(false);
        requireNonNull(usageRadio).setChecked(true);
        saveMode("USAGE");
    }

    private void saveMode(String mode) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MODE_KEY, mode);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }

    private void openSupportUrl() {
        // Any exception, such as ActivityNotFoundException when no browser handles the intent, is
        // swallowed so a tap cannot crash the screen.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildSupportUrl()));
            startActivity(intent);
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity because all three share this one listener.
        if (v == this.isoButton) {
            selectIso();
        } else if (v == this.usageButton) {
            selectUsage();
        } else if (v == this.supportLink) {
            openSupportUrl();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes before any view is wired up when the app reports it is not ready.
        if (!TheApp.getInstance().isReady()) {
            finish();
            return;
        }

        if (!getResources().getBoolean(R.bool.sw2_supports_narrow_screens)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        requireNonNull(isoButton).setOnClickListener(this);
        requireNonNull(usageButton).setOnClickListener(this);
        requireNonNull(supportLink).setOnClickListener(this);

        // Any stored value other than USAGE, including the ISO default, selects ISO.
        if ("USAGE".equals(loadMode())) {
            selectUsage();
        } else {
            selectIso();
        }
    }
}
