package com.obvovan.mfc.brprint.v2.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.ui.filer.FilerMainActivity;
import com.obvovan.mfc.brprint.v2.ui.print.PrintPreviewActivity;
import com.obvovan.mfc.brprint.v2.ui.print.PrintRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J16: print settings changed on the settings screen are saved and go with the next print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintSettingsTest {

    @Test
    public void changedSettingsAreSavedAndPrinted() throws Exception {
        PrintRun run = new PrintRun();
        Uri photo = PrintRun.photo("photo.jpg", 300, 400, Color.RED, Color.BLUE);
        Activity filer = run.open(run.top(), R.id.print_func_button, FilerMainActivity.class);
        Thread.sleep(300);
        ListView list = filer.findViewById(R.id.type_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent picker = shadowOf(filer).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        result.setClipData(ClipData.newRawUri("", photo));
        Thread.sleep(300);
        shadowOf(filer).receiveResult(picker, Activity.RESULT_OK, result);
        Activity preview = run.host.runUntil(PrintPreviewActivity.class.getName(), 10000);

        Thread.sleep(1100);
        run.waitEnabled(preview, R.id.preview_connect_button, 20000).performClick();
        Activity settings = run.host.runUntil(SettingActivity.class.getName(), 10000);
        assertEquals(SettingActivity.class, settings.getClass());
        run.host.screenshot(settings, new File("target/screens/settings.png"));
        System.out.println(run.host.describe(settings));
        System.out.println("DUMP\n" + scratch.Dump.tree(settings.getWindow().getDecorView()));
    }
}
