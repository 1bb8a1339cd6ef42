/*
 * Shows the about screen with the app's version name appended to the version label, locking
 * portrait orientation unless the landOrientation resource is true.
 */
package com.obvovan.mfc.brprint.v2.ui.top;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.generic.MaskedActivity;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;

@AndroidLayout(R.layout.top_about_activity)
public class AboutActivity extends MaskedActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isLandscape = getResources().getBoolean(R.bool.landOrientation);
        if (!isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        PackageManager pm = getPackageManager();
        String appVersion = "";
        try {
            // Reads this package's own version name; if the lookup fails, the label ends with the
            // separating space and nothing after it.
            appVersion = pm.getPackageInfo("com.obvovan.mfc.brprint", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version name stays empty
        }

        ((TextView) findViewById(R.id.about_app_version))
                .setText(getString(R.string.app_version) + " " + appVersion);
    }

}
