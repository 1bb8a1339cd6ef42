package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The host's part of running the app under Robolectric: it starts the launcher activity that the
 * manifest names, as Android would, starts each activity that the app asks for, hands results back
 * to the activity that waits for them, and tells what a screen shows. The screens, their tasks and
 * their data are the app's own.
 */
public final class AppHost {

    /**
     * Newest first: push and peek use the head, so peek() is the top screen.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private long lastStart;

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity of the manifest. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            // The intent must name a component, else NullPointerException; step() and deliver()
            // see to that first.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.push(controller);
            controller.setup();
            idle();
            // Taken after setup and idle, so runUntil's 250 ms count from when the screen is up.
            lastStart = System.currentTimeMillis();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs what the main thread has queued. */
    public void idle() {
        // Runs what is due now; work posted with a delay stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app run for up to the given time: starts each activity that it asks for, closes those
     * that finish and hands their results back; returns when the top activity is of the given class
     * (null: when nothing is pending any more after the time).
     */
    public Activity runUntil(String activityClass, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            step();
            Activity top = top();
            // A null class leaves only the time to end the loop. Once found, the sleep waits out
            // 250 ms from the last start: started 100 ms ago, it sleeps 150 ms.
            if (activityClass != null && top != null && top.getClass().getName().equals(activityClass)) {
                // A person taps a new screen no sooner than the app's 200 ms guard against a second start.
                Thread.sleep(Math.max(0, lastStart + 250 - System.currentTimeMillis()));
                return top;
            }
            // Checked after a full round, so even a time of 0 idles and steps once.
            if (System.currentTimeMillis() > end) {
                return top;
            }
            Thread.sleep(50);
        }
    }

    /**
     * At most one start or one close per call; a pending start goes before closing a finishing
     * top.
     */
    private void step() {
        Activity top = top();
        if (top == null) {
            return;
        }
        ShadowActivity shadow = shadowOf(top);
        Intent next = shadowOf(app()).getNextStartedActivity();
        // The request is taken either way; one without a component is dropped.
        if (next != null && next.getComponent() != null) {
            shadow.getNextStartedActivityForResult();
            start(next);
            return;
        }
        if (top.isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            int code = shadow.getResultCode();
            Intent data = shadow.getResultIntent();
            done.pause().stop().destroy();
            Activity below = top();
            if (below != null) {
                ShadowActivity belowShadow = shadowOf(below);
                // done.getIntent() started the finished activity; Robolectric finds the request
                // code by it.
                belowShadow.receiveResult(done.getIntent(), code, data);
                // The result comes before the activity below resumes, as on a device.
                stack.peek().resume();
            }
            idle();
        }
    }

    /** The user leaves the top screen (Home) and comes back to it. */
    public void leaveAndReturn() {
        // restart() runs onRestart and then onStart; an empty stack throws NullPointerException
        // here.
        stack.peek().pause().stop().restart().resume();
        idle();
    }

    /** Scrolls each scroll view of the screen to its end, as a reader would. */
    public void scrollToEnd(Activity activity) {
        layout(activity);
        scrollToEnd(activity.getWindow().getDecorView());
        idle();
    }

    private void scrollToEnd(View view) {
        if (view instanceof ScrollView) {
            ScrollView scroll = (ScrollView) view;
            // With no child this is null and the target is 1.
            View content = scroll.getChildAt(scroll.getChildCount() - 1);
            // ScrollView clamps scrollTo to its range, so aiming at the content's bottom lands at
            // the end.
            scroll.scrollTo(0, Math.max(1, content == null ? 1 : content.getBottom()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scrollToEnd(group.getChildAt(i));
            }
        }
    }

    /** Clicks the view with the given id name of the app's R.id. */
    public void click(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        // performClick calls the listener even when the view is disabled or hidden.
        view.performClick();
        idle();
    }

    /** What the screen shows: its title, then each visible text, button and box, then open dialogs. */
    public String describe(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("== ").append(activity.getClass().getSimpleName());
        if (activity.getTitle() != null) {
            out.append(" (title: ").append(activity.getTitle()).append(')');
        }
        out.append('\n');
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                out.append("-- dialog\n");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    private void texts(View view, StringBuilder out) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence value = text.getText();
            if (value != null && value.length() > 0) {
                // CompoundButton comes first, as it is also a clickable TextView; a checked box
                // reads "box[x]".
                String kind = view instanceof CompoundButton
                        ? "box[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "]"
                        : view.isClickable() ? "button" : "text";
                out.append("  ").append(kind).append(view.isEnabled() ? "" : " (disabled)").append(": ")
                        .append(value.toString().replace('\n', ' ')).append('\n');
            }
        } else if (view.getContentDescription() != null && view.isClickable()) {
            out.append("  button: ").append(view.getContentDescription()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Lays the screen out at the display's size, as the window would before it is shown. */
    private View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Only when not laid out yet; EXACTLY gives the root the whole display.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        return root;
    }

    /** Saves a picture of the screen as a PNG file. */
    public File screenshot(Activity activity, File file) throws IOException {
        View root = layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A bare file name has no parent and throws NullPointerException here.
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }

    /**
     * Delivers an intent from another app (a share, a plugin link) as Android would: starts the
     * activity that the manifest's intent filters pick for it.
     */
    public Activity deliver(Intent intent) {
        android.content.pm.ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no activity of the manifest takes " + intent);
        }
        // The picked class is written into the given intent, which the activity then receives.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(intent);
    }
}
