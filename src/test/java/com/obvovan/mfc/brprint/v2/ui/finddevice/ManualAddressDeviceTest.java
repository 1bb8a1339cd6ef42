package com.obvovan.mfc.brprint.v2.ui.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.func.ScanFunc;
import com.obvovan.mfc.brprint.v2.dev.scan.ScanSettings2;
import com.obvovan.mfc.brprint.v2.ui.top.EulaActivity;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The device stand-in, chosen by the app's own manual address entry, becomes the saved default and scans. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualAddressDeviceTest {
    private NetworkDeviceStandIn device;
    private final String setting = System.getProperty("device.address");

    @After
    public void stopDevice() {
        if (device != null) {
            device.close();
        }
        if (setting == null) {
            System.clearProperty("device.address");
        }
    }

    @Test
    public void manualAddressMakesTheSavedWifiDeviceThatScans() throws Exception {
        String address = System.getProperty("device.address", "127.0.0.1");
        System.setProperty("device.address", address);
        device = NetworkDeviceStandIn.start(address);

        AppHost host = new AppHost();
        host.launch();
        Activity eula = host.runUntil(EulaActivity.class.getName(), 20000);
        host.scrollToEnd(eula);
        ((Button) eula.findViewById(R.id.eula_activity_accept_btn)).performClick();
        host.runUntil(TopActivity.class.getName(), 30000);
        host.runUntil(null, 1500);

        // "No device is selected": Select opens the finder, whose action bar offers the address entry.
        Dialog noDevice = ShadowDialog.getLatestDialog();
        ((AlertDialog) noDevice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity finder = host.runUntil(FinddeviceMainActivity.class.getName(), 10000);
        host.runUntil(null, 1000);
        finder.getWindow().getDecorView().findViewById(R.id.action_container).performClick();
        Activity manual = host.runUntil(WifiManuallyActivity.class.getName(), 10000);
        ((EditText) manual.findViewById(R.id.wifi_manually_address)).setText(address);
        manual.findViewById(R.id.wifi_manually_connect_button).performClick();

        assertEquals(TopActivity.class, host.runUntil(TopActivity.class.getName(), 30000).getClass());
        TheApp app = (TheApp) host.app();
        File saved = new File(TheDir.Settings.getDir(), "device.json");
        String json = "";
        for (long end = System.currentTimeMillis() + 30000; !json.contains(device.getNodeName()) && System.currentTimeMillis() < end; ) {
            host.runUntil(null, 200);
            json = saved.exists() ? new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8) : "";
        }
        DeviceBase chosen = app.getDeviceList().getDefault();
        assertTrue("the device at the address is the default", chosen instanceof WifiDevice);
        WifiDevice wifi = (WifiDevice) chosen;
        assertEquals(device.getNodeName(), wifi.getNodeName());
        assertEquals(device.getModelName(), wifi.getFriendlyName());
        assertEquals(address, wifi.getInetAddress().getHostAddress());
        assertTrue("device.json keeps it: " + json, json.contains("WifiDevice") && json.contains(device.getNodeName()));

        // Its scanner adapter brings the device's pages, drawn in the size and mode asked for.
        device.setPageCount(2);
        File out = new File(app.getCacheDir(), "standin-scan");
        assertTrue(out.mkdirs() || out.isDirectory());
        ScanFunc scan = (ScanFunc) app.getFuncList().get(ScanFunc.UUID_SELF);
        List<Uri> pages = wifi.getScannerAdapter().scan(new ScanSettings2()
                .setCloudJobTicket(scan.getCloudJobTicket(false))
                .setOutputOptions(new ScanSettings2.OutputOptions().setOutputDir(out)), null);
        assertEquals(2, pages.size());
        Bitmap first = BitmapFactory.decodeFile(pages.get(0).getPath());
        assertNotNull(first);
        assertTrue(first.getWidth() > 100 && first.getHeight() > first.getWidth());
    }
}
