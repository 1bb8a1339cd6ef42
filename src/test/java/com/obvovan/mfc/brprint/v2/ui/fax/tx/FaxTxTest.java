/*
 * Drives the fax send screen under Robolectric. Each test reaches it from the top screen through
 * openSendScreen. The two full-send tests share sendDrawingAndTextToTypedAndSpeedDialNumbers,
 * which adds two pages through the Filer, adds one typed and one phone-book number, and confirms
 * the send. assertFaxJob then checks the job text, whether it is written as a .pjl file under the
 * app's func/fax.tx folder or received by a NetworkDeviceStandIn. Waits are bounded polling loops
 * that advance the host in 100 ms steps, so a screen, dialog or file that never appears makes the
 * test fail rather than hang.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.func.FaxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.ui.fax.rx.FaxRxTest;
import com.obvovan.mfc.brprint.v2.ui.filer.FilerMainActivity;
import com.obvovan.mfc.brprint.v2.ui.top.SubFuncActivity;


import com.obvovan.mfc.brprint.v2.ui.scan.ScanTest;

import devicestandin.NetworkDeviceStandIn;

import host.AppHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** J11: a fax of a drawn image and a text file to a typed and a speed-dial number, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaxTxTest {

    /** The document picker's provider: a file under its absolute path, with its display name. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with one row, whatever the projection, selection or sort. The name
         * is the URI's last segment and the size is the length of the file at the URI's path, so a
         * missing file reports size 0.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[] {uri.getLastPathSegment(), new File(uri.getPath()).length()});
            return c;
        }
        /**
         * The requested mode is ignored and the file is always opened read-only; a missing file
         * throws FileNotFoundException.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Every URI is reported as text/plain, so the picked document is treated as a text file
         * whatever its name.
         */
        @Override public String getType(Uri uri) { return "text/plain"; }
        /**
         * Insert, delete and update change nothing; the tests only read through this provider.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the send screen from the top screen. */
    static FaxTxActivity openSendScreen(AppHost host, Activity top) throws Exception {
        // The fax function leads first to the sub-function list, whose FaxTxFunc row opens the
        // send screen; each runUntil names the activity to reach and a 10000 ms limit.
        FaxRxTest.press(host, top, FaxFunc.class);
        FaxRxTest.tapRow(host, host.runUntil(SubFuncActivity.class.getName(), 10000), FaxTxFunc.class);
        return (FaxTxActivity) host.runUntil(FaxTxActivity.class.getName(), 10000);
    }

    /** Picks a file through the Filer: its list entry, then the system picker's answer. */
    private static void addPage(AppHost host, FaxTxActivity fax, int entry, Intent answer) throws Exception {
        Thread.sleep(300);
        fax.findViewById(R.id.fax_tx_filer_button).performClick();
        Activity filer = host.runUntil(FilerMainActivity.class.getName(), 10000);
        ListView types = filer.findViewById(R.id.type_list);
        Thread.sleep(300);
        // The entry is passed as both position and row id; callers pass 0 with an image answer and
        // 1 with a document answer.
        types.performItemClick(types.getChildAt(entry), entry, entry);
        host.idle();
        // The Filer's request to the system picker is only recorded, not launched; receiveResult
        // hands the given answer back with RESULT_OK as if the picker had returned it.
        ShadowActivity.IntentForResult picker = shadowOf(filer).getNextStartedActivityForResult();
        shadowOf(filer).receiveResult(picker.intent, Activity.RESULT_OK, answer);
        host.runUntil(FaxTxActivity.class.getName(), 10000);
        // The page count is taken before loading so the loop can see it grow; after 200 steps of
        // 100 ms the loop simply ends, and the caller's size assertion reports the failure.
        int pages = fax.getFaxTxFunc().getPreviewImageList().size();
        for (int i = 0; i < 200 && fax.getFaxTxFunc().getPreviewImageList().size() == pages; i++) {
            host.runUntil(null, 100);
        }
    }

    @Test
    public void aFaxOfTwoPagesToTwoNumbersIsWrittenByTheDemoDevice() throws Exception {
        AppHost host = new AppHost();
        // startAtTop gives the top screen, and openSendScreen goes on from there to the send
        // screen.
        FaxTxActivity fax = openSendScreen(host, FaxRxTest.startAtTop(host));
        sendDrawingAndTextToTypedAndSpeedDialNumbers(host, fax);
        File pjl = null;
        // Up to 300 steps of 100 ms, about 30 s; only the first .pjl file listed is read.
        for (int i = 0; i < 300 && pjl == null; i++) {
            host.runUntil(null, 100);
            File[] found = new File(fax.getFilesDir(), "func/fax.tx").listFiles((d, n) -> n.endsWith(".pjl"));
            // The file exists before the job is written into it: wait for its closing escape.
            pjl = found == null || found.length == 0 || !new String(Files.readAllBytes(found[0].toPath()),
                    StandardCharsets.ISO_8859_1).endsWith("%-12345X\n") ? null : found[0];
        }
        // ISO_8859_1 maps each byte to exactly one char, so binary page data passes through
        // without decoding errors.
        assertFaxJob(new String(Files.readAllBytes(pjl.toPath()), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void anEmptyNumberIsNotAdded() throws Exception {
        AppHost host = new AppHost();
        FaxTxActivity fax = openSendScreen(host, FaxRxTest.startAtTop(host));
        EditText number = fax.findViewById(R.id.fax_address_input);
        // An empty field followed by Enter must leave the number list empty, the input still shown
        // and the send button disabled.
        number.setText("");
        number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.idle();
        assertEquals(0, fax.getFaxTxFunc().getSendFaxNumList().getNumList(null).size());
        assertEquals(View.VISIBLE, number.getVisibility());
        assertTrue(!fax.findViewById(R.id.job_send_button).isEnabled());
    }

    @Test
    public void theSameFaxReachesTheWifiDevicesPrintPort() throws Exception {
        String address = System.getProperty("device.address", "127.0.0.1");
        String setting = System.getProperty("device.address");
        System.setProperty("device.address", address);
        NetworkDeviceStandIn device = NetworkDeviceStandIn.start(address);
        // The try ensures the network device is closed and the property restored even when an
        // assertion fails.
        try {
            AppHost host = new AppHost();
            ((TheApp) host.app()).waitUntilReady();
            ((TheApp) host.app()).setEulaAccepted(true);
            // Registers the contacts provider from FaxRxTest under the system contacts authority
            // for this run.
            Robolectric.setupContentProvider(FaxRxTest.Contacts.class, android.provider.ContactsContract.AUTHORITY);
            Activity top = ScanTest.startWithNetworkDevice(host, device);
            host.runUntil(null, 2000);

            FaxTxActivity fax = openSendScreen(host, top);
            sendDrawingAndTextToTypedAndSpeedDialNumbers(host, fax);
            // Polls up to 300 times at 100 ms for any file in the device's jobs folder; the first
            // received job is then checked.
            for (int i = 0; i < 300 && device.jobsFolder().list().length == 0; i++) {
                host.runUntil(null, 100);
            }
            assertFaxJob(new String(Files.readAllBytes(device.receivedJobs().get(0).toPath()), StandardCharsets.ISO_8859_1));
        } finally {
            device.close();
            if (setting == null) {
                System.clearProperty("device.address");
            }
        }
    }

    private static void assertFaxJob(String job) {
        // One number is typed; the other is chosen from the device's speed dial.
        assertTrue(job, job.contains("DIALNUM[0123456789]"));
        assertTrue(job, job.contains("DIALNUM[0312345678]"));
        // Splitting on ESC followed by PUTDATA[ leaves the header as element 0. For example, "head
        // ESC PUTDATA[2048,… ESC PUTDATA[1500,…" gives three elements, so a length of 3 means
        // exactly two page blocks.
        String[] pages = job.split("\u001bPUTDATA\\[");
        assertEquals("one fax page of encoded data per page", 3, pages.length);
        for (int i = 1; i < pages.length; i++) {
            // The number before the first comma of each block must exceed 1000; a block with no
            // comma makes substring throw.
            assertTrue(Integer.parseInt(pages[i].substring(0, pages[i].indexOf(','))) > 1000);
        }
    }

    /** Adds a drawn image and a text file from the Filer, a typed number and one from the speed dial, and sends. */
    private static void sendDrawingAndTextToTypedAndSpeedDialNumbers(AppHost host, FaxTxActivity fax) throws Exception {
        File dir = fax.getCacheDir();

        // A 400 by 300 white image with a black bar from (50,50) to (350,120), so the page has
        // visible ink.
        Bitmap drawn = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(50, 50, 350, 120, paint);
        File image = new File(dir, "drawing.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent photos = new Intent();
        // The image answer carries its file URI in the intent's clip data, not in its data field.
        photos.setClipData(ClipData.newRawUri("", Uri.fromFile(image)));
        addPage(host, fax, 0, photos);
        assertEquals(1, fax.getFaxTxFunc().getPreviewImageList().size());

        File text = new File(dir, "note.txt");
        Files.write(text.toPath(), "Fax test from a text file\n".getBytes(StandardCharsets.UTF_8));
        // The registered authority must match the URI below, or the resolver cannot reach
        // Documents.
        Robolectric.setupContentProvider(Documents.class, "fax.test.documents");
        addPage(host, fax, 1, new Intent().setData(Uri.parse("content://fax.test.documents" + text.getAbsolutePath())));
        host.runUntil(null, 2000);
        host.screenshot(fax, new File("target/screens/fax_tx_pages.png"));
        assertEquals(2, fax.getFaxTxFunc().getPreviewImageList().size());

        EditText number = fax.findViewById(R.id.fax_address_input);
        number.setText("0123456789");
        // Enter adds the typed number to the list, so the list holds one entry afterwards.
        number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.idle();
        assertEquals(1, fax.getFaxTxFunc().getSendFaxNumList().getNumList(null).size());
        host.screenshot(fax, new File("target/screens/fax_tx_number.png"));

        // The number list's last row opens the phone book; its device tab holds the speed dial.
        ListView chosen = ((FaxTxAddressBarView) fax.findViewById(R.id.fax_address_bar)).phoneNumsListView;
        // getView with a null convertView builds a fresh row for the last position, and its toggle
        // is clicked directly.
        int last = chosen.getAdapter().getCount() - 1;
        Thread.sleep(300);
        chosen.getAdapter().getView(last, null, chosen).findViewById(R.id.fax_direct_input_toggle).performClick();
        Activity book = host.runUntil(FaxTxPhoneNumbersActivity.class.getName(), 10000);
        TabHost tabs = book.findViewById(android.R.id.tabhost);
        // The tabs appear later than the activity, so setting the tab waits until they are
        // visible, up to 100 steps of 100 ms.
        for (int i = 0; i < 100 && book.findViewById(android.R.id.tabs).getVisibility() != View.VISIBLE; i++) {
            host.runUntil(null, 100);
        }
        tabs.setCurrentTabByTag("from_device");
        ListView speedDial = book.findViewById(R.id.fax_tx_phone_book_list);
        // At least two rows are needed because row 1 is used below.
        for (int i = 0; i < 100 && speedDial.getAdapter().getCount() < 2; i++) {
            host.runUntil(null, 100);
        }
        host.screenshot(book, new File("target/screens/fax_tx_phone_book.png"));
        View office = speedDial.getAdapter().getView(1, null, speedDial);
        assertEquals("Office", ((android.widget.TextView) office.findViewById(R.id.phone_book_name)).getText().toString());
        // Choosing the row's number and then the send button in the window returns to the send
        // screen with it added.
        office.findViewById(R.id.number).performClick();
        book.getWindow().getDecorView().findViewById(R.id.search_button_send).performClick();
        host.runUntil(FaxTxActivity.class.getName(), 10000);
        assertEquals(2, fax.getFaxTxFunc().getSendFaxNumList().getNumList(null).size());

        Thread.sleep(300);
        fax.findViewById(R.id.job_send_button).performClick();
        // The confirmation is shown as a dialog fragment; it is polled for up to 50 steps of 100
        // ms before its positive button is pressed.
        for (int i = 0; i < 50 && confirmDialog(fax) == null; i++) {
            host.runUntil(null, 100);
        }
        FaxTxPhoneBookDialog confirm = confirmDialog(fax);
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the first FaxTxPhoneBookDialog among the activity's support fragments whose dialog
     * exists, or null if none has one yet.
     */
    private static FaxTxPhoneBookDialog confirmDialog(FaxTxActivity fax) {
        for (android.support.v4.app.Fragment f : fax.getSupportFragmentManager().getFragments()) {
            if (f instanceof FaxTxPhoneBookDialog && ((FaxTxPhoneBookDialog) f).getDialog() != null) {
                return (FaxTxPhoneBookDialog) f;
            }
        }
        return null;
    }
}
