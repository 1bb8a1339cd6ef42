/*
 * Walks through wireless setup of a new device in Robolectric, on a JoiningWifiManager shadow that
 * joins a network when it is enabled with attemptConnect. The phone is put on HOME, and both HOME
 * and the open SETUP network are configured and listed as scan results. Flow: Top, then the
 * finder's setup button, the model list filtered to DCP-T520W, the search dialog and the network
 * choice. With the right password setup ends on the success screen and Top then names the device.
 * With a wrong one the running screen shows its password error dialog. The device.address property
 * is pointed at ADDRESS before each test and put back after.
 */
package com.obvovan.mfc.brprint.v2.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.finddevice.FinddeviceMainActivity;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** J18: wireless setup of a new device through its setup network, from the finder's help page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WlanSetupTest.JoiningWifiManager.class)
public class WlanSetupTest {

    /**
     * Set from the device.address system property when the instance is created, with the loopback
     * address as fallback.
     */
    private static final String ADDRESS = System.getProperty("device.address", "127.0.0.1");
    /** The network the phone is on, which the device sees too, and its password. */
    private static final String HOME = "StandInHome";
    /**
     * The password the tests type; the wrong-password test types a different one.
     */
    private static final String PASSWORD = "standin-pass";
    /**
     * The setup network's SSID, configured and listed in the scan results next to HOME.
     */
    private static final String SETUP = "SETUP-DCP-T520W";

    /** The host's Wi-Fi: enabling a configured network joins it, as Android does. */
    @Implements(WifiManager.class)
    public static class JoiningWifiManager extends ShadowWifiManager {
        @Implementation
        @Override
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            // The parent shadow's result is returned unchanged; joining is added only when
            // attemptConnect is true and the id matches a configured network.
            boolean enabled = super.enableNetwork(netId, attemptConnect);
            for (WifiConfiguration config : getConfiguredNetworks()) {
                if (config.networkId == netId && attemptConnect) {
                    // WifiConfiguration keeps the SSID in double quotes, as openNetworkChoice
                    // stores it, so they are stripped to get the bare name.
                    join(config.SSID.replace("\"", ""));
                }
            }
            return enabled;
        }

