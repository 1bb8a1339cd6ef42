package com.obvovan.mfc.brprint.v2.ui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.StubConnector;
import com.obvovan.mfc.brprint.v2.dev.StubDevice;
import com.obvovan.mfc.brprint.v2.dev.DeviceCallback;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.evlatra.ImageFileContent;
import app.evlatra.SubmitParams;
import app.evlatra.SubmitResponse;
import app.stub.StubPrinterAdapter;
import host.AppHost;

/**
 * What the print tests share: the demo device as the saved default, the app started through the
 * launcher to Top, files the test makes (served the way a document or photo provider serves them),
 * and the pages that the demo device's printer adapter receives.
 */
public final class PrintRun {

    /** The demo device's printer adapter, keeping each job's ticket and decoded pages. */
    public static final class Received extends StubPrinterAdapter {
        /**
         * Filled on the printing thread and read by tests. Index i of jobs and of pages belongs to
         * the same job.
         */
        public final List<SubmitParams> jobs = new ArrayList<>();
        public final List<List<Bitmap>> pages = new ArrayList<>();

        Received() {
            super(new StubConnector());
        }

        @Override
        public SubmitResponse submit(SubmitParams params, DeviceCallback callback) throws InterruptedException {
            List<Bitmap> decoded = new ArrayList<>();
            // The content must be image files; any other content type fails this cast. A page that
            // cannot be decoded is kept as null.
            for (File file : ((ImageFileContent) params.content).jpegFileList) {
                decoded.add(BitmapFactory.decodeFile(file.getPath()));
            }
            // A job and its pages are added together under the lock, so the two lists never differ
            // in length.
            synchronized (this) {
                jobs.add(params);
                pages.add(decoded);
            }
            return super.submit(params, callback);
        }
    }

