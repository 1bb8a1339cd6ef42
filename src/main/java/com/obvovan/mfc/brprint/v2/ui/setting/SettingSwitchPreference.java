package com.obvovan.mfc.brprint.v2.ui.setting;

import android.content.Context;
import android.preference.SwitchPreference;

/**
 * An on/off preference that tells its settings screen when it is switched, so the dependent rules
 * run as for the list preferences.
 */
public class SettingSwitchPreference extends SwitchPreference {

	private SettingPreferenceFragment settingFragment = null;

	public SettingSwitchPreference(Context context) {
		super(context);
	}

	public void setSettingFragment(SettingPreferenceFragment settingFragment) {
		this.settingFragment = settingFragment;
	}

	@Override
	protected void onClick() {
		// super.onClick flips the switch first, so isChecked gives the new state, passed on as
		// "true" or "false".
		super.onClick();
		// With no fragment set, a switch changes only this preference, and no dependent rules run.
		if (settingFragment != null) {
			settingFragment.onPreferenceValueChanged(this, String.valueOf(isChecked()));
		}
	}
}
