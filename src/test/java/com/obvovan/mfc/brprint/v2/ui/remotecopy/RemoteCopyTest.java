/*
 * Drives the app from start-up to the remote copy screens, with a network device chosen by its
 * address, and checks what the device is asked to do or offers. Each test gets a new AppHost and a
 * device started before it and closed after it, so nothing carries over between tests. The UI
 * tests walk settings lists through clickRow, which finds a row by its shown title and clicks it.
 * The helpers for reaching Top, finding the function button and polling come from ScanTest and
 * CopyTest. The last test calls CopyLayoutEx.fromName directly, with no screens.
 */
package com.obvovan.mfc.brprint.v2.ui.remotecopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.dev.func.RemoteCopyFunc;
import com.obvovan.mfc.brprint.v2.ui.copy.CopyTest;
import com.obvovan.mfc.brprint.v2.ui.scan.ScanTest;

import com.obvovan.sdk.remotecopy.enumerate.CopyColorMode;
import com.obvovan.sdk.remotecopy.enumerate.CopyLayoutEx;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J10: the device copies with the settings chosen on the phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteCopyTest {
    /**
     * The system property "device.address" picks the address the device listens on; without it the
     * loopback address is used.
     */
    private static final String ADDRESS = System.getProperty("device.address", "127.0.0.1");

    /**
     * JUnit makes a new instance for each test, so each test gets its own AppHost.
     */
    private final AppHost host = new AppHost();
    private NetworkDeviceStandIn device;

    @Before
    public void startDevice() {
        // Closed again in stopDevice, which JUnit runs even when the test fails, so a failed test
        // still releases the device.
        device = NetworkDeviceStandIn.start(ADDRESS);
    }

    @After
    public void stopDevice() {
        device.close();
    }

    /** Clicks the row of a settings list that shows the given title. */
    private void clickRow(Activity activity, int listId, String title) throws IOException, InterruptedException {
        // The pause and the screenshot come before the search, so a row that is not found still
        // leaves a picture of the screen, named by activity class, e.g.
        // target/screens/remote-copy-RemoteCopyMainActivity.png.
        Thread.sleep(250);
        host.screenshot(activity, new File("target/screens/remote-copy-" + activity.getClass().getSimpleName() + ".png"));
        RecyclerView list = activity.findViewById(listId);
        // Only rows that are attached now are searched: a row scrolled out of view is not found
        // and raises the AssertionError below. Rows without a title view are skipped,
        // contentEquals compares the CharSequence text with the String, and the first match is
        // clicked and the host idled so the click's work runs before returning.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView rowTitle = list.getChildAt(i).findViewById(R.id.remote_copy_settings_item_title);
            if (rowTitle != null && title.contentEquals(rowTitle.getText())) {
                list.getChildAt(i).performClick();
                host.idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void theChosenColourModeIsSentToTheDevice() throws Exception {
        Activity top = ScanTest.startWithNetworkDevice(host, device);
        Thread.sleep(600);
        CopyTest.funcButton(top.getWindow().getDecorView(), RemoteCopyFunc.class).performClick();
        Activity main = host.runUntil(RemoteCopyMainActivity.class.getName(), 10000);
        assertEquals(RemoteCopyMainActivity.class, main.getClass());
        // The same title names a row in the main list and a row in the colour settings list: the
        // first click opens the colour screen, the second opens the dialog tagged "color_mode".
        String colour = main.getString(R.string.title_color_remove_background);
        clickRow(main, R.id.remote_copy_main_list, colour);
        Activity colours = host.runUntil(RemoteCopyColorSettingsActivity.class.getName(), 10000);
        clickRow(colours, R.id.remote_copy_color_list, colour);
        DialogFragment choices = (DialogFragment) ((FragmentActivity) colours).getSupportFragmentManager().findFragmentByTag("color_mode");
        RecyclerView options = choices.getView().findViewById(R.id.list_dialog_list);
        // The dialog's list is measured (0 is an UNSPECIFIED spec) and laid out at 600 by 600 by
        // hand so that it has child views; before layout getChildCount is 0 and no option would be
        // clicked.
        options.measure(0, 0);
        options.layout(0, 0, 600, 600);
        // Every option whose text equals R.string.color_auto is clicked, since the loop does not
        // stop at the first; the assertion below expects that choice to give CopyColorMode.Color.
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = options.getChildAt(i).findViewById(android.R.id.text1);
            if (main.getString(R.string.color_auto).contentEquals(option.getText())) {
                options.getChildAt(i).performClick();
            }
        }
        host.idle();
        colours.onBackPressed();
        main = host.runUntil(RemoteCopyMainActivity.class.getName(), 10000);
        RemoteCopyMainActivity copy = (RemoteCopyMainActivity) main;
        assertEquals("the colour copy is chosen", CopyColorMode.Color, copy.settings.colorMode);
        host.screenshot(main, new File("target/screens/remote-copy-main.png"));

        Button start = main.findViewById(R.id.remote_copy_start_button);
        // The start button turns disabled while the copy runs and enabled again once it ends;
        // waitUntil polls up to 20000 ms and does not fail by itself, which is why the assertion
        // follows it.
        start.performClick();
        assertFalse(start.isEnabled());
        ScanTest.waitUntil(host, start::isEnabled, 20000);
        assertTrue("the device took the copy", start.isEnabled());
        assertNull(copy.getSupportFragmentManager().findFragmentByTag("remote.copy.error"));
        assertEquals(1, device.receivedCopyCommands().size());
        // (?s) lets . cross line breaks, and up to three characters may sit between ColorMode and
        // Color: "ColorMode=Color" matches, while "ColorMode=ColorAuto" does not, because \b needs
        // a word boundary after Color.
        assertTrue(device.receivedCopyCommands().get(0), device.receivedCopyCommands().get(0).matches("(?s).*ColorMode.{0,3}Color\\b.*"));
    }

    @Test
    public void theLayoutsOfADeviceWithoutValidationRulesCanBeChosen() throws Exception {
        Activity top = ScanTest.startWithNetworkDevice(host, device);
        Thread.sleep(600);
        CopyTest.funcButton(top.getWindow().getDecorView(), RemoteCopyFunc.class).performClick();
        Activity main = host.runUntil(RemoteCopyMainActivity.class.getName(), 10000);
        clickRow(main, R.id.remote_copy_main_list, main.getString(R.string.copy_advanced_settings));
        Activity other = host.runUntil(RemoteCopyOtherSettingsActivity.class.getName(), 10000);
        clickRow(other, R.id.remote_copy_other_list, main.getString(R.string.title_print_layout));
        DialogFragment choices = (DialogFragment) ((FragmentActivity) other).getSupportFragmentManager().findFragmentByTag("page_layout");
        RecyclerView options = choices.getView().findViewById(R.id.list_dialog_list);
        // The adapter's item count needs no layout, unlike the child views counted in the colour
        // test.
        assertEquals("the device's layouts are offered", 3, options.getAdapter().getItemCount());
    }

    /** A layout with no name is unknown, and the names looked up after it are still found. */
    @Test
    public void aLayoutWithNoNameLeavesLaterNamesFound() {
        assertEquals(CopyLayoutEx.UnKnown, CopyLayoutEx.fromName(null));
        assertEquals(CopyLayoutEx.Nup_2in1, CopyLayoutEx.fromName("2in1"));
    }
}
