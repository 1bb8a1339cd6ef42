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
import com.obvovan.mfc.brprint.generic.FirmVersionUpdateInfo;
import com.obvovan.mfc.brprint.v2.saveload.ConfigStore;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;
import com.obvovan.mfc.firmupdate.FirmVersionInfo;
import com.obvovan.mfc.firmupdate.FirmXml;
import com.obvovan.mfc.firmupdate.NewVersionInfo;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

/**
 * J15: the device reports its firmware over SNMP (version 1.00); the app's last check with the maker's server,
 * stored as the app stores it, says whether a newer one exists. Top's start tells of a newer one
 * and opens the notice with both versions; without one the notice says the firmware is up to date.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirmwareNoticeTest {
    private NetworkDeviceStandIn device;
    private String address;

    @Before
    public void startDevice() {
        address = System.getProperty("device.address", "127.0.0.1");
        device = NetworkDeviceStandIn.start(address);
    }

    @After
    public void stopDevice() {
        device.close();
    }

    /** Chooses the device, then stores the last server check's answer and starts the app again. */
    private Activity startAfterCheck(AppHost host, String serverAnswer) throws Exception {
        StatusScreens.chooseByAddress(new AppHost(), device);
        TheApp app = (TheApp) host.app();
        app.setAnalyticsEnabled(true);
        FirmVersionInfo current = new FirmVersionInfo();
        current.loadFromMIB(Arrays.asList("MODEL=\"" + device.getModelName() + "\"", "SERIAL=\"" + device.getSerialNumber() + "\"",
                "SPEC=\"0001\"", "FIRMID=\"MAIN\"", "FIRMVER=\"" + device.getFirmwareVersion() + "\""));
        NewVersionInfo newer = FirmXml.parseResponse(serverAnswer);
        FirmVersionUpdateInfo checked = new FirmVersionUpdateInfo();
        checked.setFirmversionInfo(current);
        checked.setNewVersionInfo(newer);
        checked.setFirmVersionHasUpdate(newer.hasUpdate());
        checked.setCurrentDeviceFirmVerChecked(true);
        checked.setLastCheckVersionTime(System.currentTimeMillis());
        ConfigStore.saveFirmVersion(checked);
        host.launch();
        Activity top = host.runUntil(TopActivity.class.getName(), 30000);
        host.runUntil(null, 3000);
        return top;
    }

    @Test
    public void aNewerFirmwareIsAnnouncedWithBothVersionsAndTheDevicesUpdatePage() throws Exception {
        AppHost host = new AppHost();
        Activity top = startAfterCheck(host, "<ResponseInfo><FirmInfo><Id>MAIN</Id><Version>1.10</Version></FirmInfo></ResponseInfo>");
        DialogFragment notice = (DialogFragment) ((FragmentActivity) top).getSupportFragmentManager().findFragmentByTag("firm_update_dialog");
        assertNotNull("Top tells of the newer firmware", notice);
        notice.getDialog().getWindow().getDecorView().findViewWithTag(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity screen = host.runUntil(FirmwareUpdateActivity.class.getName(), 10000);
        assertEquals(FirmwareUpdateActivity.class, screen.getClass());
        host.screenshot(screen, new File("target/screens/firmware-newer.png"));
        Intent extras = screen.getIntent();
        assertEquals("1.00", ((FirmVersionInfo) extras.getSerializableExtra("status_firm_version")).getFirmVersions().get("MAIN"));
        assertEquals("1.10", ((NewVersionInfo) extras.getSerializableExtra("status_new_version")).getFirmVersions().get("MAIN"));
        assertEquals("MFC-J999DW", extras.getStringExtra("status_device_name"));
        assertFalse(screen.findViewById(R.id.textUpToDate).isShown());
        assertTrue(screen.findViewById(R.id.adminLink).isShown());

        Thread.sleep(300); // ActivityBase drops a start within 200 ms of the last
        host.click(screen, "adminLink");
        Intent browser = shadowOf(host.app()).getNextStartedActivity();
        assertEquals("http://" + address + "/admin/firmwareupdate.html", browser.getDataString());
    }

    @Test
    public void withoutANewerFirmwareTheNoticeSaysItIsUpToDate() throws Exception {
        AppHost host = new AppHost();
        Activity top = startAfterCheck(host, "<ResponseInfo></ResponseInfo>");
        assertEquals(null, ((FragmentActivity) top).getSupportFragmentManager().findFragmentByTag("firm_update_dialog"));

        Activity status = StatusScreens.openStatus(host, top);
        status.findViewById(R.id.firm_ver_statuspage).performClick();
        Activity screen = host.runUntil(FirmwareUpdateActivity.class.getName(), 10000);
        assertEquals(FirmwareUpdateActivity.class, screen.getClass());
        host.screenshot(screen, new File("target/screens/firmware-uptodate.png"));
        assertTrue(screen.findViewById(R.id.textUpToDate).isShown());
        assertFalse(screen.findViewById(R.id.adminLink).isShown());
    }
}
