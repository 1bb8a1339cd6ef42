package com.obvovan.mfc.brprint.v2.ui.setting;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * The number input preference of the settings screens. While another settings dialog is
 * showing, a click opens no second dialog.
 */
public class CustomEditTextPreference extends EditTextPreference {

	private boolean dialogShowing = false;

	public CustomEditTextPreference(Context context) {
		super(context);
	}

	public CustomEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The screen sets this while its own dialog is up. If it is left true, this preference never
	 * opens again.
	 */
	public void setDialogShowing(boolean dialogShowing) {
		this.dialogShowing = dialogShowing;
	}

	@Override
	protected void onClick() {
		// A click while another dialog is showing is dropped, not queued.
		if (dialogShowing) {
			return;
		}
		super.onClick();
	}
}
