/*
 * Checks that the opt-in switch reached from the status screen writes the device's setting and
 * that a later visit reads it back. A NetworkDeviceStandIn is started at the address in the
 * device.address property, chosen through StatusScreens, and its status screen opens the opt-in
 * screen through openOptIn. The switch starts on; one click must turn it off and set two entries
 * under SERVICE on the device to 0. The screen is then finished, and a fresh opt-in screen opened
 * from the status screen must show the switch off. The @After method closes whatever device the
 * test started.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import com.obvovan.mfc.brprint.R;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J17: the opt-in switch, reached from the status screen of a device that offers the service, writes the device's setting, and a new visit reads it back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptInTest {
    /**
     * Prefix that the test extends with suffixes to read the device's entries through getMib.
     */
    private static final String SERVICE = "1.3.6.1.4.1.2435.2.4.3.2435.5.";
    /**
     * Kept in a field so stopDevice can close the device even when an assertion fails.
     */
    private NetworkDeviceStandIn device;

    @After
    public void stopDevice() {
        // Stays null when start throws, so there is nothing to close.
        if (device != null) {
            device.close();
        }
    }

    private static Activity openOptIn(AppHost host, Activity status) throws Exception {
        // Waits past the guard that drops a start within 200 ms of the last one, so the click is
        // not ignored.
        Thread.sleep(300);
        status.findViewById(R.id.improvement_program_box).performClick();
        Activity screen = host.runUntil(ProductImprovementProgramActivity.class.getName(), 10000);
        assertEquals(ProductImprovementProgramActivity.class, screen.getClass());
        // With no screen named, this gives the new screen up to 2 s for its start-up work before
        // the switch is read.
        host.runUntil(null, 2000);
        return screen;
    }

    @Test
    public void switchingTheOptInOffIsWrittenToTheDeviceAndReadBack() throws Exception {
        // Defaults to the loopback address when the property is unset.
        String address = System.getProperty("device.address", "127.0.0.1");
        device = NetworkDeviceStandIn.start(address);
        AppHost host = new AppHost();
        Activity top = StatusScreens.chooseByAddress(host, device);

        Activity status = StatusScreens.openStatus(host, top);
        Activity screen = openOptIn(host, status);
        host.screenshot(screen, new File("target/screens/optin.png"));
        Switch optIn = screen.findViewById(R.id.switch_opt_in);
        // Top's supply work, run once the device was chosen, opted the device in.
        assertTrue("the device's setting is on", optIn.isChecked());

        // Only one click: the switch was on, so afterwards it must read off.
        optIn.performClick();
        // Gives the write up to 3 s to reach the device before its entries are read.
        host.runUntil(null, 3000);
        assertFalse(optIn.isChecked());
        assertEquals(0, device.getMib(SERVICE + "44.3.1.5.1"));
        assertEquals(0, device.getMib(SERVICE + "44.4.0"));

        screen.finish();
        // Finishing the opt-in screen returns to the status screen, which opens the screen again
        // so the switch's state comes from a new visit.
        status = host.runUntil(StatusActivity.class.getName(), 5000);
        Switch again = openOptIn(host, status).findViewById(R.id.switch_opt_in);
        assertFalse("read back from the device", again.isChecked());
    }
}
