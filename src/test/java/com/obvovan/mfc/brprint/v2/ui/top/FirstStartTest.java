package com.obvovan.mfc.brprint.v2.ui.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.PrinterSetup;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.ui.base.BasUtil;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J1: first start from the launcher, through the agreement, to the top screen; later starts skip it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstStartTest {

    @Test
    public void acceptingTheAgreementLeadsToTheTopScreenAndIsRemembered() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity eula = host.runUntil(EulaActivity.class.getName(), 20000);
        assertEquals(EulaActivity.class, eula.getClass());
        assertTrue(((TheApp) host.app()).isReady());
        Button accept = eula.findViewById(R.id.eula_activity_accept_btn);
        assertFalse("accept waits until the agreement was read", accept.isEnabled());

        host.scrollToEnd(eula);
        assertTrue(accept.isEnabled());
        accept.performClick();

        Activity top = host.runUntil(TopActivity.class.getName(), 30000);
        assertEquals(TopActivity.class, top.getClass());
        assertEquals(5, host.app().getSharedPreferences("shared_prefs_eula", Context.MODE_PRIVATE).getInt("EULAVersion", 0));

        AppHost again = new AppHost();
        again.launch();
        assertNotNull(again.runUntil(TopActivity.class.getName(), 30000));
        assertEquals(TopActivity.class, again.top().getClass());
    }

    /**
     * The first start after an update, with a Wi-Fi device saved and no network: the registration info that the
     * update clears cannot be fetched again, so neither the call nor the one-time refetch counts as done.
     */
    @Test
    public void anUpdatedStartWithoutNetworkLeavesTheRegistrationRefetchToALaterStart() throws Exception {
        TheApp app = (TheApp) new AppHost().app();
        app.waitUntilReady();
        DeviceBase device = app.getDeviceFactory().createDevice(WifiDevice.class);
        device.setFriendlyName("MFC-J999DW");
        SharedPreferences done = app.getSharedPreferences("name_call_bas_api_completed", Context.MODE_PRIVATE);
        // an install from before the refetch, updated
        done.edit().clear().commit();
        app.getSharedPreferences("package.version", Context.MODE_PRIVATE).edit().clear().commit();

        PrinterSetup.refreshOnVersionChange(app, device);

        assertFalse(BasUtil.isBasApiCompleted(app));
        assertFalse(done.getBoolean("service_registration_info_cleared_once", false));
    }
}
