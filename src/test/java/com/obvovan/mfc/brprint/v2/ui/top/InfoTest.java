/*
 * Robolectric tests that open Top's Info screen through TopStart, tap one of its rows, and check
 * the screen, intent or saved preference that row leads to. One AppHost per test instance supplies
 * the app, waits for an activity by class name, idles the main looper and writes screenshots under
 * target/screens. Rows are found by their ListView id and the string resource of their title, so a
 * renamed title or a row moved to another list changes what a test must name. The teaser tests
 * first save registration values so that Info has a teaser row to show.
 */
package com.obvovan.mfc.brprint.v2.ui.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.base.BasUtil;

import host.AppHost;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J22: Top's info button, then each row of the Info screen opens the screen or link its code names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoTest {

    /**
     * JUnit 4 makes a fresh test instance for each test method, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    /**
     * Opens Info, taps the row with the given title text in the given list, then waits up to 10
     * seconds for the expected activity; the assertion fails if another one was reached.
     */
    private Activity open(int listId, int titleId, Class<? extends Activity> screen) throws Exception {
        Activity info = TopStart.info(host);
        TopStart.clickRow(host, info, listId, info.getString(titleId));
        Activity next = host.runUntil(screen.getName(), 10000);
        assertEquals(screen, next.getClass());
        // The file is named after the screen, e.g. target/screens/info-AboutActivity.png.
        host.screenshot(next, new File("target/screens/info-" + screen.getSimpleName() + ".png"));
        return next;
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Activity about = open(R.id.settingsListView, R.string.title_info_about_brother, AboutActivity.class);
        // The expected text follows whatever versionName the package declares, joined to the label
        // by one space.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertNotNull("the manifest names a version", version);
        assertEquals(about.getString(R.string.app_version) + " " + version,
                ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
    }

    @Test
    public void licencesListTheLicenseFilesAndShowEach() throws Exception {
        Activity licences = open(R.id.settingsListView, R.string.title_info_third_party_software, LicenseActivity.class);
        List<String> titles = new ArrayList<>();
        // Titles come from asset names ending in .license with that suffix cut, so x.license gives
        // x; other files in the folder are ignored.
        for (String name : licences.getAssets().list("license")) {
            if (name.endsWith(".license")) {
                titles.add(name.substring(0, name.length() - ".license".length()));
            }
        }
        LinearLayout list = licences.findViewById(R.id.license_layout);
        // One child view per license file; titles.get(0) below needs at least one, or it throws
        // IndexOutOfBoundsException.
        assertEquals(titles.size(), list.getChildCount());
        String first;
        try (InputStream in = licences.getAssets().open("license/" + titles.get(0) + ".license")) {
            first = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The first entry is numbered from 1 and holds the title, a blank line, the whole file
        // text and a trailing blank line; the test relies on the asset listing order matching the
        // display order.
        assertEquals("1. " + titles.get(0) + "\n\n" + first + "\n\n", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void theAgreementRowShowsTheAgreement() throws Exception {
        Activity eula = open(R.id.settingsListView, R.string.title_text4, InfoEulaActivity.class);
        // The body is compared with its newlines replaced by spaces, so the check holds only if
        // describe renders line breaks that way.
        assertTrue(host.describe(eula).contains(eula.getString(R.string.txt_eula_body).replace('\n', ' ')));
    }

    @Test
    public void networkSwitchOpensTheWifiSettings() throws Exception {
        Activity network = open(R.id.settingsListView, R.string.title_info_account_management, NetworkSwitchActivity.class);
        Thread.sleep(300); // past ActivityBase's 200 ms guard against a second start
        host.click(network, "network_switch_settings_button");
        // Robolectric records started intents instead of launching them; the next unread one must
        // be the Wi-Fi settings intent.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(network).getNextStartedActivity().getAction());
    }

    @Test
    public void accountManagementListsTheCloudServices() throws Exception {
        Activity accounts = open(R.id.accountListView, R.string.title_main_settings_account_management, AccountManagementActivity.class);
        ListView list = accounts.findViewById(R.id.account_management_listview);
        // The account adapter must hold four rows, and the rendered screen must include Dropbox's
        // label.
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(host.describe(accounts).contains(accounts.getString(R.string.bsgs_request_all_scanner_activity_dropbox)));
    }

    /** The firmware row has the one switch; turning it off is what Top's firmware check reads. */
    @Test
    public void theFirmwareSwitchTurnsTheUpdateCheckOff() throws Exception {
        Activity info = TopStart.info(host);
        ListView firmware = info.findViewById(R.id.firmwareListView);
        // Scrolling to the end lays out the firmware list so that getChildAt(0) has a view to
        // return.
        host.scrollToEnd(info);
        Switch check = firmware.getChildAt(0).findViewById(R.id.infoSwitch);
        assertEquals(View.VISIBLE, check.getVisibility());
        // The first settings row keeps its switch hidden, which ties the switch to the firmware
        // row only.
        assertEquals(View.GONE, ((ListView) info.findViewById(R.id.settingsListView)).getChildAt(0)
                .findViewById(R.id.infoSwitch).getVisibility());
        // The switch starts on; after one click the saved value, read with default true, must be
        // false, so a missing key also fails.
        assertTrue(check.isChecked());
        check.performClick();
        assertFalse(info.getSharedPreferences("shared_prefs_firmware", Context.MODE_PRIVATE)
                .getBoolean("shared_prefs_firmware_key", true));
    }

    @Test
    public void supportAndFaqOpenTheirPages() throws Exception {
        InfoActivity info = (InfoActivity) TopStart.info(host);
        host.screenshot(info, new File("target/screens/info-InfoActivity.png"));
        TopStart.clickRow(host, info, R.id.deviceListView, info.getString(R.string.title_info_contact_brother));
        Intent support = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals(Uri.parse(info.getSupportUrl()), support.getData());
        // The pause exceeds the 200 ms repeat-start guard so the second tap is not dropped; the
        // support intent was already read, so the next read sees the FAQ intent.
        Thread.sleep(600);
        TopStart.clickRow(host, info, R.id.deviceListView, info.getString(R.string.title_info_faq));
        assertEquals(Uri.parse(info.getFaqUrl()), shadowOf(info).getNextStartedActivity().getData());
    }

    /** Info with the teaser row that the registration service's answer leaves, its page opened. */
    private Activity openTeaserPage() throws Exception {
        // The teaser row needs both a page URL and a label saved under their shared keys; the
        // label "Supplies" is also the text the row is found by.
        BasUtil.saveRegistrationValue(host.app(), BasUtil.RegistrationUrlType.TeaserPage.getSharedKey(), "https://teaser.example/page");
        BasUtil.saveRegistrationValue(host.app(), BasUtil.DisplayTextType.InformationScreen.getSharedKey(), "Supplies");
        Activity info = TopStart.info(host);
        TopStart.clickRow(host, info, R.id.teaserListView, "Supplies");
        return info;
    }

    private static Dialog teaserPage(Activity activity) {
        // If no fragment has this tag, findFragmentByTag returns null and getDialog throws
        // NullPointerException.
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("teaser_page_dialog_fragment")).getDialog();
    }

    @Test
    public void theTeaserPageStaysOpenOnATouchOutside() throws Exception {
        Dialog teaser = teaserPage(openTeaserPage());
        assertTrue(teaser.isShowing());
        // An ACTION_OUTSIDE event with zero times and coordinates models a touch outside the
        // dialog; idle lets any posted dismissal run before the check.
        teaser.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        host.idle();
        assertTrue("a touch outside leaves the page open", teaser.isShowing());
    }

    @Test
    public void theTeaserPageOpensAgainWhenTheScreenTurns() throws Exception {
        Activity info = openTeaserPage();
        // host.top() is read after recreate because the activity is replaced, so the old reference
        // no longer holds the restored dialog.
        RuntimeEnvironment.setQualifiers("+land");
        info.recreate();
        host.idle();
        assertTrue(teaserPage(host.top()).isShowing());
    }
}
