package com.obvovan.mfc.brprint.v2.ui.status;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.ui.parts.TopFuncButton;
import com.obvovan.mfc.brprint.v2.ui.top.TopActivity;

import host.AppHost;

import org.robolectric.RuntimeEnvironment;

/** What the status jobs' tests share: the start with a chosen device, the Top buttons, and reading a gauge. */
final class StatusScreens {
    private StatusScreens() {
    }

    /** Stores the device as the app stores a chosen one, with the agreement accepted, and starts the app up to Top. */
    static Activity startWith(AppHost host, DeviceBase device) throws Exception {
        TheApp app = (TheApp) RuntimeEnvironment.getApplication();
        app.waitUntilReady();
        app.setEulaAccepted(true);
        app.getDeviceList().setDefault(device);
        app.getFuncList().onDeviceChanged(device);
        app.saveSettings();
        host.launch();
        return host.runUntil(TopActivity.class.getName(), 30000);
    }

    /** The Top button of the given func type, or null when Top shows none. */
    static TopFuncButton topButton(View view, Class<?> funcType) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TopFuncButton && funcType.isInstance(((TopFuncButton) view).getFunc())) {
            return (TopFuncButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TopFuncButton found = topButton(((ViewGroup) view).getChildAt(i), funcType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses a Top button as a user does, after the double-tap and chattering intervals. */
    static void press(TopFuncButton button) throws InterruptedException {
        Thread.sleep(600);
        button.findViewById(R.id.button).performClick();
    }

    static String text(Activity activity, int boxId, int textId) {
        return ((TextView) activity.findViewById(boxId).findViewById(textId)).getText().toString();
    }

    /** The share of a gauge's height drawn in its ink colour, in percent, as the picture shows it. */
    static int drawnLevel(View gauge, int inkRgb) {
        Bitmap bitmap = Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(bitmap));
        int x = gauge.getWidth() / 4;
        int inked = 0;
        for (int y = 0; y < gauge.getHeight(); y++) {
            if ((bitmap.getPixel(x, y) & 0xFFFFFF) == (inkRgb & 0xFFFFFF)) {
                inked++;
            }
        }
        return Math.round(inked * 100f / gauge.getHeight());
    }
}
