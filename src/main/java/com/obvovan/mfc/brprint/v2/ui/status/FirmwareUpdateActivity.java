/*
 * Shows one device's firmware state, choosing between an up-to-date notice and update instructions
 * from the extras of the launching intent, which onCreate reads before binding the views. When an
 * update is available, two link views open a browser. One goes to an admin page on the device
 * itself, built from the address passed in the intent. The other goes to a support page chosen by
 * app language and country. Tapping the admin link also logs the current and new firmware
 * versions, which are read again from the intent's serializable extras and turned into text.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import R.LocaleUtil;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.firmupdate.FirmVersionInfo;
import com.obvovan.mfc.firmupdate.NewVersionInfo;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@AndroidLayout(R.layout.activity_firmwareupdate)
public class FirmwareUpdateActivity extends ActivityBase {

    /**
     * Host placed in the admin page URL. onCreate replaces it with the intent extra, so it becomes
     * null when an intent exists without that extra.
     */
    private String deviceAddress = "";
    /**
     * True only when an intent exists and its has-update flag is explicitly false.
     */
    private boolean upToDate = false;

    @AndroidView(R.id.textUpToDate)
    private TextView upToDateText;
    @AndroidView(R.id.layoutUpdate)
    private LinearLayout updateLayout;
    @AndroidView(R.id.scrollView)
    private ScrollView scrollView;
    @AndroidView(R.id.adminLink)
    private TextView adminLinkView;
    @AndroidView(R.id.supportLink)
    private TextView supportLinkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep the orientation the system chooses.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setTitle(getResources().getString(R.string.firmwareupdate_title));

        final Intent arg = getIntent();
        if (arg != null) {
            this.deviceAddress = arg.getStringExtra("status_inetaddress");
            // The flag is negated with a default of true, so a missing flag counts as an update
            // being available and shows the instructions.
            this.upToDate = !arg.getBooleanExtra("status_firmver_has_update", true);
        }

        // Must run after the intent is read, because bindViews branches on upToDate.
        bindViews();
    }

    /**
     * Uses the Japanese template when the app language is "ja" and the global one otherwise, then
     * fills its single %s with a language code. A null language gives "en", Chinese in Taiwan
     * gives "zh-t", and any other language is used as-is. For example, "zh" with "TW" gives the
     * global template with "zh-t", while "zh" with "CN" gives "zh".
     */
    private String getSupportUrl() {
        String template;
        final String language = LocaleUtil.getLanguage(this);
        final String country = getResources().getConfiguration().locale.getCountry();

        if (language != null && language.equals("ja")) {
            template = "https://support.vendor-jp.example/j/d/b7fe/w/%s/"; // Japanese
        } else {
            template = "https://support.vendor.example/g/d/a7fe/w/%s/";
        }

        String lang = "en";
        if (language == null) {
            lang = "en"; // default English
        } else if (language.equals("zh") && country != null && (country.equals("TW"))) {
            lang = "zh-t";  // special case
        } else {
            lang = language;
        }

        return String.format(template, lang);
    }

    private String getAdminUrl() {
        // Plain http to the device's own address; with an empty address the host part of the URL
        // is empty.
        return String.format("http://%s/admin/firmwareupdate.html", this.deviceAddress);
    }

    private void bindViews() {
        // In the up-to-date case both update views are hidden and no click listeners are attached,
        // so the links do nothing.
        if (this.upToDate) {
            upToDateText.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
        } else {
            upToDateText.setVisibility(View.GONE);
            updateLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);

            adminLinkView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     Uri uri = Uri.parse(getAdminUrl());
                     Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                     startActivity(intent);
                     // The log is sent after the browser intent is started, so it is sent even
                     // though the page loads separately.
                     sendFirmUpdateLog();
                 }
            });

            supportLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(getSupportUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds one "FIRMID=<id>, FIRMVER=<version>" line per entry, each ending in a newline. The
     * order follows the Hashtable key enumeration, which is not sorted, and an empty table yields
     * an empty string.
     */
    private String formatFirmVersions(Hashtable<String, String> firmVersions) {
        StringBuilder sb = new StringBuilder();
        for (Enumeration<String> e = firmVersions.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();
            String val = firmVersions.get(key);
            sb.append("FIRMID=").append(key).append(", ").append("FIRMVER=").append(val).append("\n");
        }
        return sb.toString();
    }

    /**
     * Reads the launching intent again rather than any stored fields. A missing version extra
     * leaves its string empty, and nothing is logged when there is no intent. The current versions
     * are passed first, then the new ones.
     */
    private void sendFirmUpdateLog() {
        String newVerStr = "";
        String nowVerStr = "";
        String deviceName = "";

        final Intent intent = getIntent();
        if (intent != null) {
            Serializable parcel = intent.getSerializableExtra("status_new_version");
            if (parcel != null) {
                NewVersionInfo newVerInfo = (NewVersionInfo) parcel;
                newVerStr = formatFirmVersions(newVerInfo.getFirmVersions());
            }

            parcel = intent.getSerializableExtra("status_firm_version");
            if (parcel != null) {
                FirmVersionInfo firmVer = (FirmVersionInfo) parcel;
                nowVerStr = formatFirmVersions(firmVer.getFirmVersions());
            }

            deviceName = intent.getStringExtra("status_device_name");

            BfirstLogUtils.sendLogFirmUpdateInfo(nowVerStr, newVerStr);
        }
    }
}
