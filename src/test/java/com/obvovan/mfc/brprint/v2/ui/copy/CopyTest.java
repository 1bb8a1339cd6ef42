/*
 * Checks copying through the phone against a network device that is started for each test on the
 * address from the device.address property. The app drives the device's scan, previews the scanned
 * pages and prints them back to it. Before and After open and close the device around every test.
 * funcButton finds the copy button on the top screen by the function its TopFuncButton holds, not
 * by view id. printedPictures counts pictures in the jobs the device has received, so the print
 * test can wait until both pages arrive.
 */
package com.obvovan.mfc.brprint.v2.ui.copy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.dev.func.CopyFunc;
import com.obvovan.mfc.brprint.v2.dev.scan.FileScanTaskBase;
import com.obvovan.mfc.brprint.v2.ui.parts.TopFuncButton;
import com.obvovan.mfc.brprint.v2.ui.scan.ScanTest;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J9: copy through the phone: the network device scans, the phone prints the pages on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CopyTest {
    /**
     * Falls back to loopback when the property is not set.
     */
    private static final String ADDRESS = System.getProperty("device.address", "127.0.0.1");

    private final AppHost host = new AppHost();
    private NetworkDeviceStandIn device;

    @Before
    public void startDevice() {
        // A fresh device for each test; @After closes it even when the test fails.
        device = NetworkDeviceStandIn.start(ADDRESS);
    }

    @After
    public void stopDevice() {
        device.close();
    }

    /** The top screen's button of the given function. */
    public static View funcButton(View view, Class<?> funcClass) {
        // Depth-first search: a TopFuncButton whose function is an instance of funcClass returns
        // its inner button view. Otherwise each child of a ViewGroup is searched in order and the
        // first hit wins; with no match the result is null.
        if (view instanceof TopFuncButton && funcClass.isInstance(((TopFuncButton) view).getFunc())) {
            return view.findViewById(R.id.button);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = funcButton(((ViewGroup) view).getChildAt(i), funcClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The pictures in the print job the device received (the printer SDK's connections that send nothing aside). */
    private static int printedPictures(NetworkDeviceStandIn device) {
        // Counts, across every received job file, each offset where the bytes 0xff 0xd8 0xff
        // begin, so two pages sent as two pictures give 2. The & 0xff turns signed bytes into 0 to
        // 255 before comparing. The loop bound i + 2 < length keeps the three-byte window inside
        // the array.
        int pictures = 0;
        try {
            for (File job : device.receivedJobs()) {
                byte[] data = Files.readAllBytes(job.toPath());
                for (int i = 0; i + 2 < data.length; i++) {
                    if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd8 && (data[i + 2] & 0xff) == 0xff) {
                        pictures++;
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return pictures;
    }

    /** A copy screen closed before its settings were added still ends as a screen must, and clears the scanned pages. */
    @Test
    public void aCopyScreenClosedAtOnceEndsAndClearsTheScannedPages() throws Exception {
        // Same device setting as the print test below, so the copy button leads to the phone's own
        // copy screen.
        device.setMib("1.3.6.1.4.1.2435.2.4.3.2435.5.39.5.1.3.2", 0);
        Activity top = ScanTest.startWithNetworkDevice(host, device);
        Thread.sleep(600);
        funcButton(top.getWindow().getDecorView(), CopyFunc.class).performClick();
        Activity copy = host.runUntil(CopyMainActivity.class.getName(), 10000);
        // A page file placed in the copy directory by hand, so the test can see whether it gets
        // removed.
        File page = new File(TheDir.CopyFunc.getDir(), "page_001.jpg");
        Files.write(page.toPath(), new byte[]{1});

        // A second copy screen built from the same intent and destroyed right after create, before
        // any later lifecycle step. Destroying it must delete the page file.
        Robolectric.buildActivity(CopyMainActivity.class, new Intent(copy.getIntent())).create().destroy();
        assertFalse(page.exists());
    }

    @Test
    public void twoScannedPagesArePrintedOnTheDevice() throws Exception {
        // Two pages, so the checks below can tell one page from two.
        device.setPageCount(2);
        // A model whose web service has remote copy turned off: the phone does the copy.
        device.setMib("1.3.6.1.4.1.2435.2.4.3.2435.5.39.5.1.3.2", 0);
        Activity top = ScanTest.startWithNetworkDevice(host, device);
        Thread.sleep(600);
        funcButton(top.getWindow().getDecorView(), CopyFunc.class).performClick();
        Activity copy = host.runUntil(CopyMainActivity.class.getName(), 10000);
        assertEquals(CopyMainActivity.class, copy.getClass());
        host.screenshot(copy, new File("target/screens/copy-main.png"));
        host.click(copy, "copy_main_button_copy");
        // Answers the dialog tagged NEXT_TAG with its negative button, letting the flow move on to
        // the preview.
        ScanTest.press(host, copy, FileScanTaskBase.NEXT_TAG, DialogInterface.BUTTON_NEGATIVE);

        Activity preview = host.runUntil(CopyPreviewActivity.class.getName(), 10000);
        assertEquals(CopyPreviewActivity.class, preview.getClass());
        TouchPreviewView pages = preview.findViewById(R.id.touch_preview);
        // Preview pages load asynchronously; waits up to 20 s for the item list to be non-null and
        // hold two items.
        ScanTest.waitUntil(host, () -> pages.getItemInfoList() != null && pages.getItemInfoList().size() == 2, 20000);
        assertEquals(2, pages.getItemInfoList().size());
        host.screenshot(preview, new File("target/screens/copy-preview.png"));
        host.click(preview, "print_button");
        // Sending is asynchronous too. The test waits up to 30 s, then asserts exactly 2, so an
        // extra picture would also fail.
        ScanTest.waitUntil(host, () -> printedPictures(device) >= 2, 30000);
        assertEquals("the device receives both pages", 2, printedPictures(device));
    }
}
