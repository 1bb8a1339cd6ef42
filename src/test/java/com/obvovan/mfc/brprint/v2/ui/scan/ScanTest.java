/*
 * Tests scanning from the network device end to end, along with single pieces of the scan,
 * preview, hand-over and NFC code. startWithNetworkDevice is the shared path to Top: it stores the
 * EULA version, launches the app, types the device's address into the finder and waits until Top
 * names the model. RemoteCopyTest calls it and waitUntil too. waitUntil is the polling loop every
 * wait here builds on, and press answers a tagged dialog through it. Before each test the
 * FileProvider path map is emptied and a new device is started, and after each test the device is
 * closed. Some tests take no device and build views or parse data directly.
 */
package com.obvovan.mfc.brprint.v2.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefRecord;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.dev.scan.FileScanTaskBase;
import com.obvovan.mfc.brprint.v2.ui.finddevice.FinddeviceMainActivity;
import com.obvovan.mfc.brprint.v2.ui.finddevice.WifiManuallyActivity;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;
import com.obvovan.mfc.brprint.v2.ui.top.TopStart;
import com.obvovan.mfc.brprint.v2.uiparts.tipsdialog.GuidanceDialogFragment;
import com.obvovan.mfc.brprint.v2.uiparts.tipsdialog.GuidancePagerInfo;
import com.obvovan.mfc.brprint.v2.uiparts.tipsdialog.PagerInfoBase;

import com.obvovan.mfc.edittor.edit.paper.EdittorPaperSize;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.PointFF;
import com.obvovan.mfc.edittor.edit.paper.RectFF;
import com.obvovan.mfc.edittor.preview.TouchPreviewItemView;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.obvovan.mfc.edittor.util.PrintItem;
import com.obvovan.mfc.handover.HandOverController;
import com.obvovan.mfc.mbeam.nfc.NdefWscRecord;

