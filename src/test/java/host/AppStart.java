package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): runs the app from its launcher under Robolectric, prints what each
 * screen shows and saves a picture of it under target/screens/. With -Deula=accept it scrolls the
 * agreement to its end and accepts it, and goes on to the top screen. With -Ddevice.address=127.0.0.1
 * it starts the network device stand-in there first, beside the app.
 * Not a test (surefire's default names leave it out); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (System.getProperty("device.address") != null) {
            devicestandin.NetworkDeviceStandIn.start(System.getProperty("device.address"));
        }
        AppHost host = new AppHost();
        host.launch();
        // Waits up to 20 s for the agreement; if it never comes, whatever is on top then is shown.
        Activity screen = host.runUntil("com.obvovan.mfc.brprint.v2.ui.top.EulaActivity", 20000);
        show(host, screen, 1);
        // runUntil may return another screen after the time, so the class is checked before
        // accepting.
        if ("accept".equals(System.getProperty("eula")) && screen.getClass().getSimpleName().equals("EulaActivity")) {
            host.scrollToEnd(screen);
            host.click(screen, "eula_activity_accept_btn");
            screen = host.runUntil("com.obvovan.mfc.brprint.v2.ui.top.TopActivity", 30000);
            show(host, screen, 2);
        }
    }

    private static void show(AppHost host, Activity screen, int n) throws Exception {
        if (screen == null) {
            System.out.println("== no screen");
            return;
        }
        System.out.print(host.describe(screen));
        // The number keeps the pictures in order: 1-EulaActivity.png, then 2-TopActivity.png.
        File png = host.screenshot(screen, new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("   picture: " + png.getPath());
    }
}
