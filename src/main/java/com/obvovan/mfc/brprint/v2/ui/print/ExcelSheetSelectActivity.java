/*
 * Opens the sheet picker for a spreadsheet handed to the print flow. It reads a print-function
 * UUID from a nested "passData" bundle or straight from the extras, falling back to
 * PrintFunc.UUID_SELF, and looks it up in the app's function list. Only for a PrintFunc and an
 * Excel MIME type does it add a SheetPickerFragment over the content view. That fragment gets the
 * UUID, type, data URI, share flag and service id as arguments. Any failed check reports an error,
 * and the activity finishes.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import validation.Checks;

import java.util.UUID;

public class ExcelSheetSelectActivity extends ActivityBase {

    private android.support.v4.app.FragmentManager fragmentManager;
    private UUID uuid;

    private boolean handleIntent(Intent intent, Bundle savedInstanceState) {
        fragmentManager = super.getSupportFragmentManager();

        TheApp app = super.getApplicationContext();

        Bundle data = intent.getBundleExtra("passData");
        // A "passData" bundle, when present, takes priority even if it lacks the UUID; only
        // without it is the top-level extra read.
        this.uuid = data == null ? (UUID) intent.getSerializableExtra("extra.uuid") : (UUID) data.getSerializable("extra.uuid");

        boolean fromShare = intent.getBooleanExtra(PrintPreviewActivity.EXTRA_FROM_SHARE, false);

        if (uuid == null) {
            uuid = PrintFunc.UUID_SELF;
        }

        if (uuid == null) {
            reportError("no uuid");
            return false;
        }

        FuncBase func = app.getFuncList().get(uuid);
        // The instanceof test also fails when the UUID has no entry in the function list, since
        // null is not an instance of anything.
        if (!(func instanceof PrintFunc)) {
            reportError("not fax tx func");
            return false;
        }

        // On recreation the checks still run, but the fragment added earlier is not added a second
        // time.
        if (savedInstanceState != null) {
            return true;
        }

        // A missing MIME type is treated as "image/jpeg", so the Excel check below always sees a
        // non-null value.
        String type = intent.getType() != null ? intent.getType() : "image/jpeg";
        Uri target = intent.getData();
        if (MimeTypes.EXCEL_MIME_TYPES.contains(type)) {
            Bundle args = new Bundle();
            args.putSerializable("extra.uuid", uuid);
            args.putString(SheetPickerFragment.EXTRA_TYPE, type);
            args.putParcelable(SheetPickerFragment.EXTRA_DATA, target);
            args.putBoolean(PrintPreviewActivity.EXTRA_FROM_SHARE, fromShare);
            // A missing service id is passed on as -1.
            args.putInt(PrintPreviewActivity.EXTRA_SERVICE_ID, intent.getIntExtra(PrintPreviewActivity.EXTRA_SERVICE_ID, -1));

            Fragment sheetFrag = new SheetPickerFragment();
            sheetFrag.setArguments(args);
            Checks.requireNonNull(fragmentManager).beginTransaction()
                    .add(android.R.id.content, sheetFrag)
                    .commit();
        } else {
            reportError("not excel");
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!TheApp.getInstance().isReady()) {
            finish();
            return;
        }

        // Phones are held in portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        if (intent == null) {
            reportError("no intent");
            return;
        }
        if (!handleIntent(intent, savedInstanceState)) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.startTopActivity(this, false);
    }
}