    /** A document or photo provider: content://picked/NAME serves the file NAME the test wrote. */
    public static final class Picked extends ContentProvider {
        static File dir() {
            // mkdirs() does nothing when the directory already exists, so every call may use it.
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
            dir.mkdirs();
            return dir;
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The last path segment is the file name, so names must be a single segment.
            File file = new File(dir(), uri.getLastPathSegment());
            // One row with the display name and size that callers read from a provider.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only, whatever mode is asked for.
            return ParcelFileDescriptor.open(new File(dir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    public final AppHost host = new AppHost();
    public final Received printer = new Received();
    public final TheApp app;

    /** The demo device as the saved default, its printer adapter watched, the agreement accepted. */
    public PrintRun() throws Exception {
        app = (TheApp) RuntimeEnvironment.getApplication();
        // The app must be ready before its device list is touched.
        app.waitUntilReady();
        DeviceBase stub = app.getDeviceFactory().getStubDevice();
        // The stub device's private printerAdapter is replaced so its jobs reach Received. This
        // fails if the field is renamed.
        Field field = StubDevice.class.getDeclaredField("printerAdapter");
        field.setAccessible(true);
        field.set(stub, printer);
        app.getDeviceList().setDefault(stub);
        // Tells the function list about the new default, then saves it so the launch reads it.
        app.getFuncList().onDeviceChanged(stub);
        app.saveSettings();
        app.getSharedPreferences("shared_prefs_eula", Context.MODE_PRIVATE).edit().putInt("EULAVersion", 5).commit();
        Robolectric.setupContentProvider(Picked.class, "picked");
    }

    /** Storage mounted with room to spare, as the share screens check before they go on. */
    public void mountStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // 100000 blocks in all, 90000 of them free and available.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
    }

    /** Starts the app from its launcher and waits for Top. */
    public Activity top() throws Exception {
        host.launch();
        Activity top = host.runUntil(TopActivity.class.getName(), 30000);
        assertEquals(TopActivity.class, top.getClass());
        return top;
    }

    /** Presses a function button of Top (its inner button) and waits for the screen it opens. */
    public Activity open(Activity top, int funcButton, Class<? extends Activity> screen) throws Exception {
        Thread.sleep(600);
        // The function button's clickable part is its inner button.
        top.findViewById(funcButton).findViewById(R.id.button).performClick();
        return host.runUntil(screen.getName(), 10000);
    }

    /** The conversion service's stand-in on this machine, started once, and the setting that points the app at it. */
    public static synchronized cloudstandin.ConversionServiceStandIn conversionService() throws IOException {
        if (conversion == null) {
            conversion = cloudstandin.ConversionServiceStandIn.start("127.0.0.1");
            System.setProperty("cloud.address", conversion.address());
        }
        return conversion;
    }

    private static cloudstandin.ConversionServiceStandIn conversion;

    /** An office file (a zip) holding the given entries. */
    public static Uri office(String name, String... entries) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            // Entries are name and content pairs: office("a.xlsx", "xl/workbook.xml",
            // "<workbook/>") writes one entry. An odd count fails on the last name.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new java.util.zip.ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // The bytes are read only after the zip stream is closed, since closing writes the end of
        // the archive.
        return file(name, bytes.toByteArray());
    }

    /** A file as a provider serves it. */
    public static Uri file(String name, byte[] content) throws IOException {
        // Overwrites any earlier file of the same name.
        try (FileOutputStream out = new FileOutputStream(new File(Picked.dir(), name))) {
            out.write(content);
        }
        return Uri.parse("content://picked/" + name);
    }

    /** A photo: its left half of one colour, its right half of another. */
    public static Uri photo(String name, int width, int height, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // width / 2 rounds down: for width 800, columns 0 to 399 keep the left colour and 400 to
        // 799 get the right one.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(right);
        try (FileOutputStream out = new FileOutputStream(new File(Picked.dir(), name))) {
            // JPEG blurs the edge between the halves, so checks sample away from it, at quarters
            // of the size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.parse("content://picked/" + name);
    }

    /** Waits for the preview, presses Print and waits until the printer has the job. */
    public List<Bitmap> print(Activity preview) throws Exception {
        // Waits up to 30 s for Print to be present, enabled and shown.
        View button = waitEnabled(preview, R.id.preview_print_button, 30000);
        Thread.sleep(1100);
        button.performClick();
        long end = System.currentTimeMillis() + 30000;
        // Runs the app until the first job arrives or 30 s pass.
        while (printer.jobs.isEmpty() && System.currentTimeMillis() < end) {
            host.runUntil(null, 100);
        }
        // Exactly one job must arrive.
        assertEquals(1, printer.jobs.size());
        host.runUntil(null, 3500);
        // The pages of that one job, in order.
        return printer.pages.get(0);
    }

    /** The plain colour at a point of a page given in parts of its size: red, green, blue, white or other. */
    public static String colourAt(Bitmap page, double x, double y) {
        // x and y must be at least 0 and less than 1; 1.0 lands just outside the page. For
        // example, 0.25 on a width of 800 is column 200.
        int c = page.getPixel((int) (page.getWidth() * x), (int) (page.getHeight() * y));
        // Alpha is ignored.
        int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        // White is tested first. The bounds allow for JPEG noise: r 240, g 48, b 32 counts as red.
        if (r > 200 && g > 200 && b > 200) return "white";
        if (r > 180 && g < 80 && b < 80) return "red";
        if (g > 180 && r < 80 && b < 80) return "green";
        if (b > 180 && r < 80 && g < 80) return "blue";
        return "other " + Integer.toHexString(c);
    }

    /** How many of the page's sampled points are dark: text or drawing on it. */
    public static int inked(Bitmap page) {
        int count = 0;
        // Samples every fourth pixel both ways: an 800 by 1000 page gives 200 by 250, or 50000
        // points.
        for (int y = 0; y < page.getHeight(); y += 4) {
            for (int x = 0; x < page.getWidth(); x += 4) {
                int c = page.getPixel(x, y);
                // A point is dark when r + g + b is below 300, out of at most 765.
                count += ((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff) < 300 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Runs the app in 100 ms steps until the view is present, enabled and shown, or time runs out.
     * Only presence is asserted, so a disabled view can be returned.
     */
    public View waitEnabled(Activity activity, int id, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        View view;
        do {
            host.runUntil(null, 100);
            view = activity.findViewById(id);
        } while ((view == null || !view.isEnabled() || !view.isShown()) && System.currentTimeMillis() < end);
        assertNotNull(view);
        return view;
    }
}
