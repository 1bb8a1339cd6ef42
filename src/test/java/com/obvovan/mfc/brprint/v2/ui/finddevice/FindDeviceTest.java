/*
 * Runs the top screen's device finder under Robolectric for Bluetooth, USB, typed-in and searched
 * network devices. For each, it checks that the chosen device becomes the app's default, appears
 * on the top screen's device button and is written to settings/device.json. Each test writes
 * EULAVersion 5 into shared_prefs_eula before launch and expects startup to reach TopActivity.
 * Before each test the device.address property is set and UsbDeviceManager's static instance is
 * cleared; After restores the property. waitUntil advances the main looper's clock and the host's
 * threads in steps, and page finds a finder tab's view through the fragment manager.
 */
package com.obvovan.mfc.brprint.v2.ui.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.usb.UsbDeviceManager;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import java.io.File;

/** J2: find and choose a device from the top screen's device button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindDeviceTest {

    /**
     * Falls back to loopback when the property is not set.
     */
    private static final String ADDRESS = System.getProperty("device.address", "127.0.0.1");

    private final AppHost host = new AppHost();
    private final String setting = System.getProperty("device.address");

    /** The setting points the code's fixed search and setup addresses at the device stand-in. */
    @Before
    public void pointTheFixedAddressesAtTheStandIn() {
        System.setProperty("device.address", ADDRESS);
    }

    /**
     * The app's USB manager is one per process, made with the application of the first test that
     * asks for it; each test here has its own application, so the manager of an earlier test is dropped.
     */
    @Before
    public void forgetTheUsbManagerOfAnEarlierTest() throws ReflectiveOperationException {
        // getDeclaredField throws if the field is missing or renamed, so the test fails in setup
        // rather than running with an earlier test's manager.
        java.lang.reflect.Field instance = UsbDeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void restoreTheSetting() {
        // System.setProperty rejects a null value, so a property that was absent before is cleared
        // instead.
        if (setting == null) {
            System.clearProperty("device.address");
        } else {
            System.setProperty("device.address", setting);
        }
    }

    /**
     * Writes the preference with commit, which stores it at once, so the value is in place before
     * launch. It then waits up to 30 s and requires the top screen to be TopActivity.
     */
    private Activity startToTop() throws Exception {
        TheApp app = (TheApp) host.app();
        app.getSharedPreferences("shared_prefs_eula", Context.MODE_PRIVATE).edit().putInt("EULAVersion", 5).commit();
        host.launch();
        Activity top = host.runUntil(TopActivity.class.getName(), 30000);
        assertEquals(TopActivity.class, top.getClass());
        return top;
    }

    @Test
    public void theDeviceButtonOpensTheFinder() throws Exception {
        Activity top = startToTop();
        Thread.sleep(600);
        host.click(top, "deviceButton");
        Activity finder = host.runUntil(FinddeviceMainActivity.class.getName(), 10000);
        assertEquals(FinddeviceMainActivity.class, finder.getClass());
        // Prints the finder's view tree to the test output; nothing is asserted on it.
        System.out.println(host.describe(finder));
        host.screenshot(finder, new File("target/screens/finder.png"));
    }

    @Test
    public void aBondedBluetoothPrinterConnectsAsAPocketJet() throws Exception {
        // One bonded printer whose name is a full model, so clicking the only row should connect
        // without asking for a model.
        ListView list = bluetoothPage("PJ-773");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertConnectedAsPocketJet("PJ-773");
    }

    /** A printer that names only its series is asked for its model, which it then connects as. */
    @Test
    public void aPocketJetOfUnknownModelConnectsAsTheChosenModel() throws Exception {
        ListView list = bluetoothPage("PocketJet");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The model question is an AlertDialog list; waits up to 5 s for both the dialog and its
        // ListView.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 5000);
        ListView models = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Index 3 must be this model, so the click below picks it.
        assertEquals("PocketJet 3 Plus", models.getAdapter().getItem(3).toString());
        models.performItemClick(models.getAdapter().getView(3, null, models), 3, 3);
        assertConnectedAsPocketJet("PocketJet 3 Plus");
    }

    /** The model question, still open when the screen is re-created (a rotation), comes back and is answered. */
    @Test
    public void thePocketJetModelQuestionOutlivesARotation() throws Exception {
        ListView list = bluetoothPage("PocketJet");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitUntil(() -> modelQuestion() != null, 5000);
        // Holds the dialog shown before the re-creation, so the wait below can tell the re-shown
        // dialog apart from it.
        android.app.AlertDialog asked = modelQuestion();
        // recreate destroys and rebuilds the finder as a rotation does; the fragment manager
        // restores the question's fragment, which then shows a new dialog.
        host.top().recreate();
        waitUntil(() -> modelQuestion() != null && modelQuestion() != asked, 5000);
        ListView models = modelQuestion().getListView();
        models.performItemClick(models.getAdapter().getView(3, null, models), 3, 3);
        assertConnectedAsPocketJet("PocketJet 3 Plus");
    }

    /**
     * Looks up the fragment tagged SelectPJModel on the current finder and returns its dialog, or
     * null when no such fragment exists. The casts assume the tagged fragment is a DialogFragment
     * holding an AlertDialog.
     */
    private android.app.AlertDialog modelQuestion() {
        android.support.v4.app.Fragment question = ((FinddeviceMainActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("SelectPJModel");
        return question == null ? null : (android.app.AlertDialog) ((android.support.v4.app.DialogFragment) question).getDialog();
    }

    /** A search that the user leaves and comes back to still ends: with nothing found it shows the empty view. */
    @Test
    public void aBluetoothSearchLeftAndReturnedToStillEnds() throws Exception {
        // Permissions granted and the adapter on, but no bonded devices, so the search finds
        // nothing.
        shadowOf(host.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity top = startToTop();
        Thread.sleep(600);
        host.click(top, "deviceButton");
        Activity finder = host.runUntil(FinddeviceMainActivity.class.getName(), 10000);
        host.click(finder, "wifi_type_devlist");
        android.view.View empty = page(finder, FindDeviceFragment.class).findViewById(R.id.empty_indicator);
        // The empty view must be hidden while the search runs; this is the starting state the test
        // needs.
        assertEquals(android.view.View.GONE, empty.getVisibility());
        // The finder goes to the background and comes back while the search is still running.
        host.leaveAndReturn();
        // Up to 10 s for the search to end and the empty view to appear.
        waitUntil(() -> empty.getVisibility() == android.view.View.VISIBLE, 10000);
        assertEquals(android.view.View.VISIBLE, empty.getVisibility());
    }

    /**
     * Grants the Bluetooth scan and connect permissions, turns the adapter on and bonds one device
     * with the given name, all before the app starts. It then walks from top to the finder's
     * Bluetooth list, waits up to 10 s for a row, and returns the list after asserting it has
     * exactly one.
     */
    private ListView bluetoothPage(String name) throws Exception {
        shadowOf(host.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A fixed hardware address; only the name differs between tests.
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:80:77:31:01:07");
        shadowOf(printer).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        Activity top = startToTop();
        Thread.sleep(600);
        host.click(top, "deviceButton");
        Activity finder = host.runUntil(FinddeviceMainActivity.class.getName(), 10000);
        host.click(finder, "wifi_type_devlist");
        ListView list = finder.findViewById(R.id.bluetooth_list);
        waitUntil(() -> list.getCount() > 0, 10000);
        host.screenshot(finder, new File("target/screens/finder-bluetooth.png"));
        assertEquals(1, list.getCount());
        return list;
    }

    /**
     * Waits for the top screen, then for the app's default device to become an EsDevice. It then
     * checks that the connector is a PJSeriesConnector before checking the name on screen and in
     * the settings file.
     */
    private void assertConnectedAsPocketJet(String model) throws Exception {
        Activity back = host.runUntil(TopActivity.class.getName(), 20000);
        assertEquals(TopActivity.class, back.getClass());
        TheApp app = (TheApp) host.app();
        waitUntil(() -> app.getDeviceList().getDefault() instanceof EsDevice, 10000);
        DeviceBase device = app.getDeviceList().getDefault();
        assertTrue(device instanceof EsDevice);
        assertTrue(device.getConnector() instanceof PJSeriesConnector);
        assertShownAndSaved(back, model);
    }

    /** A USB printer of the host is offered; a second one plugged in while the list shows the first joins it, through the screen's own thread. */
    @Test
    public void aUsbPrinterOfTheHostIsOffered() throws Exception {
        // Turns on the USB host feature and attaches one printer before startup, so the first list
        // already holds it.
        shadowOf(host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        UsbManager usb = (UsbManager) host.app().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(usbPrinter("/dev/bus/usb/001/002", "SER883"), true);

        Activity top = startToTop();
        Thread.sleep(600);
        host.click(top, "deviceButton");
        Activity finder = host.runUntil(FinddeviceMainActivity.class.getName(), 10000);
        host.click(finder, "wifi_type_usb");
        waitUntil(() -> usbList(finder) != null && usbList(finder).getCount() > 0, 10000);
        ListView list = usbList(finder);
        host.screenshot(finder, new File("target/screens/finder-usb.png"));
        assertEquals(1, list.getCount());
        System.out.println(host.describe(finder));

        // A second printer with its own device path and serial, attached while the list is shown.
        shadowOf(usb).addOrUpdateUsbDevice(usbPrinter("/dev/bus/usb/001/003", "SER884"), true);
        // The searcher's next pass finds it while the screen's thread is between frames: until that
        // thread runs, the adapter must still hold what the list last drew, or the list's next layout throws.
        Thread.sleep(3000);
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // Once the looper is advanced again, the second printer must show.
        waitUntil(() -> list.getCount() > 1, 10000);
        assertEquals(2, list.getCount());
    }

    /**
     * Builds a USB device with the given path and serial, fixed vendor and product ids, one
     * configuration holding one interface, and a serial reader that returns the same serial. The
     * two printers in the USB test differ only in path and serial.
     */
    private static UsbDevice usbPrinter(String path, String serial) {
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 100);
        configuration.setInterfaces(new UsbInterface[]{new UsbInterface(0, 0, "printer", 7, 1, 2)});
        return new UsbDevice.Builder(path, 0x04f9, 0x2100, 0, 0, 0,
                "Maker", "PJ-883", "1.0", new UsbConfiguration[]{configuration}, serial,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    @Test
    public void aDeviceAtAnAddressTypedInIsChosenAndSaved() throws Exception {
        // Started before the app and closed in finally, so the device answers as soon as its
        // address is typed in and never outlives the test.
        NetworkDeviceStandIn device = NetworkDeviceStandIn.start(ADDRESS);
        try {
            Activity top = startToTop();
            Thread.sleep(600);
            host.click(top, "deviceButton");
            Activity finder = host.runUntil(FinddeviceMainActivity.class.getName(), 10000);
            host.click(finder, "action_container");
            Activity manual = host.runUntil(WifiManuallyActivity.class.getName(), 10000);
            host.screenshot(manual, new File("target/screens/finder-manual.png"));

            host.click(manual, "wifi_manually_connect_button");
            // The condition never holds, so this only runs the looper and threads for 1 s, giving
            // the empty-address click time to have any effect.
            waitUntil(() -> false, 1000);
            assertEquals("an empty address is refused", WifiManuallyActivity.class, host.top().getClass());
            assertFalse(manual.isFinishing());

            // a free address where nothing answers: the cannot-connect dialog (on no Wi-Fi network here)
            ((EditText) manual.findViewById(R.id.wifi_manually_address)).setText("127.0.0.254");
            host.click(manual, "wifi_manually_connect_button");
            // The expected message joins three strings, the middle one with an empty network name.
            String cannotConnect = manual.getString(R.string.wifi_connect_failed_start)
                    + manual.getString(R.string.wifi_connect_failed_network, "")
                    + manual.getString(R.string.wifi_connect_failed_end);
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && cannotConnect.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000);
            assertEquals(cannotConnect, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            // Closes the dialog before the working address is tried.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            Thread.sleep(600);

            ((EditText) manual.findViewById(R.id.wifi_manually_address)).setText(ADDRESS);
            host.click(manual, "wifi_manually_connect_button");
            Activity back = host.runUntil(TopActivity.class.getName(), 30000);
            assertEquals(TopActivity.class, back.getClass());
            assertShownAndSaved(back, device.getModelName());
        } finally {
            device.close();
        }
    }

    @Test
    public void theNetworkSearchListsTheDeviceAndChoosingItSavesIt() throws Exception {
        ConnectivityManager network = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network before the app starts.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkDeviceStandIn device = NetworkDeviceStandIn.start(ADDRESS);
        try {
            Activity top = startToTop();
            Thread.sleep(600);
            host.click(top, "deviceButton");
            Activity finder = host.runUntil(FinddeviceMainActivity.class.getName(), 10000);
            // The outcome of this click is read from the list on the WifiSearchFragment page.
            host.click(finder, "manual_setup_button");
            // Waits up to 20 s for the search to list exactly the one device started above.
            waitUntil(() -> searchList(finder) != null && searchList(finder).getCount() > 0, 20000);
            ListView list = searchList(finder);
            host.screenshot(finder, new File("target/screens/finder-network.png"));
            assertEquals(1, list.getCount());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

            Activity back = host.runUntil(TopActivity.class.getName(), 30000);
            assertEquals(TopActivity.class, back.getClass());
            assertShownAndSaved(back, device.getModelName());
        } finally {
            device.close();
        }
    }

    /** Top's device button names the device once the change is done, and the settings file holds it. */
    private void assertShownAndSaved(Activity top, String model) throws Exception {
        // The name view inside the top screen's device button.
        TextView name = top.findViewById(R.id.deviceButton).findViewById(R.id.device_name);
        waitUntil(() -> name.getText().toString().contains(model), 20000);
        android.view.View root = top.getWindow().getDecorView();
        // Measures and lays out the whole window at its current size, so the screenshot is taken
        // from laid-out views.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(root.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(root.getHeight(), android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        host.screenshot(top, new File("target/screens/top-" + model + ".png"));
        assertTrue(name.getText().toString(), name.getText().toString().contains(model));
        // The settings file is checked only for the model text appearing somewhere in it; it is
        // not parsed.
        File saved = new File(host.app().getFilesDir(), "settings/device.json");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains(model));
    }

    /** Lets the app's threads and the main looper's clock run until the condition holds or the time is up. */
    private void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round checks the condition, then advances the main looper's clock by 100 ms and
        // gives the host 50 ms. waited counts only the 100 ms steps, so millis 10000 means at most
        // 100 rounds. The method returns quietly on timeout, so callers assert afterwards.
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.runUntil(null, 50);
        }
    }

    private static ListView usbList(Activity finder) {
        return list(finder, UsbSearchFragment.class);
    }

    private static ListView searchList(Activity finder) {
        return list(finder, WifiSearchFragment.class);
    }

    /**
     * Null when the page is not among the finder's fragments or has no view yet, so the waits'
     * conditions check for null first.
     */
    private static ListView list(Activity finder, Class<?> page) {
        android.view.View view = page(finder, page);
        return view == null ? null : view.findViewById(R.id.deviceList);
    }

    /**
     * Returns the view of the first fragment of the given class that has one; fragments without a
     * view are skipped, and null means no match.
     */
    private static android.view.View page(Activity finder, Class<?> page) {
        for (android.support.v4.app.Fragment fragment : ((FinddeviceMainActivity) finder).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }
}
