package com.obvovan.mfc.brprint.v2.ui.status;

import android.app.Activity;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J13 with the network device stand-in, chosen by its address: the status screen shows what the device reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusStandInTest {
    private NetworkDeviceStandIn device;

    @After
    public void stopDevice() {
        if (device != null) {
            device.close();
        }
    }

    @Test
    public void statusShowsTheNetworkDevicesValuesAndSupplyLevels() throws Exception {
        String address = System.getProperty("device.address", "127.0.0.1");
        device = NetworkDeviceStandIn.start(address);
        AppHost host = new AppHost();
        Activity top = StatusScreens.chooseByAddress(host, address);

        Activity screen = StatusScreens.openStatus(host, top);
        host.screenshot(screen, new File("target/screens/status-standin.png"));
        StatusScreens.assertShows(screen, device.getModelName(), address, device.getSerialNumber(),
                "Ver. " + device.getFirmwareVersion(), "2 / 100", new int[]{80, 60, 40, 10});
    }
}
