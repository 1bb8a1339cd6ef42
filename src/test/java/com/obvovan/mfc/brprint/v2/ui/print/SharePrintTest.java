/*
 * Robolectric tests that hand the app intents as another app would: a two-image share, a Word
 * document opened with a view intent, and a Word attachment that a mail app serves through a
 * content provider. Each test builds its own PrintRun and mounts storage before making files. The
 * Word cases call PrintRun.conversionService() first. Every test waits up to 20 s for
 * PrintPreviewActivity, prints it through PrintRun.print and checks the returned page bitmaps by
 * sampled colour or by ink.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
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
        // The two photos differ in their first colour, red and green, so the pages show whether
        // the shared order is kept.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
                PrintRun.photo("one.jpg", 300, 400, Color.RED, Color.BLUE),
                PrintRun.photo("two.jpg", 300, 400, Color.GREEN, Color.BLUE))));
        // The intent goes straight to the app through the host, as if a share sheet had picked it.
        run.host.deliver(share);
        Activity preview = run.host.runUntil(PrintPreviewActivity.class.getName(), 20000);
        assertEquals(PrintPreviewActivity.class, preview.getClass());
        List<Bitmap> pages = run.print(preview);
        assertEquals(2, pages.size());
        // Samples a quarter of the way across and half way down each page. Page 0 must read red
        // and page 1 green, so the pages keep the order of EXTRA_STREAM.
        assertEquals("red", PrintRun.colourAt(pages.get(0), 0.25, 0.5));
        assertEquals("green", PrintRun.colourAt(pages.get(1), 0.25, 0.5));
    }

    @Test
    public void anOpenedWordDocumentIsConvertedAndPrinted() throws Exception {
        PrintRun.conversionService();
        PrintRun run = new PrintRun();
        run.mountStorage();
        // The body has two paragraphs, and the second opens with a run holding a page break, so
        // the converted document should come out as two pages.
        Uri document = PrintRun.office("letter.docx", "word/document.xml",
                "<w:document><w:body><w:p>Dear reader</w:p><w:p><w:r><w:br w:type=\"page\"/></w:r>Yours</w:p></w:body></w:document>");
        run.host.deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(document,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
        Activity preview = run.host.runUntil(PrintPreviewActivity.class.getName(), 20000);
        assertEquals(PrintPreviewActivity.class, preview.getClass());
        List<Bitmap> pages = run.print(preview);
        assertEquals("its two pages", 2, pages.size());
        // The second page must carry ink, so the text after the break, "Yours", was printed and
        // the page is not blank.
        assertTrue(PrintRun.inked(pages.get(1)) > 0);
    }

    /** A mail app's attachment: its address has no file name, its provider tells the type. */
    public static final class Mail extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "application/vnd.openxmlformats-officedocument.wordprocessingml.document"; }
        /**
         * Every uri opens the same letter.docx in PrintRun.Picked.dir(), read only, so the test
         * must write that file before the share is delivered.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(PrintRun.Picked.dir(), "letter.docx"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Query answers null, so the attachment offers no name or size columns. Only the
         * provider's type says it is a Word document.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aWordAttachmentSharedByAMailAppIsPrinted() throws Exception {
        PrintRun.conversionService();
        PrintRun run = new PrintRun();
        run.mountStorage();
        // The returned uri is not needed here, because the provider opens the file by name.
        PrintRun.office("letter.docx", "word/document.xml", "<w:document><w:body><w:p>Dear reader</w:p></w:body></w:document>");
        Robolectric.setupContentProvider(Mail.class, "mail");
        // The intent's own type is message/rfc822, so the Word type can come only from the
        // provider's getType.
        run.host.deliver(new Intent(Intent.ACTION_SEND).setType("message/rfc822")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://mail/attachment/7")));
        Activity preview = run.host.runUntil(PrintPreviewActivity.class.getName(), 20000);
        assertEquals(PrintPreviewActivity.class, preview.getClass());
        assertTrue(PrintRun.inked(run.print(preview).get(0)) > 0);
    }
}
