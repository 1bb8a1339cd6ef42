/*
 * Shows the licence agreement and keeps the user on it until they accept or decline. The accept
 * button is enabled only once the scroll view reports that scrolling has ended. Accepting stores
 * the analytics choice from the checkbox, marks the EULA accepted and finishes, while declining
 * acts as Back. Below API 34, storage permission is requested at creation, and a denial shows a
 * dialog whose click finishes the activity. If the EULA was already accepted, onResume closes the
 * screen at once.
 */
package com.obvovan.mfc.brprint.v2.ui.top;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.ObservableScrollView;
import com.obvovan.mfc.brprint.v2.ui.base.FragmentActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;
import validation.Checks;

@AndroidLayout(R.layout.top_eula_activity)
public class EulaActivity extends FragmentActivityBase implements AlertDialogFragment.ItemClickListener {

    private static final String TAG = "" + EulaActivity.class.getSimpleName();

    @AndroidView(R.id.eula_activity_accept_btn)
    private Button acceptButton;
    @AndroidView(R.id.eula_activity_decline_btn)
    private Button declineButton;
    @AndroidView(R.id.eula_activity_scroll_view)
    private ObservableScrollView scrollView;

    /**
     * Found in setContentView rather than autowired; if the layout lacks it, accepting leaves the
     * analytics setting unchanged.
     */
    private CheckBox acceptCheckBox;

    private TheApp app = null;

    private void setupViews() {
        scrollView = (ObservableScrollView) findViewById(R.id.eula_activity_scroll_view);
        Checks.<ObservableScrollView>requireNonNull(scrollView).setOnScrollEndedListener(new ObservableScrollView.OnScrollEndedListener() {
            @Override
            public void onScrollStarted(ObservableScrollView view, int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onScrollEnded(ObservableScrollView view, int l, int t, int oldl, int oldt) {
                // Enabled on the first scroll end and never disabled again.
                Checks.<Button>requireNonNull(acceptButton).setEnabled(true);
            }
        });
        // Starts disabled so the terms must be scrolled to the end before they can be accepted.
        Checks.<Button>requireNonNull(acceptButton).setEnabled(false);
        Checks.<Button>requireNonNull(acceptButton).setText(R.string.btn_accept);
        Checks.<Button>requireNonNull(acceptButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Analytics is set only when both app and checkbox exist, while acceptance itself
                // requires app.
                if (app != null) {
                    if (acceptCheckBox != null) {
                        app.setAnalyticsEnabled(acceptCheckBox.isChecked());
                    }
                }
                Checks.<TheApp>requireNonNull(app).setEulaAccepted(true);
                closeEula();
            }
        });
        Checks.<Button>requireNonNull(declineButton).setText(R.string.btn_decline);
        Checks.<Button>requireNonNull(declineButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        String licenseStr = getString(R.string.txt_open_source_license);
        TextView licenseTextView = (TextView) findViewById(R.id.eula_activity_open_source_license);
        // Wrapped in a u tag and parsed as HTML so the text shows underlined.
        licenseTextView.setText(Html.fromHtml("<u>" + licenseStr + "</u>"));

        String text1 = getString(R.string.txt_send_diagnostic_data_to_brother);
        String link1 = getString(R.string.txt_this_blog);
        String link2 = getString(R.string.txt_diagnostic_data);
        // text1 is a format string that takes the two link texts and then the app name, in that
        // order.
        String text = String.format(text1, link1, link2, getString(R.string.app_name));
        TextView txtSexSendDiagsticData = (TextView) findViewById(R.id.txt_send_diagnostic_data_to_brother);
        txtSexSendDiagsticData.setText(text);
        String btn2txt = getString(R.string.btn_diagnostic_data);
        TextView detailDiagsticData = (TextView) findViewById(R.id.btn_diagnostic_data);
        detailDiagsticData.setText(Html.fromHtml("<u>" + btn2txt + "</u>"));
    }

    private void closeEula() {
        finish();
    }

    public void onClickLicense(View view) {
        Intent intent = new Intent(this, LicenseActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        boolean isLandscape = getResources().getBoolean(R.bool.landOrientation);
        if (!isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        app = (TheApp) super.getApplication();

        // Goes through the overridden setContentView, which autowires the buttons and scroll view
        // that setupViews needs, so this call must come first.
        setContentView(AndroidAutowire.getLayoutResourceByAnnotation(this, this, EulaActivity.class));

        setupViews();

        // 2003 is the request code handled in onRequestPermissionsResult; 23 is passed through to
        // PermissionHelper.
        if (PermissionHelper.permissionsEnabled && Build.VERSION.SDK_INT < 34) {
            PermissionHelper.checkAndRequestPermissions(this, PermissionHelper.storagePermissions(), 23, 2003);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2003:
                // A cancelled request delivers an empty array and is treated as a cancellation.
                if (grantResults.length == 0) {
                    break;
                }
                // Only the first result is checked; a denial shows the no-storage dialog under a
                // tag that onItemClick2 recognises before finishing.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialogFragment alertDialogFragment = DialogFactory.createNoStorageDialog(this);
                    alertDialogFragment.show(getSupportFragmentManager(), "dialog_permission_no_storage");
                } else {
                    TheApp.getInstance().initDirs();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes immediately when the EULA was accepted earlier, so an accepted user does not stay
        // on this screen.
        if (TheApp.getInstance().isEulaAccepted()) {
            closeEula();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        acceptCheckBox = (CheckBox) findViewById(R.id.eula_activity_accept_checkbox);
        if (acceptCheckBox != null) {
            // The analytics checkbox starts ticked except under a Canadian locale, where it starts
            // unticked.
            boolean isCanada = SettingUtility.isCanadaLocale(this);
            acceptCheckBox.setChecked(!isCanada);
        }
        // Autowiring runs after the layout is in place so the annotated fields resolve to its
        // views.
        AndroidAutowire.autowire(this, EulaActivity.class);
    }

    @Override
    public void onItemClick2(AlertDialogFragment dialog, int which) {
        if ("dialog_permission_no_storage".equals(dialog.getTag())) {
            finish();
        }
    }
}
