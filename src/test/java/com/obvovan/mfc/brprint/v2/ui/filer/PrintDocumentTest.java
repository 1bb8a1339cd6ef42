/*
 * Prints picked documents from the Filer under Robolectric, using PrintRun for the app, the
 * provider that serves the file, and the pages the printer adapter receives. pick goes from Top
 * through the print function and the Filer's second entry to the document picker, then waits for
 * the print preview. The spreadsheet test takes the same route but passes through the sheet
 * chooser first, and it needs the conversion service running.
 */
package com.obvovan.mfc.brprint.v2.ui.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.print.PrintPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.print.PrintRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** J4: Top, Print, File, a document from the system picker (a spreadsheet: then one of its sheets), Print: the device gets its pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintDocumentTest {

    @Test
    public void aTwoPageTextFileIsPrinted() throws Exception {
        StringBuilder text = new StringBuilder();
        // Ninety lines of text do not fit on one page, so the job must have two pages.
        for (int line = 1; line <= 90; line++) {
            text.append("Line ").append(line).append(" of the notes\n");
        }
        PrintRun run = new PrintRun();
        Activity preview = pick(run, PrintRun.file("notes.txt", text.toString().getBytes(StandardCharsets.UTF_8)));
        List<Bitmap> pages = run.print(preview);
        assertEquals(2, pages.size());
        // A full first page and a partly filled second page give more dark samples on page 0, and
        // still some on page 1.
        assertTrue("text on both pages", PrintRun.inked(pages.get(0)) > PrintRun.inked(pages.get(1)) && PrintRun.inked(pages.get(1)) > 0);
    }

    @Test
    public void theChosenSheetOfASpreadsheetIsPrinted() throws Exception {
        // Starts the conversion service once per JVM and points the cloud.address property at it.
        PrintRun.conversionService();
        PrintRun run = new PrintRun();
        // The zip holds one workbook entry listing two sheets, Costs and Sales, so the chooser
        // should show two rows.
        Uri book = PrintRun.office("book.xlsx", "xl/workbook.xml",
                "<workbook><sheets><sheet name=\"Costs\" sheetId=\"1\"/><sheet name=\"Sales\" sheetId=\"2\"/></sheets></workbook>");
        Activity filer = run.open(run.top(), R.id.print_func_button, FilerMainActivity.class);
        Thread.sleep(300);
        ListView list = filer.findViewById(R.id.type_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent picker = shadowOf(filer).getNextStartedActivityForResult().intent;
        Thread.sleep(300);
        shadowOf(filer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(book));
        Activity sheets = run.host.runUntil(com.obvovan.mfc.brprint.v2.ui.print.ExcelSheetSelectActivity.class.getName(), 10000);
        ListView names = null;
        // Polls by wall clock for up to 20 s in 200 ms steps; the loop ends at the deadline
        // whether or not both rows appeared.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; run.host.runUntil(null, 200)) {
            names = sheets.findViewById(R.id.list);
            if (names != null && names.getChildCount() == 2) break;
        }
        Thread.sleep(300);
        // Row 1 is the second sheet listed, Sales.
        names.performItemClick(names.getChildAt(1), 1, 1);
        Activity preview = run.host.runUntil(PrintPreviewActivity.class.getName(), 10000);
        List<Bitmap> pages = run.print(preview);
        assertEquals("the one sheet chosen of two", 1, pages.size());
        assertTrue(PrintRun.inked(pages.get(0)) > 0);
    }

    /**
     * Shared by tests of this package: chooses the Filer's second entry, answers the picker with
     * the document, and returns the preview activity.
     */
    static Activity pick(PrintRun run, Uri document) throws Exception {
        Activity filer = run.open(run.top(), R.id.print_func_button, FilerMainActivity.class);
        Thread.sleep(300);
        ListView list = filer.findViewById(R.id.type_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent picker = shadowOf(filer).getNextStartedActivityForResult().intent;
        // The Filer must ask the system picker with ACTION_OPEN_DOCUMENT.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Thread.sleep(300);
        shadowOf(filer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        return run.host.runUntil(PrintPreviewActivity.class.getName(), 10000);
    }
}
