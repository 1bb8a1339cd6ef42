package com.obvovan.mfc.brprint.v2.ui.print;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** J6: a companion app's print link, with its two files and two copies, is printed on the demo device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginPrintTest {

    @Test
    public void pluginFilesArePrintedTwice() throws Exception {
        PrintRun run = new PrintRun();
        run.mountStorage();
        // Each photo's left half is green or red and its right half blue, so the left-half sample
        // tells the files apart.
        PrintRun.photo("label1.jpg", 300, 400, Color.GREEN, Color.BLUE);
        PrintRun.photo("label2.jpg", 300, 400, Color.RED, Color.BLUE);
        // The query names two files and asks for two copies; run.host.deliver hands the intent to
        // the app as a view request.
        run.host.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "ipsplugin://print/content/picked/files/?src=ipsplugin.app0&files=2&file1=label1.jpg&file2=label2.jpg&copies=2&type=plain")));
        Activity preview = run.host.runUntil(PrintPreviewActivity.class.getName(), 20000);
        assertEquals(PrintPreviewActivity.class, preview.getClass());
        List<Bitmap> pages = run.print(preview);
        assertEquals(2, pages.size());
        // colourAt samples a quarter across and halfway down, and calls it green only when the
        // green channel is above 180 while red and blue are below 80.
        assertEquals("green", PrintRun.colourAt(pages.get(0), 0.25, 0.5));
        assertEquals("red", PrintRun.colourAt(pages.get(1), 0.25, 0.5));
        // Copies appear once in the ticket rather than as repeated pages, which is why two pages
        // were received, not four.
        assertEquals(2, run.printer.jobs.get(0).cloudJobTicket.getPrint().getCopies().getCopies());
    }
}
