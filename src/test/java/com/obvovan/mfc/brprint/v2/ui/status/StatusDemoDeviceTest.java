package com.obvovan.mfc.brprint.v2.ui.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.func.EWSFunc;
import com.obvovan.mfc.brprint.v2.dev.func.SettingFunc;
import com.obvovan.mfc.brprint.v2.ui.parts.TopFuncButton;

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
        app.waitUntilReady();
        Activity top = StatusScreens.startWith(host, app.getDeviceFactory().getStubDevice());
        assertNull("web settings are for network devices only", StatusScreens.topButton(top.getWindow().getDecorView(), EWSFunc.class));

        TopFuncButton status = StatusScreens.topButton(top.getWindow().getDecorView(), SettingFunc.class);
        StatusScreens.press(status);
        Activity screen = host.runUntil(StatusActivity.class.getName(), 20000);
        assertEquals(StatusActivity.class, screen.getClass());
        host.runUntil(null, 2000);
        host.screenshot(screen, new File("target/screens/status-demo.png"));

        assertEquals("@StubDevice", ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString());
        assertEquals("127.0.0.1", StatusScreens.text(screen, R.id.ip_address_statuspage, R.id.singlevaluebox_title));
        assertEquals("STUB0000001", StatusScreens.text(screen, R.id.serial_number_statuspage, R.id.singlevaluebox_title));
        assertEquals("Ver. 1.00", StatusScreens.text(screen, R.id.firm_ver_statuspage, R.id.firmbox_version));
        assertEquals("2 / 100", StatusScreens.text(screen, R.id.faxmemory_box, R.id.fax_memory_usage));
        assertEquals("Online", StatusScreens.text(screen, R.id.networkBox_status, R.id.networkbox_status_name));

        int[] gauges = {R.id.ink_level_graph_1, R.id.ink_level_graph_2, R.id.ink_level_graph_3, R.id.ink_level_graph_4};
        int[] labels = {R.id.ink_level_code_1, R.id.ink_level_code_2, R.id.ink_level_code_3, R.id.ink_level_code_4};
        String[] codes = {"BK", "C", "M", "Y"};
        int[] inks = {Color.BLACK, Color.CYAN, Color.MAGENTA, Color.YELLOW};
        int[] levels = {80, 60, 40, 10};
        for (int i = 0; i < 4; i++) {
            View gauge = screen.findViewById(gauges[i]);
            assertTrue(codes[i] + " gauge is shown", gauge.isShown() && gauge.getHeight() > 0);
            assertEquals(codes[i], StatusScreens.text(screen, R.id.ink_level_box, labels[i]));
            int drawn = StatusScreens.drawnLevel(gauge, inks[i]);
            assertTrue(codes[i] + " level " + levels[i] + " drawn as " + drawn, Math.abs(drawn - levels[i]) <= 5);
        }
    }
}
