/*
 * Shows the EULA screen with no title bar, and on non-landscape configurations it is locked to
 * portrait. The layout comes from the class's @AndroidLayout annotation through AndroidAutowire.
 * On API 35 and later, a listener pads the content frame by the system bar insets and asks for
 * light status bars. setContentView is overridden so that autowiring runs right after each layout
 * is set.
 */
package com.obvovan.mfc.brprint.v2.ui.top;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import com.obvovan.mfc.brprint.R;
import com.cardinalsolutions.android.arch.autowire.AndroidAutowire;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;

/**
 * <p>A Activity for use EULA</p>
 *
 */
@AndroidLayout(R.layout.activity_info_eula)
public class InfoEulaActivity extends FragmentActivity {

	private static final String TAG = "" + InfoEulaActivity.class.getSimpleName();

	/**
	 * Apply Window Insets
	 */
	private void applyWindowInsets() {
		// Older API levels get no listener and keep the default content padding.
		if (Build.VERSION.SDK_INT >= 35) {
			ViewCompat.setOnApplyWindowInsetsListener(
				findViewById(android.R.id.content),
				new OnApplyWindowInsetsListener() {
					@Override
					public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
						// The controller can be null, so the appearance change is skipped in that
						// case.
						WindowInsetsController wic = v.getWindowInsetsController();
						if (wic != null) {
							// Passing the same flag as value and mask turns on only the
							// light-status-bar bit and leaves the other appearance bits as they
							// are.
							wic.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
									WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
						}
						// Only top and bottom are padded, so side insets are ignored. The insets
						// are returned unconsumed.
						v.setPadding(0,
								insets.getSystemWindowInsetTop(),
								0,
								insets.getSystemWindowInsetBottom());
						return insets;
					}
				}
			);
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
		applyWindowInsets();
        if (!getResources().getBoolean(R.bool.is_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(AndroidAutowire.getLayoutResourceByAnnotation(this, InfoEulaActivity.this, InfoEulaActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Wire views by annotations.
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Runs after the layout is inflated, so the views it wires already exist.
        AndroidAutowire.autowire(this, InfoEulaActivity.class);
    }
}
