/*
 * Checks Top's firmware notice in both cases. The device reports 1.00, and FirmwareServiceStandIn
 * either reports 1.10 for MFC-J999DW or the same 1.00. Before each test both servers start at one
 * address, and the service address is published as the firmware.address property; after it the
 * property is cleared and both are closed. startAfterCheck picks the device on a first host, then
 * launches again and polls until the app records that the check happened. With a newer version the
 * notice leads to FirmwareUpdateActivity with both versions and an admin link. Without one, the
 * status page opens that screen in its up-to-date form.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.saveload.ConfigStore;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;
import com.obvovan.mfc.firmupdate.FirmVersionInfo;
import com.obvovan.mfc.firmupdate.NewVersionInfo;

import devicestandin.NetworkDeviceStandIn;
import firmwarestandin.FirmwareServiceStandIn;
import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * J15: the device reports its firmware over SNMP (version 1.00); with the phone online Top asks the
 * firmware-version service (its stand-in) whether a newer one exists. Top tells of a newer one
 * and opens the notice with both versions; without one the notice says the firmware is up to date.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirmwareNoticeTest {
    private NetworkDeviceStandIn device;
    private FirmwareServiceStandIn service;
    private String address;

    @Before
    public void startDevice() throws Exception {
        // The address comes from device.address with a loopback fallback, and the service starts
        // on the same address.
        address = System.getProperty("device.address", "127.0.0.1");
        device = NetworkDeviceStandIn.start(address);
        service = FirmwareServiceStandIn.start(address);
        System.setProperty("firmware.address", service.address());
    }

    @After
    public void stopDevice() {
        System.clearProperty("firmware.address");
        service.close();
        device.close();
    }

    /** Chooses the device, then starts the app again online, and lets Top's check with the service finish. */
    private Activity startAfterCheck(AppHost host) throws Exception {
        // The device is chosen on a separate AppHost, so the host passed in sees a second start
        // that already has a device.
        StatusScreens.chooseByAddress(new AppHost(), device);
        TheApp app = (TheApp) host.app();
        // Analytics is turned on for this host's app before the launch that must run the firmware
        // check.
        app.setAnalyticsEnabled(true);
        host.launch();
        Activity top = host.runUntil(TopActivity.class.getName(), 30000);
        // Polls up to 100 times, 100 ms each, until ConfigStore records that the current device's
        // firmware was checked.
        for (int i = 0; i < 100 && !ConfigStore.loadFirmVersion().isCurrentDeviceFirmVerChecked(); i++) {
            host.runUntil(null, 100);
        }
        assertTrue("Top asked the service", ConfigStore.loadFirmVersion().isCurrentDeviceFirmVerChecked());
        return top;
    }

    @Test
    public void aNewerFirmwareIsAnnouncedWithBothVersionsAndTheDevicesUpdatePage() throws Exception {
        AppHost host = new AppHost();
        // The service offers MAIN 1.10 against the device's 1.00, so a notice is expected.
        service.setVersion("MFC-J999DW", "MAIN", "1.10");
        Activity top = startAfterCheck(host);
        DialogFragment notice = (DialogFragment) ((FragmentActivity) top).getSupportFragmentManager().findFragmentByTag("firm_update_dialog");
        assertNotNull("Top tells of the newer firmware", notice);
        // The notice's positive button is found by a view tag equal to
        // DialogInterface.BUTTON_POSITIVE.
        notice.getDialog().getWindow().getDecorView().findViewWithTag(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity screen = host.runUntil(FirmwareUpdateActivity.class.getName(), 10000);
        assertEquals(FirmwareUpdateActivity.class, screen.getClass());
        host.screenshot(screen, new File("target/screens/firmware-newer.png"));
        Intent extras = screen.getIntent();
        // The screen's intent carries the device's version, 1.00, the service's version, 1.10, and
        // the model name.
        assertEquals("1.00", ((FirmVersionInfo) extras.getSerializableExtra("status_firm_version")).getFirmVersions().get("MAIN"));
        assertEquals("1.10", ((NewVersionInfo) extras.getSerializableExtra("status_new_version")).getFirmVersions().get("MAIN"));
        assertEquals("MFC-J999DW", extras.getStringExtra("status_device_name"));
        assertFalse(screen.findViewById(R.id.textUpToDate).isShown());
        assertTrue(screen.findViewById(R.id.adminLink).isShown());

        Thread.sleep(300); // ActivityBase drops a start within 200 ms of the last
        host.click(screen, "adminLink");
        Intent browser = shadowOf(host.app()).getNextStartedActivity();
        // The admin link opens the device's firmware update page at the same address used by the
        // servers.
        assertEquals("http://" + address + "/admin/firmwareupdate.html", browser.getDataString());
    }

    @Test
    public void withoutANewerFirmwareTheNoticeSaysItIsUpToDate() throws Exception {
        AppHost host = new AppHost();
        // The same version as the device, so Top must show no notice.
        service.setVersion("MFC-J999DW", "MAIN", "1.00");
        Activity top = startAfterCheck(host);
        assertEquals(null, ((FragmentActivity) top).getSupportFragmentManager().findFragmentByTag("firm_update_dialog"));

        // Reaches the firmware screen from the status page's firmware version row instead.
        Activity status = StatusScreens.openStatus(host, top);
        status.findViewById(R.id.firm_ver_statuspage).performClick();
        Activity screen = host.runUntil(FirmwareUpdateActivity.class.getName(), 10000);
        assertEquals(FirmwareUpdateActivity.class, screen.getClass());
        host.screenshot(screen, new File("target/screens/firmware-uptodate.png"));
        assertTrue(screen.findViewById(R.id.textUpToDate).isShown());
        assertFalse(screen.findViewById(R.id.adminLink).isShown());
    }
}
