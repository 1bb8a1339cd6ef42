package com.obvovan.mfc.brprint.v2.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.dev.scan.FileScanTaskBase;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** J8: another app asks for a scan with an ipsplugin://scan link and gets the pages back as files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginScanTest {
    /**
     * The device address can be set with the device.address system property and falls back to the
     * loopback address.
     */
    private static final String ADDRESS = System.getProperty("device.address", "127.0.0.1");

    private final AppHost host = new AppHost();
    private NetworkDeviceStandIn device;

    @Before
    public void startDevice() throws Exception {
        ScanTest.forgetFileProviderPaths();
        device = NetworkDeviceStandIn.start(ADDRESS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the external storage as 200000 blocks, with 100000 free and 100000 available,
        // so the scan finds room for its files.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
    }

    @After
    public void stopDevice() {
        device.close();
    }

    /** Delivers the link as Android does: to the activity whose intent filter takes it. */
    private Activity open(String link) throws InterruptedException {
        Thread.sleep(600);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving through the package manager picks the activity whose manifest filter accepts
        // the link, and setting it explicitly lets Robolectric start that activity.
        intent.setComponent(intent.resolveActivity(host.app().getPackageManager()));
        // The start comes from the application context rather than an activity, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.app().startActivity(intent);
        return host.runUntil(PluginScanIntentActivity.class.getName(), 5000);
    }

    @Test
    public void thePagesGoBackAsFilesNamedInTheResultLink() throws Exception {
        // Two pages should come back as two files, scan0.jpg and scan1.jpg.
        device.setPageCount(2);
        ScanTest.startWithNetworkDevice(host, device);
        open("ipsplugin://scan?src=labelapp&mode=color");
        Activity scan = host.runUntil(ScanMainActivity.class.getName(), 10000);
        assertEquals(ScanMainActivity.class, scan.getClass());
        host.screenshot(scan, new File("target/screens/plugin-scan.png"));
        Thread.sleep(600);
        host.click(scan, "scanButton");
        // Answers the dialog tagged FileScanTaskBase.NEXT_TAG with its negative button, so no
        // further page is scanned.
        ScanTest.press(host, scan, FileScanTaskBase.NEXT_TAG, DialogInterface.BUTTON_NEGATIVE);

        Intent result = null;
        // Polls for up to 100 rounds. It takes the first started intent whose data uses the
        // caller's scheme, "labelapp". Any other started activity gets 50 ms to run, and an empty
        // queue gets a 50 ms sleep.
        for (int i = 0; i < 100 && result == null; i++) {
            host.idle();
            Intent next = shadowOf(host.app()).peekNextStartedActivity();
            if (next != null && next.getData() != null && "labelapp".equals(next.getData().getScheme())) {
                result = next;
            } else if (next != null) {
                host.runUntil(null, 50);
            } else {
                Thread.sleep(50);
            }
        }
        assertNotNull("the result link is sent", result);
        assertEquals(Intent.ACTION_VIEW, result.getAction());
        Uri link = result.getData();
        assertEquals("scanresult", link.getHost());
        // The result link counts from one while the file names count from zero: file1 is scan0.jpg
        // and file2 is scan1.jpg.
        assertEquals("2", link.getQueryParameter("files"));
        assertEquals("color", link.getQueryParameter("mode"));
        assertEquals("scan0.jpg", link.getQueryParameter("file1"));
        assertEquals("scan1.jpg", link.getQueryParameter("file2"));
        for (String name : new String[]{"scan0.jpg", "scan1.jpg"}) {
            // Each named file must exist in the plugin scan cache and be non-empty; length() gives
            // 0 for a missing file.
            File page = new File(TheDir.PluginScanCache.getDir(), name);
            assertTrue(name, page.length() > 0);
        }
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aLinkWithoutItsSourceIsClosedWithoutScanning() throws Exception {
        ScanTest.startWithNetworkDevice(host, device);
        // The link has a mode but no src, so there is no scheme to answer to.
        Activity plugin = open("ipsplugin://scan?mode=color");
        assertEquals(PluginScanIntentActivity.class, plugin.getClass());
        host.runUntil(null, 2000);
        assertTrue(plugin.isFinishing());
        // No result link or other activity may have been started, and Top must be the screen left
        // showing.
        assertNull(shadowOf(host.app()).peekNextStartedActivity());
        assertEquals("com.obvovan.mfc.brprint.v2.ui.top.TopActivity", host.top().getClass().getName());
    }
}
