/*
 * Drives the web-printing flow under Robolectric, from the top screen's print button through the
 * filer's type list to the browser activity. The helpers write small HTML files into the app's
 * files directory, load them through the URL box and open the history screen. The tests check that
 * loaded pages appear in the history and that tapping a row reopens the same browser instance on
 * that page. They also check that 302 saved entries settle at 301 rows after one delete, that an
 * empty history shows its message, and that a tall rendered page prints as two pages. The history
 * database is closed before each test.
 */
package com.obvovan.mfc.brprint.v2.ui.webprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.ui.filer.FilerMainActivity;
import com.obvovan.mfc.brprint.v2.ui.print.PrintPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.print.PrintRun;
import com.obvovan.mfc.brprint.v2.ui.top.TopStart;

import host.AppHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import R.PreviewRenderer;

/** J21: Top's print button, the Filer's Web Page item, a page loaded, kept in the history and opened again from it, and printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh host with an
     * empty activity stack and must walk in from the top screen again.
     */
    private final AppHost host = new AppHost();

    /** Each test is a new process: the history database is opened afresh. */
    @Before
    public void newProcess() {
        WebHistoryStore.closeDatabase();
    }

    private static Activity browser(AppHost host) throws Exception {
        Activity top = TopStart.top(host);
        // The click only asks for the filer; runUntil below is what starts it and waits up to 10
        // seconds for it to come on top.
        top.findViewById(R.id.print_func_button).findViewById(R.id.button).performClick();
        Activity filer = host.runUntil(FilerMainActivity.class.getName(), 10000);
        TopStart.clickRow(host, filer, R.id.type_list, filer.getString(R.string.print_type_web_page));
        return host.runUntil(WebBrowserActivity.class.getName(), 10000);
    }

    private Activity history(Activity browser) throws Exception {
        Thread.sleep(600);
        host.click(browser, "web_browser_history_button");
        Activity history = host.runUntil(HistoryActivity.class.getName(), 10000);
        // the history loads in the background behind a progress dialog
        for (int i = 0; i < 100 && history.findViewById(R.id.listView2) == null
                && history.findViewById(R.id.no_bookmark_text) == null; i++) {
            // Each pass runs the main queue and any pending start for at least 50 ms. The 100
            // passes therefore give the list or the empty-history text at least five seconds to
            // appear, after which the screen is returned as it stands.
            host.runUntil(null, 50);
        }
        return history;
    }

    private String load(Activity browser, String name) throws Exception {
        File page = new File(browser.getFilesDir(), name);
        Files.write(page.toPath(), ("<html><head><title>" + name + "</title></head><body>A page</body></html>")
                .getBytes(StandardCharsets.UTF_8));
        // The file URL is returned so that callers can compare it with the WebView's last loaded
        // URL and pick the matching history row.
        String url = Uri.fromFile(page).toString();
        ((EditText) browser.findViewById(R.id.web_browser_url)).setText(url);
        host.click(browser, "web_browser_go_button");
        return url;
    }

    @Test
    public void aLoadedPageIsInTheHistoryAndOpensFromIt() throws Exception {
        Activity browser = browser(host);
        WebView web = browser.findViewById(R.id.web_browser_view);
        // the host's web engine reports each page as loaded
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();

        String first = load(browser, "first.html");
        // An enabled print button after the first load shows that the browser has taken the page
        // as finished.
        assertTrue(browser.findViewById(R.id.web_browser_print_button).isEnabled());
        String second = load(browser, "second.html");
        assertEquals(second, shadowOf(web).getLastLoadedUrl());

        Activity history = history(browser);
        ListView list = history.findViewById(R.id.listView2);
        // Two different files were loaded, so the history holds exactly two rows.
        assertEquals(2, list.getAdapter().getCount());
        host.screenshot(history, new File("target/screens/web-HistoryActivity.png"));

        // The history row returns to the browser that was already below it: runUntil must hand
        // back that same instance, and its WebView must then hold the first URL again.
        TopStart.clickRow(host, history, R.id.listView2, first);
        assertEquals(browser, host.runUntil(WebBrowserActivity.class.getName(), 10000));
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        host.screenshot(browser, new File("target/screens/web-WebBrowserActivity.png"));
    }

    /** A history longer than one load of 300: a row deleted, the rest load at the list's end, each page once. */
    @Test
    public void aLongHistoryLoadsItsLastPagesOnceAfterADelete() throws Exception {
        Activity browser = browser(host);
        // The entries go straight into the store without the browser loading any of them, and the
        // last argument is false for every entry.
        for (int i = 0; i < 302; i++) {
            WebHistoryStore.saveEntry(browser, "file:///page" + i + ".html", "Page " + i, false);
        }
        Activity history = history(browser);
        ListView list = history.findViewById(R.id.listView2);
        // Scrolling first lays the screen out at display size, which gives the list child views to
        // click.
        host.scrollToEnd(history);
        // Child 0 is the first row that the list has laid out, so deleting it leaves 302 − 1 = 301
        // entries.
        list.getChildAt(0).findViewById(R.id.print_web_delete_button).performClick();
        host.idle();

        // Selecting the last row on each pass pulls the list to its end, where the remaining rows
        // load. The count has to reach exactly 301, so a page loaded twice would push it past 301
        // and the assertion would fail.
        for (int i = 0; i < 100 && list.getCount() != 301; i++) {
            list.setSelection(list.getCount() - 1);
            host.runUntil(null, 50);
        }
        assertEquals(301, list.getCount());
    }

    @Test
    public void anEmptyHistorySaysSo() throws Exception {
        Activity history = history(browser(host));
        assertEquals(history.getString(R.string.re_history_result_null),
                ((TextView) history.findViewById(R.id.no_bookmark_text)).getText().toString());
    }

    /** A page as the host's web engine would draw it, 600 by 1500 view pixels: its upper half red, its lower half blue. */
    private static final class Page extends WebView {
        Page(Context context) {
            super(context);
        }

        @Override
        public void draw(Canvas canvas) {
            // Red fills the whole canvas first. The clip then keeps blue to y 750 to 1500, so the
            // colour changes exactly at mid-height of the 1500-pixel page.
            canvas.drawColor(Color.RED);
            canvas.clipRect(0, 750, 600, 1500);
            canvas.drawColor(Color.BLUE);
        }
    }

    @Test
    public void aPrintedPageReachesThePrinterDividedIntoPages() throws Exception {
        PrintRun run = new PrintRun();
        Activity browser = browser(run.host);
        // the host's web engine gives no content size: the page file and the intent are those printPage makes
        Uri image = PreviewRenderer.renderPreviewToFile(600, 1500, new Page(browser), browser.getCacheDir());
        Intent intent = new Intent(browser, PrintPreviewActivity.class);
        intent.setAction(PrintPreviewActivity.ACTION_VIEW_WEB_IMAGE);
        intent.setDataAndType(null, "text/html");
        intent.putExtra(PrintPreviewActivity.EXTRA_LONG_IMAGE, image);
        intent.putExtra(Intent.EXTRA_TEXT, "file:///page.html");
        intent.putExtra(Intent.EXTRA_SUBJECT, "A page");
        // The browser's own passData bundle is carried through unchanged to the preview.
        intent.putExtra("passData", browser.getIntent().getBundleExtra("passData"));
        intent.putExtra("extra.uuid", PrintFunc.UUID_SELF);
        browser.startActivity(intent);
        Activity preview = run.host.runUntil(PrintPreviewActivity.class.getName(), 10000);

        List<Bitmap> pages = run.print(preview);
        // The 1500-pixel-tall page arrives as two printed pages, sampled at 0.5, 0.1 on the first
        // and at 0.5, 0.5 on the second. The red half comes first and the blue half second.
        assertEquals(2, pages.size());
        assertEquals("red", PrintRun.colourAt(pages.get(0), 0.5, 0.1));
        assertEquals("blue", PrintRun.colourAt(pages.get(1), 0.5, 0.5));
    }
}
