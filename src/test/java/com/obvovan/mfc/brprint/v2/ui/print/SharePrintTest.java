package com.obvovan.mfc.brprint.v2.ui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J5: files another app shares or opens with this one are printed on the demo device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePrintTest {

    @Test
    public void twoSharedImagesArePrinted() throws Exception {
        PrintRun run = new PrintRun();
        run.mountStorage();
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
                PrintRun.photo("one.jpg", 300, 400, Color.RED, Color.BLUE),
                PrintRun.photo("two.jpg", 300, 400, Color.GREEN, Color.BLUE))));
        run.host.deliver(share);
        Activity preview = run.host.runUntil(PrintPreviewActivity.class.getName(), 20000);
        assertEquals(PrintPreviewActivity.class, preview.getClass());
        List<Bitmap> pages = run.print(preview);
        assertEquals(2, pages.size());
        assertEquals("red", PrintRun.colourAt(pages.get(0), 0.25, 0.5));
        assertEquals("green", PrintRun.colourAt(pages.get(1), 0.25, 0.5));
    }

    @Test
    public void anOpenedWordDocumentIsConvertedAndPrinted() throws Exception {
        PrintRun.conversionService();
        PrintRun run = new PrintRun();
        run.mountStorage();
        Uri document = PrintRun.office("letter.docx", "word/document.xml",
                "<w:document><w:body><w:p>Dear reader</w:p><w:p><w:r><w:br w:type=\"page\"/></w:r>Yours</w:p></w:body></w:document>");
        run.host.deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(document,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
        Activity preview = run.host.runUntil(PrintPreviewActivity.class.getName(), 20000);
        assertEquals(PrintPreviewActivity.class, preview.getClass());
        List<Bitmap> pages = run.print(preview);
        assertEquals("its two pages", 2, pages.size());
        assertTrue(PrintRun.inked(pages.get(1)) > 0);
    }
}
