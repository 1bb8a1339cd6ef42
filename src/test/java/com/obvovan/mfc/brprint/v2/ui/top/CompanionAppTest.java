/*
 * Checks that an installed companion map app gets a button in Top's pager that launches it.
 * Running under the ja-rJP qualifiers, the test registers the map package, a main activity and a
 * launcher intent filter with Robolectric's package manager. It then starts Top through TopStart
 * with the demo device. Pages are shown one at a time until find locates a PluginFunc button.
 * Clicking the button must start the registered component with both the new-task and multiple-task
 * flags set.
 */
package com.obvovan.mfc.brprint.v2.ui.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.dev.func.PluginFunc;
import com.obvovan.mfc.brprint.v2.ui.parts.TopFuncButton;

import host.AppHost;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

/** J23: an installed companion app shows in Top's pager, and its button starts the app's launch intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja-rJP")
public class CompanionAppTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    /**
     * Depth-first search that returns the first TopFuncButton whose func is of the given class, or
     * null. Unlike StatusScreens.topButton, it does not skip views that are not visible.
     */
    private static TopFuncButton find(View view, Class<?> funcClass) {
        if (view instanceof TopFuncButton && funcClass.isInstance(((TopFuncButton) view).getFunc())) {
            return (TopFuncButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TopFuncButton found = find(((ViewGroup) view).getChildAt(i), funcClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMapAppsButtonStartsItsLaunchIntent() throws Exception {
        // Guards against the locale qualifier not taking effect, since the test runs only with the
        // country JP.
        assertEquals("JP", Locale.getDefault().getCountry());
        ShadowPackageManager packages = shadowOf(host.app().getPackageManager());
        PackageInfo mapApp = new PackageInfo();
        mapApp.packageName = PluginFunc.MAP_PACKAGE_NAME;
        mapApp.applicationInfo = new ApplicationInfo();
        mapApp.applicationInfo.packageName = PluginFunc.MAP_PACKAGE_NAME;
        // Adds the package with an ApplicationInfo carrying the same package name.
        packages.installPackage(mapApp);
        ComponentName main = new ComponentName(PluginFunc.MAP_PACKAGE_NAME, "com.obvovan.mfc.mapprint.SelectMapActivity");
        // Registers the activity, then the MAIN and LAUNCHER filter, so the package manager can
        // resolve a launch intent for the package.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        Activity top = TopStart.top(host);
        ViewPager pager = top.findViewById(R.id.pager);
        TopFuncButton button = null;
        // Stops at the first page holding the button, or after the last page. Each page is set
        // without animation and idled so its buttons exist before the search.
        for (int page = 0; button == null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            host.idle();
            button = find(pager, PluginFunc.class);
        }
        // Fails here with a message rather than with a NullPointerException at the click.
        assertTrue("the map app's button is in the pager", button != null);
        host.screenshot(top, new File("target/screens/companion-TopActivity.png"));
        button.findViewById(R.id.button).performClick();

        // The launch must target exactly the component registered above.
        Intent started = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        // The mask checks only these two bits, so other flags may be set. With only the new-task
        // flag set, the masked value would equal that flag alone and the assertion would fail.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
    }
}
