/*
 * Covers photo printing from end to end, plus two pieces beneath it. The first test uses PrintRun
 * to reach the file screen and answers the system photo picker with two images of different
 * shapes. It then reads colours at fixed points of the rendered pages to check rotation and page
 * order. The second test drives PrintDataBlock.writeTo, with a socket that only collects bytes,
 * for a page whose data file does not exist. The third checks that PaperViewParam.convertFrom
 * scales a layout to a new dpi without changing its source.
 */
package com.obvovan.mfc.brprint.v2.ui.filer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.print.PrintPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.print.PrintRun;
import com.obvovan.mfc.edittor.edit.paper.EdittorPaperSize;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.obvovan.mfc.edittor.edit.paper.RectFF;
import com.obvovan.sdk.common.socket.ISocket;
import com.obvovan.sdk.print.pdl.PrintDataBlockPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

/** J3: Top, Print, Photo, two photos from the system picker, Print: the device gets their pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintPhotosTest {

    @Test
    public void twoPickedPhotosArePrinted() throws Exception {
        PrintRun run = new PrintRun();
        // A landscape image and a portrait one, each in two colours, so placement can be read from
        // the colour at fixed points.
        Uri wide = PrintRun.photo("wide.jpg", 800, 200, Color.RED, Color.BLUE);
        Uri tall = PrintRun.photo("tall.jpg", 300, 400, Color.GREEN, Color.BLUE);
        Activity top = run.top();
        Activity filer = run.open(top, R.id.print_func_button, FilerMainActivity.class);
        assertEquals(FilerMainActivity.class, filer.getClass());
        Thread.sleep(300);
        ListView list = filer.findViewById(R.id.type_list);
        // The first entry of the type list must open the system photo picker, which the next
        // assertions check.
        list.performItemClick(list.getChildAt(0), 0, 0);

        // Robolectric keeps the intent started for a result; the same intent is handed back to
        // receiveResult so the result matches the request.
        Intent picker = shadowOf(filer).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
        // Two picks come back as one ClipData with an item per image, wide first and tall second;
        // the page order checked below follows that order.
        ClipData picked = ClipData.newRawUri("", wide);
        picked.addItem(new ClipData.Item(tall));
        Intent result = new Intent();
        result.setClipData(picked);
        Thread.sleep(300);
        shadowOf(filer).receiveResult(picker, Activity.RESULT_OK, result);

        Activity preview = run.host.runUntil(PrintPreviewActivity.class.getName(), 10000);
        assertEquals(PrintPreviewActivity.class, preview.getClass());
        List<Bitmap> pages = run.print(preview);
        assertEquals(2, pages.size());
        // The wide photo is turned onto the portrait page, not stretched: its left half on top.
        assertEquals("red", PrintRun.colourAt(pages.get(0), 0.5, 0.25));
        assertEquals("blue", PrintRun.colourAt(pages.get(0), 0.5, 0.75));
        // The tall photo keeps its orientation: green at a quarter of the width and blue at three
        // quarters.
        assertEquals("green", PrintRun.colourAt(pages.get(1), 0.25, 0.5));
        assertEquals("blue", PrintRun.colourAt(pages.get(1), 0.75, 0.5));
    }

    /** A page whose data file is gone is not sent as its header and footer alone: sending it fails. */
    @Test
    public void aPageWithoutItsDataFileFailsToSend() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // Collects every written byte; reads return -1, an immediate end of stream.
        ISocket socket = new ISocket() {
            public void open() {}
            public void close() {}
            public void write(byte[] data, int offset, int length) { sent.write(data, offset, length); }
            public int read(byte[] buffer, int offset, int length) { return -1; }
            public void setSoTimeout(int timeoutMs) {}
        };
        // One-byte header and footer, and a data file path under target that does not exist.
        PrintDataBlockPage page = new PrintDataBlockPage(new byte[]{1}, new byte[]{2}, new File("target/no-such-page.jpg"));
        try {
            // The test passes only if writeTo throws IOException; otherwise the fail message
            // reports how many bytes went out.
            page.writeTo(socket);
            fail("sent " + sent.size() + " bytes of a page without its data");
        } catch (IOException expected) {
        }
    }

    /** A photo's layout carried over to a ticket of half the dpi is halved on the new page; the layout it came from keeps its own. */
    @Test
    public void aLayoutCarriedToAnotherDpiLeavesItsSourceAsItWas() {
        // Layout made at 300 dpi on A4, then carried to a page at 150 dpi. Every coordinate scales
        // by 150/300, so (100, 200, 1100, 1700) becomes (50, 100, 550, 850).
        PaperViewParam edited = new PaperViewParam(EdittorPaperSize.A4, new PointFF(300, 300));
        edited.setBitmapRect(new RectFF(100, 200, 1100, 1700));
        PaperViewParam page = new PaperViewParam(EdittorPaperSize.A4, new PointFF(150, 150));
        page.convertFrom(edited);
        assertEquals(new RectFF(50, 100, 550, 850), page.getBitmapRect());
        // Checking the source afterwards catches a conversion that scales the source's own
        // rectangle.
        assertEquals(new RectFF(100, 200, 1100, 1700), edited.getBitmapRect());
    }
}
