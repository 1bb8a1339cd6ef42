package com.obvovan.mfc.brprint.v2.ui.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.func.SettingFunc;
import com.obvovan.mfc.brprint.v2.ui.parts.TopFuncButton;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;



import com.obvovan.mfc.brprint.v2.ui.scan.ScanTest;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;


import org.robolectric.RuntimeEnvironment;

/** What the status jobs' tests share: the start with a chosen device, the Top buttons, and reading a gauge. */
final class StatusScreens {
    private StatusScreens() {
    }

    /** Stores the device as the app stores a chosen one, with the agreement accepted, and starts the app up to Top. */
    static Activity startWith(AppHost host, DeviceBase device) throws Exception {
        TheApp app = (TheApp) RuntimeEnvironment.getApplication();
        app.waitUntilReady();
        app.setEulaAccepted(true);
        // Sets the default device, updates the func list for it and saves, all before launch, so
        // the starting app reads this device.
        app.getDeviceList().setDefault(device);
        app.getFuncList().onDeviceChanged(device);
        app.saveSettings();
        host.launch();
        return host.runUntil(TopActivity.class.getName(), 30000);
    }

    /**
     * Starts the app with the agreement accepted and no device, and chooses the device at the
     * address through the finder's manual address entry, as a user does; returns Top once the
     * device is the default.
     */
    static Activity chooseByAddress(AppHost host, NetworkDeviceStandIn device) throws Exception {
        Activity top = ScanTest.startWithNetworkDevice(host, device);
        // Leaves a second for the work that starts once the device is chosen.
        host.runUntil(null, 1000);
        return top;
    }

    /** The Top button of the given func type, or null when Top shows none. */
    static TopFuncButton topButton(View view, Class<?> funcType) {
        // Skips hidden subtrees, so a hidden button is never returned; the search is depth-first
        // and returns the first match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TopFuncButton && funcType.isInstance(((TopFuncButton) view).getFunc())) {
            return (TopFuncButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TopFuncButton found = topButton(((ViewGroup) view).getChildAt(i), funcType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses a Top button as a user does, after the double-tap and chattering intervals. */
    static void press(TopFuncButton button) throws InterruptedException {
        // Waits past the double-tap and chattering guards before the click.
        Thread.sleep(600);
        button.findViewById(R.id.button).performClick();
    }

    /** Opens the status screen from Top's status button and lets its first poll run. */
    static Activity openStatus(AppHost host, Activity top) throws Exception {
        press(topButton(top.getWindow().getDecorView(), SettingFunc.class));
        Activity screen = host.runUntil(StatusActivity.class.getName(), 20000);
        assertEquals(StatusActivity.class, screen.getClass());
        // Gives the first status poll time to fill in the values.
        host.runUntil(null, 2000);
        return screen;
    }

    /** The status screen shows the device's name, address, serial, firmware and fax memory, and each ink at its level. */
    static void assertShows(Activity screen, String name, String ip, String serial, String firmware, String faxMemory, int[] levels) {
        assertEquals(name, ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString());
        assertEquals(ip, text(screen, R.id.ip_address_statuspage, R.id.singlevaluebox_title));
        assertEquals(serial, text(screen, R.id.serial_number_statuspage, R.id.singlevaluebox_title));
        assertEquals(firmware, text(screen, R.id.firm_ver_statuspage, R.id.firmbox_version));
        assertEquals(faxMemory, text(screen, R.id.faxmemory_box, R.id.fax_memory_usage));
        assertEquals("Online", text(screen, R.id.networkBox_status, R.id.networkbox_status_name));
        int[] gauges = {R.id.ink_level_graph_1, R.id.ink_level_graph_2, R.id.ink_level_graph_3, R.id.ink_level_graph_4};
        int[] labels = {R.id.ink_level_code_1, R.id.ink_level_code_2, R.id.ink_level_code_3, R.id.ink_level_code_4};
        String[] codes = {"BK", "C", "M", "Y"};
        int[] inks = {Color.BLACK, Color.CYAN, Color.MAGENTA, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            View gauge = screen.findViewById(gauges[i]);
            // A height above 0 is required, because drawnLevel divides by the height and a bitmap
            // cannot have zero size.
            assertTrue(codes[i] + " gauge is shown", gauge.isShown() && gauge.getHeight() > 0);
            assertEquals(codes[i], text(screen, R.id.ink_level_box, labels[i]));
            int drawn = drawnLevel(gauge, inks[i]);
            // Allows 5 points either way: a level of 40 passes if it is drawn anywhere from 35 to
            // 45.
            assertTrue(codes[i] + " level " + levels[i] + " drawn as " + drawn, Math.abs(drawn - levels[i]) <= 5);
        }
    }

    static String text(Activity activity, int boxId, int textId) {
        return ((TextView) activity.findViewById(boxId).findViewById(textId)).getText().toString();
    }

    /** The share of a gauge's height drawn in its ink colour, in percent, as the picture shows it. */
    static int drawnLevel(View gauge, int inkRgb) {
        Bitmap bitmap = Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(bitmap));
        // Samples one column at a quarter of the width and counts the rows there. For example, 80
        // inked rows in a 200-pixel gauge give 40.
        int x = gauge.getWidth() / 4;
        int inked = 0;
        for (int y = 0; y < gauge.getHeight(); y++) {
            // Only an exact RGB match counts, with alpha ignored; blended edge pixels are not
            // counted as ink.
            if ((bitmap.getPixel(x, y) & 0xFFFFFF) == (inkRgb & 0xFFFFFF)) {
                inked++;
            }
        }
        return Math.round(inked * 100f / gauge.getHeight());
    }
}
