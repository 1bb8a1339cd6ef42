package com.obvovan.mfc.brprint.v2.ui.fax.tx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.print.SheetPickerFragment;

import java.util.UUID;

/**
 * Sheet selection of a spreadsheet to fax: hosts a SheetPickerFragment for the fax func
 * ("extra.uuid") and the file (the intent's data and type). The fragment converts the chosen
 * sheets and returns them as the result of this screen.
 */
public class FaxTxExcelSheetSelectActivity extends ActivityBase {

    /**
     * Re-creation restores the picker fragment from saved state, so adding it again here would
     * stack a second copy over the first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        UUID uuid = (UUID) intent.getSerializableExtra("extra.uuid");
        // Without the func id or the file there is nothing to pick from, so the screen reports the
        // error and closes at once.
        if (uuid == null || intent.getData() == null) {
            reportError("no uuid or data");
            finish();
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("extra.uuid", uuid);
        args.putBoolean("isFromFaxSendActivity", true);
        args.putString(SheetPickerFragment.EXTRA_TYPE, intent.getType());
        args.putParcelable(SheetPickerFragment.EXTRA_DATA, intent.getData());

        Fragment sheetFrag = new SheetPickerFragment();
        sheetFrag.setArguments(args);
        // Added straight into the content root, so the fragment fills the screen with no layout of
        // the activity's own.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, sheetFrag)
                .commit();
    }
}
