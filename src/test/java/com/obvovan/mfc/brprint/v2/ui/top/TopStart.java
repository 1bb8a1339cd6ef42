package com.obvovan.mfc.brprint.v2.ui.top;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;

import host.AppHost;

import org.robolectric.RuntimeEnvironment;

/** The start that the Info, web page, cloud and companion app tests share: the demo device, the agreement accepted, Top. */
public final class TopStart {

    private TopStart() {
    }

    /** The demo device as the saved default and the agreement as accepted, then the launcher, to Top. */
    public static Activity top(AppHost host) throws Exception {
        TheApp app = (TheApp) RuntimeEnvironment.getApplication();
        // The lists and settings below are touched only after the app's start work is done.
        app.waitUntilReady();
        DeviceBase stub = app.getDeviceFactory().getStubDevice();
        app.getDeviceList().setDefault(stub);
        // The function list follows the new default, so Top's buttons match the demo device.
        app.getFuncList().onDeviceChanged(stub);
        // The settings are saved before launch, because the launched screens read the stored state
        // rather than this object.
        app.saveSettings();
        // With the agreement marked accepted, the launcher goes straight to Top.
        app.setEulaAccepted(true);
        host.launch();
        Activity top = host.runUntil(TopActivity.class.getName(), 30000);
        // 600 ms is past the 200 ms guard, so the caller's first click on Top is not dropped.
        Thread.sleep(600);
        return top;
    }

    /** Top's info button, to the Info screen. */
    public static Activity info(AppHost host) throws Exception {
        host.click(top(host), "info_button");
        return host.runUntil(InfoActivity.class.getName(), 10000);
    }

    /**
     * Clicks the row of a list that shows the given text, after the app's guard time against
     * repeated touches; the next screen is left to the caller.
     */
    public static void clickRow(AppHost host, Activity activity, int listId, String text) throws InterruptedException {
        // 300 ms is past the 200 ms guard against a second start.
        Thread.sleep(300);
        AdapterView<?> list = activity.findViewById(listId);
        // Only laid-out children are searched, so rows further down are brought into view first.
        host.scrollToEnd(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (hasText(row, text)) {
                // The position passed is the adapter position: the first visible position plus the
                // child index.
                list.performItemClick(row, list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(i));
                host.idle();
                return;
            }
        }
        // The message carries the screen's content to show which rows were there.
        throw new AssertionError("no row " + text + " in " + host.describe(activity));
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares characters only, so spans in the text do not matter.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
