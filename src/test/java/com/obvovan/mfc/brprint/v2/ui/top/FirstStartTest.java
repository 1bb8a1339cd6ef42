package com.obvovan.mfc.brprint.v2.ui.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.obvovan.bflog.BfLogger;
import com.obvovan.bflog.adapter.impl.BfloggerBridge;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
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
