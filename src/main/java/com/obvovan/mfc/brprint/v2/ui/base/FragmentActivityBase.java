/*
 * Base activity that only delegates the fragment manager and pause/resume calls to
 * AppCompatActivity and adds two things. On API 35 and later, onCreate installs an insets listener
 * on the content container. The listener switches the status bar to dark icons and pads the
 * content by the top and bottom system bar insets. The class also builds a PauseHandler whose
 * processMessage runs the Runnable carried in each message, and hands it with the support fragment
 * manager to a DialogFragmentManager.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowInsetsController;

import com.obvovan.mfc.brprint.v2.ui.parts.dialog.PauseHandler;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFragmentManager;

public class FragmentActivityBase extends AppCompatActivity {

    @Override
    public FragmentManager getSupportFragmentManager() {
        return super.getSupportFragmentManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before a subclass calls setContentView, so the listener
        // sits on the android.R.id.content container and applies to whatever layout is set later.
        applyEdgeToEdgeInsets();
    }

    private void applyEdgeToEdgeInsets() {
        // Only API 35 and later draw the app edge to edge, so only there must the content be
        // padded away from the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    WindowInsetsController controller = v.getWindowInsetsController();
                    if (controller != null) {
                        // Passing the same flag as value and mask sets just the light-status-bar
                        // bit, giving dark status bar icons and leaving other appearance bits
                        // unchanged.
                        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                    }

                    // Left and right padding stay zero; returning the insets unconsumed lets child
                    // views still receive them.
                    v.setPadding(0, insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());
                    return insets;
                }
            });
        }
    }

    /** An embedded callback object for queuing messages. */
    private final PauseHandler messageCallback = new PauseHandler() {
        @Override
        protected void processMessage(
                final Activity activity
                , final Message msg
        ) {
            // msg.obj must be a Runnable; any other object throws ClassCastException, and null
            // throws NullPointerException.
            final Runnable r = (Runnable) msg.obj;
            r.run();
        }
    };

    /**
     * Built during field initialisation, so it is wired to the manager from super.getSupportFragmentManager() before
     * onCreate runs.
     */
    private final FragmentManager fragmentHelper = new DialogFragmentManager(super.getSupportFragmentManager(), messageCallback);
}
