/*
 * Runs the status screen against the app's built-in demo device instead of a network device. Top
 * must have no web-settings button for it. The status screen must show the demo values, and each
 * ink gauge must be drawn within 5 points of its level, as StatusScreens.assertShows measures. The
 * cartridge-number bar must list the demo numbers. The opt-in screen, started from the status
 * screen, must be finishing at once for this device.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.func.EWSFunc;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J13 with the demo device: Top's status button opens the status screen with the device's values and supply levels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusDemoDeviceTest {

    @Test
    public void statusShowsTheDemoDevicesValuesAndSupplyLevels() throws Exception {
        AppHost host = new AppHost();
        TheApp app = (TheApp) RuntimeEnvironment.getApplication();
        // The device factory is used only after the app reports it is ready.
        app.waitUntilReady();
        Activity top = StatusScreens.startWith(host, app.getDeviceFactory().getStubDevice());
        // topButton skips views that are not visible, so a hidden button also counts as absent
        // here.
        assertNull("web settings are for network devices only", StatusScreens.topButton(top.getWindow().getDecorView(), EWSFunc.class));

        Activity screen = StatusScreens.openStatus(host, top);
        host.screenshot(screen, new File("target/screens/status-demo.png"));
        // The second screenshot covers the lower part of the screen after scrolling to the end.
        host.scrollToEnd(screen);
        host.screenshot(screen, new File("target/screens/status-demo-end.png"));
        StatusScreens.assertShows(screen, "@StubDevice", "127.0.0.1", "STUB0000001", "Ver. 1.00", "2 / 100", new int[]{80, 60, 40, 10});

        screen.findViewById(R.id.infomation_cartridge_number_bar).performClick();
        host.idle();
        // describe gives a text dump of the screen, which is also the failure message if the
        // numbers are missing.
        String numbers = host.describe(screen);
        assertTrue(numbers, numbers.contains("STUB-B") && numbers.contains("STUB-Y"));

        Thread.sleep(300);
        screen.findViewById(R.id.improvement_program_box).performClick();
        Activity optIn = host.runUntil(ProductImprovementProgramActivity.class.getName(), 5000);
        // runUntil still returns the activity, and isFinishing shows that it closed itself.
        assertTrue("the opt-in is a network device's setting: the screen closes", optIn.isFinishing());
    }
}
