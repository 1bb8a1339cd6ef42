/*
 * Drives the settings screen from a photo's print preview: the preview's connect button opens
 * SettingActivity, whose first list row picks the paper size and second row edits the copy count.
 * Going back saves the choices into settings/func.json. The test then reads that file and the
 * ticket of the next print job from PrintRun's printer. A copy count of 0 is shown and sent as 1.
 * The helpers must run in order: previewOfAPhoto, then openSettings, then enterCopies.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.filer.FilerMainActivity;
import com.obvovan.mfc.brprint.v2.ui.print.PrintPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.print.PrintRun;
import com.obvovan.mfc.gcp.descriptor.CJT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J16: print settings changed on the settings screen are saved in func.json and go with the next print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintSettingsTest {

    @Test
    public void changedSettingsAreSavedAndPrinted() throws Exception {
        PrintRun run = new PrintRun();
        Activity preview = previewOfAPhoto(run);
        Activity settings = openSettings(run, preview);
        ListView prefs = settings.findViewById(R.id.fragment_general_prefs);
        enterCopies(run, prefs, "2");
        // Row 0 of the general preferences opens the paper size list.
        prefs.performItemClick(prefs.getChildAt(0), 0, 0);
        run.host.idle();
        ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the size list must read "Letter" before it is chosen, so the width check
        // below has a known size.
        assertEquals("Letter", ((TextView) sizes.getChildAt(1)).getText().toString());
        sizes.performItemClick(sizes.getChildAt(1), 1, 1);
        run.host.idle();
        Thread.sleep(300);
        // Leaving the settings screen with back is what returns to the preview; the saved file is
        // read only after that.
        settings.onBackPressed();
        assertEquals(PrintPreviewActivity.class, run.host.runUntil(PrintPreviewActivity.class.getName(), 10000).getClass());

        String saved = new String(Files.readAllBytes(new File(run.app.getFilesDir(), "settings/func.json").toPath()), StandardCharsets.UTF_8);
        // func.json holds a JSON array, and the print section sits in its first element under
        // INSTANCE, then CloudJobTicket, then print.
        JsonObject print = JsonParser.parseString(saved).getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonObject("INSTANCE").getAsJsonObject("CloudJobTicket").getAsJsonObject("print");
        assertEquals(2, print.getAsJsonObject("copies").get("copies").getAsInt());
        // Letter is 8.5 in wide, and 8.5 × 25400 microns per inch = 215900.
        assertEquals(215900, print.getAsJsonObject("media_size").get("width_microns").getAsInt());

        run.print(preview);
        // The ticket of the first job the printer received must carry the same copies and width as
        // the saved file.
        CJT.PrintTicketSection ticket = run.printer.jobs.get(0).cloudJobTicket.getPrint();
        assertEquals(2, ticket.getCopies().getCopies());
        assertEquals(215900, ticket.getMediaSize().getWidthMicrons());
    }

    @Test
    public void noCopiesIsTakenAsOneCopy() throws Exception {
        PrintRun run = new PrintRun();
        Activity preview = previewOfAPhoto(run);
        Activity settings = openSettings(run, preview);
        ListView prefs = settings.findViewById(R.id.fragment_general_prefs);
        enterCopies(run, prefs, "0");
        // Right after entering 0, the copies row's summary already reads "1".
        assertEquals("1", ((TextView) prefs.getChildAt(1).findViewById(android.R.id.summary)).getText().toString());
        Thread.sleep(300);
        settings.onBackPressed();
        run.host.runUntil(PrintPreviewActivity.class.getName(), 10000);
        run.print(preview);
        assertEquals(1, run.printer.jobs.get(0).cloudJobTicket.getPrint().getCopies().getCopies());
    }

    private static Activity previewOfAPhoto(PrintRun run) throws Exception {
        Uri photo = PrintRun.photo("photo.jpg", 300, 400, Color.RED, Color.BLUE);
        // Opens the file list from Top's print button; row 0 of its type list starts an external
        // picker for a result.
        Activity filer = run.open(run.top(), R.id.print_func_button, FilerMainActivity.class);
        Thread.sleep(300);
        ListView list = filer.findViewById(R.id.type_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The picker's intent is needed so receiveResult can be matched to the request the filer
        // made.
        Intent picker = shadowOf(filer).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        // The photo comes back as ClipData with an empty label, the form of a multi-select picker
        // result.
        result.setClipData(ClipData.newRawUri("", photo));
        Thread.sleep(300);
        shadowOf(filer).receiveResult(picker, Activity.RESULT_OK, result);
        return run.host.runUntil(PrintPreviewActivity.class.getName(), 10000);
    }

    private static Activity openSettings(PrintRun run, Activity preview) throws Exception {
        Thread.sleep(1100);
        // Waits up to 20 s for the preview's connect button to become enabled, then clicks it to
        // reach SettingActivity.
        run.waitEnabled(preview, R.id.preview_connect_button, 20000).performClick();
        Activity settings = run.host.runUntil(SettingActivity.class.getName(), 10000);
        assertEquals(SettingActivity.class, settings.getClass());
        return settings;
    }

    /**
     * Row 1 is the copy count. Its dialog's EditText takes the text, and android.R.id.button1 is
     * the dialog's positive button, which commits it.
     */
    private static void enterCopies(PrintRun run, ListView prefs, String copies) {
        prefs.performItemClick(prefs.getChildAt(1), 1, 1);
        run.host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(copies);
        dialog.findViewById(android.R.id.button1).performClick();
        run.host.idle();
    }
}
