/*
 * Opens the status screen for a network device chosen by its address and checks what it shows: the
 * device's values and supply levels, a single black gauge when the device reports one toner, and a
 * later gauge that changes when set to blink. StatusScreens does the navigation and reads texts
 * and drawn levels back from the views. Each test starts its own device into the shared field, and
 * the @After method closes it when it was started.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.status.utils.InkLevelBox;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;

/** J13 with the network device stand-in, chosen by its address: the status screen shows what the device reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusStandInTest {
    /**
     * Set inside each test, so it is still null if a test fails before its start; stopDevice
     * checks for that.
     */
    private NetworkDeviceStandIn device;

    @After
    public void stopDevice() {
        if (device != null) {
            device.close();
        }
    }

    @Test
    public void statusShowsTheNetworkDevicesValuesAndSupplyLevels() throws Exception {
        // The system property "device.address" picks the address, with the loopback address as
        // default.
        String address = System.getProperty("device.address", "127.0.0.1");
        device = NetworkDeviceStandIn.start(address);
        AppHost host = new AppHost();
        Activity top = StatusScreens.chooseByAddress(host, device);

        Activity screen = StatusScreens.openStatus(host, top);
        host.screenshot(screen, new File("target/screens/status-standin.png"));
        // The serial number, model name and firmware version come from the device; the other
        // expected values are fixed.
        StatusScreens.assertShows(screen, device.getModelName(), address, device.getSerialNumber(),
                "Ver. " + device.getFirmwareVersion(), "2 / 100", new int[]{80, 60, 40, 10});
    }

    @Test
    public void aDeviceWithOneTonerShowsItsOneGauge() throws Exception {
        String address = System.getProperty("device.address", "127.0.0.1");
        device = NetworkDeviceStandIn.start(address);
        // Each entry is written as its id byte, then the bytes 1 and 4, then its value in four
        // big-endian bytes, ByteBuffer's default order: 1234 becomes 0, 0, 4, 210. A last 255 ends
        // the list, giving 3 times 7 plus 1, or 22 bytes.
        ByteArrayOutputStream brim = new ByteArrayOutputStream();
        int[][] entries = {{0, 1234}, {49, 0}, {129, 70}}; // page counter, black toner ok, black at 70 %
        for (int[] entry : entries) {
            brim.write(entry[0]);
            brim.write(1);
            brim.write(4);
            brim.write(ByteBuffer.allocate(4).putInt(entry[1]).array(), 0, 4);
        }
        brim.write(255);
        // Set before the app starts, so the status the app reads comes from this value.
        device.setMib("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.8.0", brim.toByteArray());
        AppHost host = new AppHost();
        Activity screen = StatusScreens.openStatus(host, StatusScreens.chooseByAddress(host, device));

        // One toner shows the mono gauge and hides the multi-gauge layout.
        assertFalse(screen.findViewById(R.id.ink_level_graph_layout_multi).isShown());
        View gauge = screen.findViewById(R.id.ink_level_graph_mono);
        assertTrue(gauge.isShown());
        assertEquals("BK", StatusScreens.text(screen, R.id.ink_level_box, R.id.ink_level_code_mono));
        int drawn = StatusScreens.drawnLevel(gauge, Color.BLACK);
        // The drawn level may miss 70 by up to 5, so anything from 65 to 75 passes.
        assertTrue("drawn as " + drawn, Math.abs(drawn - 70) <= 5);
    }

    /** On a four-ink device the gauges after the first blink too, as the first does. */
    @Test
    public void aFourInkGaugeAfterTheFirstBlinks() throws Exception {
        String address = System.getProperty("device.address", "127.0.0.1");
        device = NetworkDeviceStandIn.start(address);
        AppHost host = new AppHost();
        Activity screen = StatusScreens.openStatus(host, StatusScreens.chooseByAddress(host, device));
        InkLevelBox box = screen.findViewById(R.id.ink_level_box);
        View gauge = screen.findViewById(R.id.ink_level_graph_3);

        // Index 2 is the third gauge, the one shown by ink_level_graph_3; it is pictured steady
        // and then blinking, and the two pictures must differ.
        box.setBlinking(2, false, 4);
        Bitmap steady = picture(gauge);
        box.setBlinking(2, true, 4);
        assertFalse("the third gauge shows its ink icon", steady.sameAs(picture(gauge)));
    }

    private static Bitmap picture(View view) {
        // The bitmap takes the view's laid-out size; a view of zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
