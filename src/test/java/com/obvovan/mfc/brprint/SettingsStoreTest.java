/*
 * Checks under Robolectric that the default device survives a save and reload of the app settings:
 * it starts with no device, saves the stub device, resets the default to none, loads, and expects
 * the stub back by type and UUID.
 */
package com.obvovan.mfc.brprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.StubDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chosen device is written to the settings files and is the default again when they are read back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void theChosenDeviceComesBackFromTheSettingsFiles() throws Exception {
        TheApp app = (TheApp) RuntimeEnvironment.getApplication();
        app.waitUntilReady();
        DeviceBase none = app.getDeviceList().getDefault();
        assertTrue("a first start has no device", none instanceof NoDevice);

        DeviceBase stub = app.getDeviceFactory().getStubDevice();
        app.getDeviceList().setDefault(stub);
        app.getFuncList().onDeviceChanged(stub);
        app.saveSettings();

        // Resetting to the first-start device means the checks below pass only if loadSettings
        // restores the stub.
        app.getDeviceList().setDefault(none);
        app.loadSettings();
        assertTrue(app.getDeviceList().getDefault() instanceof StubDevice);
        assertEquals(stub.getUuid(), app.getDeviceList().getDefault().getUuid());
    }
}
