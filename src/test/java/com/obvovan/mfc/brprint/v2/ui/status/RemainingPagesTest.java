/*
 * Checks the remaining-page display and its counting-mode setting on a simple-cartridge device.
 * The test sets the device's type entry to the simple-cartridge code and fills a second entry with
 * six groups of four values built by entries. The status pager must then have two pages, and the
 * second must show 400, the first value of the group at id 176. Its margin container opens the
 * setting screen, where ISO is chosen at first. Choosing usage stores "USAGE" in the screen's
 * preferences. Back on the same status screen, the first count becomes 450, the first value of the
 * group at id 180.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;

/**
 * J13's remaining-page setting: a simple-cartridge device's status pages show the pages left;
 * pressing them opens the counting-mode setting, whose choice is saved and counts the pages on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemainingPagesTest {
    /**
     * Prefix for the device's entries that the test sets before the app reads them.
     */
    private static final String PRINTER = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.";
    private NetworkDeviceStandIn device;

    @After
    public void stopDevice() {
        if (device != null) {
            device.close();
        }
    }

    /** Four BrIM entries from the first id, one a colour: id, valid flag, length 4, the value. */
    private static void entries(ByteArrayOutputStream out, int firstId, int[] values) {
        // Writes seven bytes per entry, in the form the javadoc gives. For firstId 176 and value
        // 400, the first entry is 176, 1, 4, 0, 0, 1, 144. ByteBuffer writes big-endian, and 400
        // is 0x0190. out.write keeps only the low 8 bits, so ids must stay within 0 to 255. values
        // needs at least four elements.
        for (int i = 0; i < 4; i++) {
            out.write(firstId + i);
            out.write(1);
            out.write(4);
            out.write(ByteBuffer.allocate(4).putInt(values[i]).array(), 0, 4);
        }
    }

    @Test
    public void theChosenCountingModeIsSavedAndCountsThePages() throws Exception {
        String address = System.getProperty("device.address", "127.0.0.1");
        device = NetworkDeviceStandIn.start(address);
        // Makes the device report the simple-cartridge type, which the pager check below depends
        // on.
        device.setMib(PRINTER + "70.4.0", OidFactory.simpleCartridgeCode);
        ByteArrayOutputStream alt = new ByteArrayOutputStream();
        entries(alt, 165, new int[]{80, 60, 40, 10}); // cartridge life
        entries(alt, 169, new int[]{100, 100, 100, 50}); // sub-tank life
        entries(alt, 176, new int[]{400, 300, 200, 50}); // pages left, ISO
        entries(alt, 180, new int[]{450, 350, 250, 60}); // pages left, by usage
        entries(alt, 184, new int[]{500, 500, 500, 500}); // ISO maximum
        entries(alt, 188, new int[]{600, 600, 600, 600}); // usage maximum
        // A single 255 byte follows the 24 entries, for 169 bytes in all (24 × 7 + 1).
        alt.write(255);
        device.setMib(PRINTER + "78.0", alt.toByteArray());
        AppHost host = new AppHost();
        Activity top = StatusScreens.chooseByAddress(host, device);

        Activity status = StatusScreens.openStatus(host, top);
        ViewPager pager = status.findViewById(R.id.view_pager);
        // Requires the pager to be on screen and to hold exactly two pages.
        assertTrue("the simple-cartridge pages are shown", pager.isShown() && pager.getAdapter().getCount() == 2);
        host.screenshot(status, new File("target/screens/status-simplecartridge.png"));
        // Jumps to the page-count page without animation, then lets it lay out before the
        // screenshot and the read.
        pager.setCurrentItem(1, false);
        host.runUntil(null, 1000);
        host.screenshot(status, new File("target/screens/status-rempages.png"));
        // 400 is the first ISO count, so ISO is the counting mode before any choice is made.
        assertEquals("400", ((TextView) status.findViewById(R.id.scr_page_count_text1)).getText().toString());

        // Covers the app's double-tap and chattering intervals, as StatusScreens.press does.
        Thread.sleep(600);
        status.findViewById(R.id.scr_page_margin_container).performClick();
        Activity setting = host.runUntil(SimpleCartridgePageSettingActivity.class.getName(), 10000);
        assertEquals(SimpleCartridgePageSettingActivity.class, setting.getClass());
        host.screenshot(setting, new File("target/screens/rempage-setting.png"));
        assertTrue(((RadioButton) setting.findViewById(R.id.box_printpage_iso_title_radio)).isChecked());
        // Clicks the usage row by its id name, and the radio button in that row must become
        // checked.
        host.click(setting, "box_printpage_usage_title");
        assertTrue(((RadioButton) setting.findViewById(R.id.box_printpage_usage_title_radio)).isChecked());
        // Reads the saved mode straight from the preferences the setting screen writes.
        assertEquals("USAGE", host.app().getSharedPreferences(SimpleCartridgePageSettingActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(SimpleCartridgePageSettingActivity.MODE_KEY, null));

        // status still refers to the same StatusActivity, so the check below reads the count it
        // shows after returning.
        setting.finish();
        host.runUntil(StatusActivity.class.getName(), 5000);
        host.runUntil(null, 1000);
        // 450 is the first by-usage count, so the saved mode changed which group is shown.
        assertEquals("450", ((TextView) status.findViewById(R.id.scr_page_count_text1)).getText().toString());
    }
}
