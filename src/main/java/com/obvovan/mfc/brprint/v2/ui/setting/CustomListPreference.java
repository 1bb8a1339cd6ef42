package com.obvovan.mfc.brprint.v2.ui.setting;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The list preference of the settings screens. While another settings dialog is showing, a
 * click opens no second dialog.
 */
public class CustomListPreference extends ListPreference {

	private boolean dialogShowing = false;

	public CustomListPreference(Context context) {
		super(context);
	}

	public CustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be cleared when the other dialog closes, or clicks on this list stay ignored.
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
