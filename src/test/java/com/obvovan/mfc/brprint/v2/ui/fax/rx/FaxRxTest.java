/*
 * Drives the fax-receive screens of the app under Robolectric with the demo device as default.
 * startAtTop prepares and launches the app, press clicks a top-screen function button found by its
 * function's class, and tapRow sends a real down and up touch to a row of SubFuncActivity's list.
 * The first test goes from the fax button to the received list, opens the first fax, checks that
 * it turns read, counts the black pixels of its decoded page and prints it. The second sets the
 * stub's memory receive mode to print mode and expects the how-to dialog and no list.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.fax.rx.FaxPreviewItem;
import com.obvovan.mfc.brprint.v2.dev.func.FaxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.ui.parts.TopFuncButton;
import com.obvovan.mfc.brprint.v2.ui.top.SubFuncActivity;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;
import com.obvovan.mfc.phoenix.capabilities.types.FaxIsRead;
import com.obvovan.mfc.phoenix.fax.FaxEntry;

import app.evlatra.ResponseFeed;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;

import host.AppHost;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J12: the received faxes of the demo device are listed with caller names, one opens decoded, is read, and prints. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaxRxTest {

    /** The phone's contacts, which Robolectric lacks: one person whose number no fax came from. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Projection, selection and sort order are ignored, so every query gets this same
            // one-row cursor with the three phone columns.
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[] {"Alice", 1, "03-1111-2222"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Starts the app with the demo device and the agreement accepted, at the top screen. */
    public static Activity startAtTop(AppHost host) throws Exception {
        TheApp app = (TheApp) RuntimeEnvironment.getApplication();
        app.waitUntilReady();
        DeviceBase stub = app.getDeviceFactory().getStubDevice();
        app.getDeviceList().setDefault(stub);
        app.getFuncList().onDeviceChanged(stub);
        // The settings are saved before launch, so a start that reads them finds the stub as its
        // device.
        app.saveSettings();
        app.setEulaAccepted(true);
        // Registered under the contacts authority, so contact queries during the run reach
        // Contacts above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        host.launch();
        return host.runUntil(TopActivity.class.getName(), 30000);
    }

    /** Presses the top screen's function button whose function is of the given class. */
    public static void press(AppHost host, Activity activity, Class<?> funcClass) throws InterruptedException {
        Thread.sleep(600);
        // Searches the whole window's view tree, depth first, for the first button whose function
        // is an instance of funcClass.
        TopFuncButton button = find(activity.getWindow().getDecorView(), funcClass);
        assertNotNull(funcClass.getSimpleName(), button);
        // The click goes to the inner view with id button, not to the TopFuncButton itself.
        button.findViewById(R.id.button).performClick();
        host.idle();
    }

    /** Taps the row of SubFuncActivity's list whose function is of the given class, as a finger does. */
    public static void tapRow(AppHost host, Activity sub, Class<?> funcClass) throws InterruptedException {
        ListView list = sub.findViewById(R.id.list);
        // Polls in up to 100 rounds of host.runUntil(null, 100) until the list has child views; a
        // list still empty after that falls through to the error below.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            host.runUntil(null, 100);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows adapter position firstVisiblePosition + i, so only rows on screen are
            // searched and a scrolled list still maps correctly.
            if (funcClass.isInstance(list.getItemAtPosition(list.getFirstVisiblePosition() + i))) {
                View row = list.getChildAt(i);
                float x = row.getWidth() / 2f;
                // The touch lands at the row's center in the list's coordinates: half the row
                // width across, its top plus half its height down.
                float y = row.getTop() + row.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                // A DOWN and an UP 50 ms apart at one point make a tap, so the list's own touch
                // handling picks the row as for a finger.
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                // The main looper is idled 200 ms so that the click the list handles after the UP
                // can run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return;
            }
        }
        throw new AssertionError("no row of " + funcClass.getSimpleName());
    }

    private static TopFuncButton find(View v, Class<?> funcClass) {
        if (v instanceof TopFuncButton && funcClass.isInstance(((TopFuncButton) v).getFunc())) {
            return (TopFuncButton) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TopFuncButton b = find(((ViewGroup) v).getChildAt(i), funcClass);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void receivedFaxesAreListedOpenedDecodedMarkedReadAndPrinted() throws Exception {
        AppHost host = new AppHost();
        press(host, startAtTop(host), FaxFunc.class);
        tapRow(host, host.runUntil(SubFuncActivity.class.getName(), 10000), FaxRxFunc.class);
        Activity rx = host.runUntil(FaxRxActivity.class.getName(), 10000);
        ListView list = rx.findViewById(R.id.fax_rx_list);
        // Up to 100 rounds of waiting until the adapter is set and has rows; the assertions then
        // read its count.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            host.runUntil(null, 100);
        }
        host.screenshot(rx, new File("target/screens/fax_rx_list.png"));
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(String.valueOf(list.getAdapter().getItem(0)), String.valueOf(list.getAdapter().getItem(0)).startsWith("Office "));
        assertTrue(String.valueOf(list.getAdapter().getItem(1)).startsWith("Branch "));

        // entries is private, so it is read by reflection; the same FaxEntry object is checked
        // before and after the click.
        Field field = FaxRxActivity.class.getDeclaredField("entries");
        field.setAccessible(true);
        FaxEntry first = ((List<FaxEntry>) field.get(rx)).get(0);
        assertEquals(FaxIsRead.Unread, first.getRead());
        list.performItemClick(list, 0, 0);
        Activity preview = host.runUntil(FaxPrintPreviewActivity.class.getName(), 20000);
        assertEquals(FaxPrintPreviewActivity.class, preview.getClass());
        assertEquals(FaxIsRead.Read, first.getRead());

        List<FaxPreviewItem> pages = (List<FaxPreviewItem>) preview.getIntent().getSerializableExtra(FaxPrintPreviewActivity.extraFaxItemArrays);
        assertEquals(1, pages.size());
        Bitmap page = BitmapFactory.decodeFile(new File(pages.get(0).getPrintableSourceBitmapUri().getPath()).getPath());
        // 1728 pixels is the G3 fax line width; the page is 200 lines high, so 345600 pixels in
        // all.
        assertEquals(1728, page.getWidth());
        assertEquals(200, page.getHeight());
        int[] pixels = new int[1728 * 200];
        page.getPixels(pixels, 0, 1728, 0, 0, 1728, 200);
        int black = 0;
        for (int pixel : pixels) {
            // Masking off alpha counts each pixel whose RGB is exactly 0, whatever its
            // transparency.
            black += (pixel & 0xFFFFFF) == 0 ? 1 : 0;
        }
        assertEquals("the black runs of the fax's G3 data", 96000, black);
        host.runUntil(null, 1000);
        host.screenshot(preview, new File("target/screens/fax_rx_preview.png"));
        View print = preview.findViewById(R.id.btnPrint);
        assertTrue(print.isEnabled());
        print.performClick();
        // pendingTask is private; the task the print click started is read by reflection and
        // waited on for at most 10 seconds, with a TimeoutException past that.
        Field task = FaxPrintPreviewActivity.class.getDeclaredField("pendingTask");
        task.setAccessible(true);
        AsyncTaskWithTPE<?, ?, ?> job = (AsyncTaskWithTPE<?, ?, ?>) task.get(preview);
        ResponseFeed printed = (ResponseFeed) job.get(10, TimeUnit.SECONDS);
        assertTrue("the demo device printed the fax page", printed.success);
    }

    @Test
    public void aDeviceThatDoesNotReceiveToMemoryShowsTheHowToDialogAndNoList() throws Exception {
        AppHost host = new AppHost();
        Activity top = startAtTop(host);
        TheApp app = (TheApp) top.getApplication();
        DeviceBase stub = (DeviceBase) app.getDeviceList().getDefault();
        // Switches the stub device's memory receive mode to print mode before any fax screen
        // opens, so the app sees a device that doesn't receive to memory.
        stub.getMibPortAdapter().setValue(null, stub.getOid().getFaxMemoryReceiveMode().getOidString(),
                MibPortAdapter.MibType.Integer32, OidFactory.printMode);
        press(host, top, FaxFunc.class);
        SubFuncActivity sub = (SubFuncActivity) host.runUntil(SubFuncActivity.class.getName(), 10000);
        tapRow(host, sub, FaxRxFunc.class);
        host.runUntil(null, 2000);
        assertNotNull(sub.getDialogFragmentManager().findFragmentByTag("fax.rx.how.to.use"));
        // SubFuncActivity is still on top, so no received-fax list was opened.
        assertEquals(sub, host.top());
    }
}
