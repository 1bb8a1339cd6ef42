package com.obvovan.mfc.brprint.v2.ui.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import com.obvovan.bflog.BfLogger;
import com.obvovan.bflog.adapter.impl.BfloggerBridge;
import com.obvovan.bflog.adapter.impl.Uploader;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.PrinterSetup;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.ui.base.BasUtil;
import com.sun.net.httpserver.HttpServer;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    /** Diagnostic data allowed at the agreement: a log upload that the server refuses leaves the logs waiting for a later one. */
    @Test
    public void aRefusedLogUploadKeepsTheLogs() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity eula = host.runUntil(EulaActivity.class.getName(), 20000);
        host.scrollToEnd(eula);
        eula.findViewById(R.id.eula_activity_accept_btn).performClick();
        host.runUntil(TopActivity.class.getName(), 30000);
        assertTrue(((TheApp) host.app()).isAnalyticsEnabled());

        File ready = new File(host.app().getApplicationInfo().dataDir, "log/ready");
        ready.mkdirs();
        File log = new File(ready, "brprint.20250101000000000");
        Files.write(log.toPath(), "{\"common.appId\":\"brprint\"}\r\n".getBytes(StandardCharsets.UTF_8));
        // The log server that BfLogger.properties names: it answers the ping and refuses the file.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            byte[] body = "127.0.0.1".getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/ping/") ? 200 : 503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Uploader.getInstance().upload(ready);
        } finally {
            server.stop(0);
        }
        assertTrue("the log waits for a later upload", new File(ready, log.getName()).isFile());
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

    /** The diagnostic log that an earlier run left is deleted when a logger is made without the user's permission. */
    @Test
    public void aLoggerMadeWithoutPermissionClearsTheLogLeftOnDisk() throws Exception {
        AppHost host = new AppHost();
        File dataDir = new File(host.app().getApplicationInfo().dataDir);
        BfloggerBridge.setApplication(host.app());
        BfloggerBridge.setClientIdFile(new File(dataDir, "clientId.txt").getPath());
        File logDir = new File(dataDir, "log");
        File left = new File(logDir, "brprint");
        logDir.mkdirs();
        Files.write(left.toPath(), "{\"common.appId\":\"brprint\"}\r\n".getBytes(StandardCharsets.UTF_8));

        new BfLogger(logDir.getPath(), false);
        for (int i = 0; i < 50 && left.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse("the log left on disk is cleared", left.exists());
    }
}