        /**
         * Makes a fresh WifiInfo with the given SSID and the loopback address and sets it as the
         * current connection, which is what "joined" means to this shadow.
         */
        void join(String ssid) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            ShadowWifiInfo shadow = Shadow.extract(info);
            shadow.setSSID(ssid);
            try {
                // An IP literal is parsed without any lookup.
                shadow.setInetAddress(InetAddress.getByName("127.0.0.1"));
            } catch (java.net.UnknownHostException e) {
                throw new IllegalStateException(e);
            }
            setConnectionInfo(info);
        }
    }

    private final AppHost host = new AppHost();
    private final String setting = System.getProperty("device.address");

    /** The setting points the code's fixed search and setup addresses at the device stand-in. */
    @Before
    public void pointTheFixedAddressesAtTheStandIn() {
        System.setProperty("device.address", ADDRESS);
    }

    @After
    public void restoreTheSetting() {
        // Restores the captured value, or clears the property if it was not set at the start.
        if (setting == null) {
            System.clearProperty("device.address");
        } else {
            System.setProperty("device.address", setting);
        }
    }

    @Test
    public void aNewDeviceJoinsTheChosenNetwork() throws Exception {
        // Each test starts its own device at ADDRESS and closes it in finally, even when an
        // assertion fails.
        NetworkDeviceStandIn device = NetworkDeviceStandIn.start(ADDRESS);
        try {
            Activity main = openNetworkChoice();
            ((EditText) main.findViewById(R.id.password)).setText(PASSWORD);
            this.host.click(main, "next");

            // Allows up to 60 s, since the flow passes through the device's setup network and back
            // to HOME.
            Activity succeed = this.host.runUntil(WlanSetupSucceedActivity.class.getName(), 60000);
            this.host.screenshot(succeed, new File("target/screens/setup-succeed.png"));
            assertEquals(WlanSetupSucceedActivity.class, succeed.getClass());
            // The success dialog must name HOME as the network the device joined.
            assertEquals(HOME, ((TextView) succeed.findViewById(R.id.setup_succeed_connect_dialog_ssid)).getText().toString());
            Thread.sleep(300);
            this.host.click(succeed, "setup_succeed_connect_ok_button");

            Activity newTop = this.host.runUntil(TopActivity.class.getName(), 30000);
            TextView name = newTop.findViewById(R.id.deviceButton).findViewById(R.id.device_name);
            // Top fills in the device name late, so the test waits up to 20 s for it to contain
            // the model name. The assert then shows the text actually found.
            waitUntil(() -> name.getText().toString().contains(device.getModelName()), 20000);
            assertTrue(name.getText().toString(), name.getText().toString().contains(device.getModelName()));
        } finally {
            device.close();
        }
    }

    /** The device refuses a wrong password: the user is told so and setup stays where it was. */
    @Test
    public void aWrongPasswordIsReported() throws Exception {
        NetworkDeviceStandIn device = NetworkDeviceStandIn.start(ADDRESS);
        try {
            Activity main = openNetworkChoice();
            ((EditText) main.findViewById(R.id.password)).setText("not-the-password");
            this.host.click(main, "next");

            Activity running = this.host.runUntil(WlanSetupRunningActivity.class.getName(), 10000);
            // The error dialog's fragment tag is the running activity's simple name followed by
            // ".password.error.dialog".
            String passwordError = WlanSetupRunningActivity.class.getSimpleName() + ".password.error.dialog";
            android.support.v4.app.FragmentManager fragments = ((FragmentActivity) running).getSupportFragmentManager();
            waitUntil(() -> fragments.findFragmentByTag(passwordError) != null, 30000);
            assertTrue(fragments.findFragmentByTag(passwordError) != null);
        } finally {
            device.close();
        }
    }

    /** From the start to the screen that asks which network the device is to join. */
    private Activity openNetworkChoice() throws Exception {
        Context app = host.app();
        // Grants the Wi-Fi and location permissions and turns location on before the flow starts.
        shadowOf(host.app()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // This local named host is the Wi-Fi shadow and hides the AppHost field, which is why the
        // code below uses this.host.
        JoiningWifiManager host = Shadow.extract(wifi);
        // Both networks are configured up front, so enabling either one through the shadow joins
        // it.
        for (String ssid : new String[]{HOME, SETUP}) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            wifi.addNetwork(config);
        }
        host.join(HOME);
        // HOME is listed as WPA2-secured on 2412 MHz and SETUP as open ([ESS] only) on 2437 MHz,
        // both at -40 dBm.
        host.setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(HOME, "00:00:00:00:00:01", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance(SETUP, "00:00:00:00:00:02", "[ESS]", -40, 2437)));

        Activity top = startToTop();
        Thread.sleep(600);
        this.host.click(top, "deviceButton");
        Activity finder = this.host.runUntil(FinddeviceMainActivity.class.getName(), 10000);
        Thread.sleep(300); // past ActivityBase's 200 ms guard against a second start
        this.host.click(finder, "wlan_setup_button");
        Activity prepare = this.host.runUntil(WlanSetupPrepareActivity.class.getName(), 10000);
        ((EditText) prepare.findViewById(R.id.wlan_setup_prepare_filter)).setText("DCP-T520W");
        RecyclerView models = prepare.findViewById(R.id.wlan_setup_prepare_list);
        // The view tree must be measured and laid out, or the RecyclerView has no view holders and
        // position 0 comes back null.
        layout(prepare);
        Thread.sleep(300);
        models.findViewHolderForAdapterPosition(0).itemView.performClick();

        Activity start = this.host.runUntil(WlanSetupModeStartActivity.class.getName(), 10000);
        this.host.screenshot(start, new File("target/screens/setup-start.png"));
        Thread.sleep(300);
        this.host.click(start, "search_button");
        // Waits up to 20 s for the search to show its dialog, then confirms it with the positive
        // button.
        waitUntil(() -> dialog(start) != null, 20000);
        this.host.screenshot(start, new File("target/screens/setup-found.png"));
        dialog(start).getView().findViewById(R.id.message_dialog_positive).performClick();

        Activity main = this.host.runUntil(WlanSetupMainActivity.class.getName(), 10000);
        TextView network = main.findViewById(R.id.selected_network);
        // The screen should preselect HOME, the network the phone is on.
        waitUntil(() -> HOME.contentEquals(network.getText()), 20000);
        this.host.screenshot(main, new File("target/screens/setup-main.png"));
        assertEquals(HOME, network.getText().toString());
        // Next stays disabled until a password is typed, which is why the callers set one before
        // clicking it.
        assertFalse("Next waits for the password", main.findViewById(R.id.next).isEnabled());
        return main;
    }

    /**
     * Returns the first DialogFragment that has a view, or null when there is none, so waitUntil
     * can poll for a dialog.
     */
    private static DialogFragment dialog(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    private Activity startToTop() throws Exception {
        // Stores 5 under EULAVersion in shared_prefs_eula before launch; the test then expects
        // TopActivity within 30 s.
        host.app().getSharedPreferences("shared_prefs_eula", Context.MODE_PRIVATE).edit().putInt("EULAVersion", 5).commit();
        host.launch();
        Activity top = host.runUntil(TopActivity.class.getName(), 30000);
        assertEquals(TopActivity.class, top.getClass());
        return top;
    }

    /**
     * Lays the window out at exactly 480 × 800 pixels.
     */
    private static void layout(Activity activity) {
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Lets the app's threads and the main looper's clock run until the condition holds or the time is up. */
    private void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round advances the main looper's clock by 100 ms and gives the host 50 ms. The
        // count follows the looper clock, so 20000 ms means at most 200 rounds, and it stops as
        // soon as the condition holds.
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.runUntil(null, 50);
        }
    }
}