import devicestandin.NetworkDeviceStandIn;
import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/** J7: scan two pages from the network device, see them in the preview, save and share them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    /**
     * The system property "device.address" picks the address the device listens on; without it the
     * loopback address is used.
     */
    private static final String ADDRESS = System.getProperty("device.address", "127.0.0.1");

    private final AppHost host = new AppHost();
    private NetworkDeviceStandIn device;

    @Before
    public void startDevice() throws Exception {
        // Emptied before the device starts and before the app can ask FileProvider for any URI in
        // this test.
        forgetFileProviderPaths();
        device = NetworkDeviceStandIn.start(ADDRESS);
    }

    /**
     * FileProvider keeps the folders it shares in a static map, made once in a process whose files
     * folder never moves; each test here has its own, so the map of an earlier test is dropped.
     */
    static void forgetFileProviderPaths() throws ReflectiveOperationException {
        // The field is private and static, so access is opened and get(null) reads it with no
        // instance; if the field is not there, getDeclaredField throws NoSuchFieldException and
        // the setup fails.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopDevice() {
        device.close();
    }

    /** From the start to Top with the network device chosen by its address, as a user types it in the finder. */
    public static Activity startWithNetworkDevice(AppHost host, NetworkDeviceStandIn device) throws Exception {
        // commit writes synchronously, so EULAVersion 5 is stored before launch starts the app.
        host.app().getSharedPreferences("shared_prefs_eula", Context.MODE_PRIVATE).edit().putInt("EULAVersion", 5).commit();
        host.launch();
        Activity top = host.runUntil(TopActivity.class.getName(), 30000);
        Thread.sleep(600);
        host.click(top, "deviceButton");
        Activity finder = host.runUntil(FinddeviceMainActivity.class.getName(), 10000);
        host.click(finder, "action_container");
        Activity manual = host.runUntil(WifiManuallyActivity.class.getName(), 10000);
        ((EditText) manual.findViewById(R.id.wifi_manually_address)).setText(device.getAddress());
        host.click(manual, "wifi_manually_connect_button");
        top = host.runUntil(TopActivity.class.getName(), 30000);
        TextView name = top.findViewById(R.id.deviceButton).findViewById(R.id.device_name);
        // Top is shown again before it names the device; polling until the device button's name
        // contains the model name waits for that. On timeout the method still returns Top, and the
        // caller's later steps fail instead.
        waitUntil(host, () -> name.getText().toString().contains(device.getModelName()), 30000);
        return top;
    }

    /**
     * Each round checks the condition first, then moves the paused main looper's clock on by 100
     * ms and lets the host run for 50 ms. waited counts the 100 ms steps, so 20000 allows at most
     * 200 rounds. A condition already true returns at once, and a timeout returns without error.
     */
    public static void waitUntil(AppHost host, BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.runUntil(null, 50);
        }
    }

    /** Answers the open dialog with the given tag as a user would press its button. */
    public static void press(AppHost host, Activity activity, String tag, int which) throws InterruptedException {
        // If the dialog never shows, dialog returns null and the cast and getButton fail the test
        // with an exception; which is one of the DialogInterface.BUTTON_ constants.
        waitUntil(host, () -> dialog(activity, tag) != null, 30000);
        ((AlertDialog) dialog(activity, tag)).getButton(which).performClick();
        host.idle();
    }

    private static android.app.Dialog dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // Null for a missing fragment, a fragment with no dialog, or a dialog no longer showing,
        // so press does not click a dialog that was already dismissed.
        return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null : fragment.getDialog();
    }

    @Test
    public void twoPagesAreShownSavedAndShared() throws Exception {
        // Set before the app starts, so the scan below returns two pages.
        device.setPageCount(2);
        Activity top = startWithNetworkDevice(host, device);
        Thread.sleep(600);
        top.findViewById(R.id.scan_func_button).findViewById(R.id.button).performClick();
        Activity scan = host.runUntil(ScanMainActivity.class.getName(), 10000);
        host.click(scan, "scanButton");
        // The negative answer to the NEXT_TAG dialog is what leads on to the preview below.
        press(host, scan, FileScanTaskBase.NEXT_TAG, DialogInterface.BUTTON_NEGATIVE);

        Activity preview = host.runUntil(ScanPreviewActivity.class.getName(), 10000);
        assertEquals(ScanPreviewActivity.class, preview.getClass());
        TouchPreviewView pages = preview.findViewById(R.id.scan_preview_view);
        assertEquals(2, pages.getItemInfoList().size());
        // A condition that is never true makes this a fixed wait of 20 rounds before the
        // screenshot.
        waitUntil(host, () -> false, 2000);
        host.screenshot(preview, new File("target/screens/scan-preview.png"));

        // A receiving activity for ACTION_SEND_MULTIPLE with image/jpeg is registered so the share
        // has a target; the chooser's EXTRA_INTENT holds the real share, and each of its two URIs
        // must decode as a bitmap.
        ComponentName target = new ComponentName("share.target", "share.target.Receive");
        shadowOf(host.app().getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(host.app().getPackageManager()).addIntentFilterForActivity(target, new IntentFilter(Intent.ACTION_SEND_MULTIPLE, "image/jpeg"));
        host.click(preview, "scan_preview_share_button");
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> shared = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, shared.size());
        for (Uri uri : shared) {
            try (InputStream in = host.app().getContentResolver().openInputStream(uri)) {
                assertNotNull(BitmapFactory.decodeStream(in));
            }
        }

        // The PDF share is made on the same target; the loop idles in up to 400 steps of 50 ms,
        // about 20 s, until an activity start is recorded.
        shadowOf(host.app().getPackageManager()).addIntentFilterForActivity(target, new IntentFilter(Intent.ACTION_SEND, "application/pdf"));
        Thread.sleep(250);
        host.click(preview, "scan_preview_share_pdf_button");
        for (int i = 0; i < 400 && shadowOf(host.app()).peekNextStartedActivity() == null; i++) {
            host.idle();
            Thread.sleep(50);
        }
        share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        try (InputStream in = host.app().getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // A PDF file starts with the five ASCII bytes "%PDF-"; a short read fails the first
            // assertion.
            byte[] head = new byte[5];
            assertEquals(5, in.read(head));
            assertEquals("%PDF-", new String(head, "US-ASCII"));
        }

        // Saving finishes the preview with RESULT_OK. The inserts into the external images table
        // are then collected in order, and the two file names must end in _001.jpg and _002.jpg.
        host.click(preview, "scan_preview_save_button");
        waitUntil(host, preview::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        List<ContentValues> saved = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(host.app().getContentResolver()).getInsertStatements()) {
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())) {
                saved.add(insert.getContentValues());
            }
        }
        assertEquals(2, saved.size());
        assertTrue(saved.get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith("_001.jpg"));
        assertTrue(saved.get(1).getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith("_002.jpg"));
        assertEquals(ScanMainActivity.class, host.runUntil(ScanMainActivity.class.getName(), 5000).getClass());
    }

    /** The hand-over's SNMP check of a device that answers leaves no UDP listener open behind it. */
    @Test
    public void theHandOverReachabilityCheckClosesItsSnmpSession() throws Exception {
        // Listeners are counted as live threads whose names start with
        // DefaultUDPTransportMapping_. After the check the count has up to 20 polls of 100 ms to
        // fall back: with 0 before and 1 during the check, it must be 0 again within about 2 s.
        int before = snmpListeners();
        assertTrue(new HandOverController().isReachableWithRetries(InetAddress.getByName(device.getAddress())));
        for (int i = 0; i < 20 && snmpListeners() > before; i++) {
            Thread.sleep(100);
        }
        assertEquals(before, snmpListeners());
    }

    private static int snmpListeners() {
        int count = 0;
        // getAllStackTraces returns a snapshot of the live threads at the moment of the call.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("DefaultUDPTransportMapping_")) {
                count++;
            }
        }
        return count;
    }

    /** A guidance dialog over the scan screen, given its pages, shows the first. */
    @Test
    public void aGuidanceDialogShowsItsFirstPage() throws Exception {
        // TopStart.top reaches Top without the network device.
        Activity top = TopStart.top(host);
        top.findViewById(R.id.scan_func_button).findViewById(R.id.button).performClick();
        Activity scan = host.runUntil(ScanMainActivity.class.getName(), 10000);
        List<PagerInfoBase> pages = new ArrayList<>();
        pages.add(new GuidancePagerInfo(R.drawable.dot_inactive, "Lay the page face down"));
        GuidanceDialogFragment guidance = new GuidanceDialogFragment();
        guidance.setPagerList(pages);
        guidance.show(((FragmentActivity) scan).getSupportFragmentManager(), "guidance");
        // describe's text is the assertion message too, so a failure shows what the screen held.
        waitUntil(host, () -> host.describe(scan).contains("Lay the page face down"), 5000);
        assertTrue(host.describe(scan), host.describe(scan).contains("Lay the page face down"));
    }

    /** The demo device's scanner returns no pages: Scan ends in the scan-error dialog, with no crash. */
    @Test
    public void demoDeviceScanShowsTheScanErrorDialog() throws Exception {
        Activity top = TopStart.top(host);
        top.findViewById(R.id.scan_func_button).findViewById(R.id.button).performClick();
        Activity scan = host.runUntil(ScanMainActivity.class.getName(), 10000);
        host.click(scan, "scanButton");
        // Waits up to 30000 ms for the RETRY_TAG dialog, then checks its title and message against
        // R.string.cmn_fail_s and R.string.cmn_fail.
        waitUntil(host, () -> dialog(scan, FileScanTaskBase.RETRY_TAG) != null, 30000);
        AlertDialog error = (AlertDialog) dialog(scan, FileScanTaskBase.RETRY_TAG);
        assertEquals(scan.getString(R.string.cmn_fail_s), shadowOf(error).getTitle().toString());
        assertEquals(scan.getString(R.string.cmn_fail), shadowOf(error).getMessage().toString());
    }

    /** A scanned page is edited in crop mode: turned right, it still turns about the crop's centre, seen from the image's corner. */
    @Test
    public void aCroppedPageTurnedRightKeepsItsTurningCentre() {
        // Worked numbers: the crop's centre is (550, 850) and the image's corner is (100, 200), so
        // the offset after the turn must be (450, 650), give or take 0.5.
        PaperViewParam page = new PaperViewParam(EdittorPaperSize.A4, new PointFF(300, 300));
        page.setBitmapRect(new RectFF(100, 200, 1100, 1700));
        page.setCropRect(new RectFF(150, 250, 950, 1450));
        page.setCropMode(true);
        page.setRotateR90();
        assertEquals(page.getCropRect().centerX() - page.getBitmapRect().left, page.getBitmapRotateOffset().x, 0.5f);
        assertEquals(page.getCropRect().centerY() - page.getBitmapRect().top, page.getBitmapRotateOffset().y, 0.5f);
    }

    /** A preview page built without preview params, which its loader allows, shows its page and its check box once loaded. */
    @Test
    public void aPreviewPageWithoutParamsShowsItsCheckBoxOnceLoaded() throws Exception {
        // Always checked, with no URI; each bitmap is made at the requested size, and 1 by 1 when
        // no size is given.
        PrintItem scanned = new PrintItem() {
            public boolean isChecked() { return true; }
            public void setChecked(boolean checked) {}
            public boolean isCdLabelImage() { return false; }
            public Uri getPrintableBitmapUri() { return null; }
            public Bitmap getPrintableBitmap(Context context) { return getPrintableBitmap(context, 1, 1); }
            public Bitmap getPrintableBitmap(Context context, int width, int height) { return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); }
        };
        // The null last argument is the missing preview params; the check box must turn visible
        // within 5000 ms of polling.
        TouchPreviewItemView page = new TouchPreviewItemView(host.app(), scanned, 0, null);
        View checkBox = page.findViewById(R.id.checkbox);
        waitUntil(host, () -> checkBox.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, checkBox.getVisibility());
    }

    /** A one-page scan preview, refreshed, builds its page anew; the page it let go starts no new load. */
    @Test
    public void aRefreshedPreviewStartsNoLoadOnThePageItLetGo() throws Exception {
        // An 850 by 1100 JPEG written at quality 90 into the files folder is the one page handed
        // to the preview through EXTRA_DATA.
        File scanned = new File(host.app().getFilesDir(), "scanned_001.jpg");
        try (FileOutputStream out = new FileOutputStream(scanned)) {
            Bitmap.createBitmap(850, 1100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(scanned));
        Intent intent = new Intent(host.app(), ScanPreviewActivity.class).putParcelableArrayListExtra(ScanPreviewActivity.EXTRA_DATA, uris);
        // setup takes the activity through create, start and resume, and makes it visible.
        View pages = Robolectric.buildActivity(ScanPreviewActivity.class, intent).setup().get().findViewById(R.id.scan_preview_view);
        waitUntil(host, () -> shownPage(pages) != null, 5000);
        TouchPreviewItemView page = shownPage(pages);
        pages.invalidate();
        // After the refresh a different page view is found, and the one found before must hold no
        // task.
        assertNotSame(page, shownPage(pages));
        assertNull(page.getTask());
    }

    /**
     * Depth first, checking the view itself before its children, and returning the first
     * TouchPreviewItemView found or null.
     */
    private static TouchPreviewItemView shownPage(View view) {
        if (view instanceof TouchPreviewItemView) {
            return (TouchPreviewItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TouchPreviewItemView found = shownPage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A touched tag's Wi-Fi record with an odd byte at its end is a format error, the one its readers catch. */
    @Test(expected = FormatException.class)
    public void aWifiRecordWithAnOddLastByteIsAFormatError() throws Exception {
        byte[] payload = {0x10, 0x4A, 0x00, 0x01, 0x10, 0x00};
        // The record has an empty id; the test passes only if parse throws FormatException, as the
        // expected attribute requires.
        NdefWscRecord.parse(new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "application/vnd.wfa.wsc".getBytes("US-ASCII"), new byte[0], payload));
    }
}
