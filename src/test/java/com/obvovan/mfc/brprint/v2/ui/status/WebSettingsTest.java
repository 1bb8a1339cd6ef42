/*
 * Checks the web-settings button and its screen for a network device. The test sets the device's
 * entry for web-service support to 0, chooses the device by address, and presses Top's EWSFunc
 * button. On the EWSActivity, the all-settings row must start a view intent for the device's root
 * page. The nvbItoX box must start ProductImprovementProgramActivity. Robolectric's record of
 * started activities is read for each intent, and the device is closed afterwards.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.dev.func.EWSFunc;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J14: a network device without the web service gets Top's web-settings button; its screen opens the device's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebSettingsTest {
    /**
     * Closed after the test by stopDevice; it stays null if start fails.
     */
    private NetworkDeviceStandIn device;

    @After
    public void stopDevice() {
        if (device != null) {
            device.close();
        }
    }

    @Test
    public void webSettingsOpensTheDevicesPageInTheBrowser() throws Exception {
        String address = System.getProperty("device.address", "127.0.0.1");
        device = NetworkDeviceStandIn.start(address);
        device.setMib("1.3.6.1.4.1.2435.2.4.3.2435.5.39.1.0", 0); // web service not supported
        AppHost host = new AppHost();
        // The device is chosen after its entry is set, so the app reads the unsupported value when
        // it chooses it.
        Activity top = StatusScreens.chooseByAddress(host, device);

        // press sleeps 600 ms before clicking, and topButton returns null if Top shows no such
        // button.
        StatusScreens.press(StatusScreens.topButton(top.getWindow().getDecorView(), EWSFunc.class));
        Activity ews = host.runUntil(EWSActivity.class.getName(), 20000);
        assertEquals(EWSActivity.class, ews.getClass());
        host.screenshot(ews, new File("target/screens/ews.png"));

        Thread.sleep(300); // ActivityBase drops a start within 200 ms of the last
        host.click(ews, "box_allset");
        // getNextStartedActivity takes the oldest recorded intent off the record, so the check at
        // the end sees the next one.
        Intent browser = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://" + address + "/", browser.getDataString());

        // Another wait past the start guard before the second click.
        Thread.sleep(300);
        ews.findViewById(R.id.box_nvbItoX).performClick();
        Intent optIn = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(ProductImprovementProgramActivity.class.getName(), optIn.getComponent().getClassName());
    }
}
