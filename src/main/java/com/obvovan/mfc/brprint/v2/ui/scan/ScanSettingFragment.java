/*
 * Drives the scan settings screen by finding the source and paper-size list preferences in a child
 * preference fragment, matched by title. On resume it disables every entry when the device is a
 * NoDevice and attaches a listener to the source preference. Each resume and each source change
 * then recomputes whether paper size is enabled. That check compares the paper-size preference's
 * current value against the size labels in a Wi-Fi device's duplex scanner description. An
 * unsupported size disables the preference and sets both its summary and its value to the
 * not-supported text, while NFC devices skip the check.
 */
package com.obvovan.mfc.brprint.v2.ui.scan;

import static com.obvovan.mfc.edittor.preview.Preconditions.checkNotNull;

import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.preference.PreferenceFragment;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.NotHasCapabilityException;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingPreferenceFragment;
import com.obvovan.mfc.brprint.v2.ui.setting.SettingUtility;
import com.obvovan.mfc.gcp.descriptor.CDD.MediaSize;
import com.obvovan.mfc.gcp.descriptor.CDD.ScannerDescriptionSection;

import java.util.List;

import validation.Checks;

public class ScanSettingFragment extends SettingPreferenceFragment {
    ListPreference sourcePreference;
    ListPreference paperSizePreference;

    /**
     * Acts only when the device is not an NfcDevice and onResume has found the paper-size
     * preference. Once the not-supported text has been stored as the value, later checks compare
     * that text against the size labels.
     */
    private void updatePaperSizeState (String selectedEntry) {
        if (!(device instanceof NfcDevice) && paperSizePreference != null) {
            if (!isPaperSizeSupported(selectedEntry)) {
                checkNotNull(paperSizePreference).setEnabled(false);
                checkNotNull(paperSizePreference).setSummary(getString(R.string.setting_not_supported));
                checkNotNull(paperSizePreference).setValue(getString(R.string.setting_not_supported));
            } else if (device instanceof NoDevice) {
                checkNotNull(paperSizePreference).setEnabled(false);
            } else {
                checkNotNull(paperSizePreference).setEnabled(true);
            }
        }
    }

    /**
     * Gives true only for a WifiDevice whose duplex scanner description lists a size whose label
     * equals the paper-size preference's current value. Any other device type, a missing
     * preference or a NotHasCapabilityException yields false.
     */
    private boolean isPaperSizeSupported (String selectedScanner) {
        if (this.device instanceof WifiDevice) {
            try {
                ScannerDescriptionSection scannerDescriptionSection =
                        device.getScannerAdapter().getDuplexScannerDescriptionSection();

                if (paperSizePreference == null) {
                    return false;
                } else {
                    return containsSizeOption(scannerDescriptionSection, checkNotNull(paperSizePreference).getValue());
                }
            } catch (NotHasCapabilityException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Checks each size option in turn, turning it into its display label with the activity as
     * context. The match is therefore on label text, not an option id, and an empty option list
     * gives false.
     */
    boolean containsSizeOption (ScannerDescriptionSection scannerDescriptionSection, String value) {
        List<MediaSize.Option> optionList = scannerDescriptionSection.getSize().getOptionList();
        for (MediaSize.Option mediaSizeOption : optionList) {
            String label = SettingUtility.getMediaSizeLabel(Checks.checkNotNull(getActivity()), mediaSizeOption);
            if (label.equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        int count = 0;
        // The child fragment with id fragment must exist here. A null preference screen leaves
        // count at zero, so the loop is skipped and both fields keep their earlier values.
        PreferenceFragment preferenceFragment = (PreferenceFragment)getChildFragmentManager().findFragmentById(R.id.fragment);

        if (preferenceFragment.getPreferenceScreen() != null) {
            count = preferenceFragment.getPreferenceScreen().getPreferenceCount();
        }

        for (int i = 0; i < count; i++) {
            // Every preference on the screen is cast to ListPreference, so a preference of any
            // other type would throw ClassCastException.
            ListPreference prefMediaSize = (ListPreference)preferenceFragment.getPreferenceScreen().getPreference(i);
            if (device instanceof NoDevice) {
                prefMediaSize.setEnabled(false);
            }

            // Preferences are identified by comparing titles with string resources. A title that
            // matches neither leaves the fields as they were from an earlier resume, or null.
            if (prefMediaSize.getTitle().equals(getString(R.string.slist_scanner_src))) {
                sourcePreference = prefMediaSize;
            } else if (prefMediaSize.getTitle().equals(getString(R.string.menu_paper_size_setting_title))) {
                paperSizePreference = prefMediaSize;
            }
        }
        // The initial update uses the same path as later user changes, so the paper-size state is
        // correct before the user touches the source.
        if (sourcePreference != null) {
            checkNotNull(sourcePreference).setOnPreferenceChangeListener(new ScannerChangeListener());
            updatePaperSizeState(checkNotNull(sourcePreference).getValue());
        }
    }

    class ScannerChangeListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            // A null value rejects the change by returning false. Otherwise the summary shows the
            // new source and the paper-size state is recomputed before the change is accepted.
            if (newValue != null) {
                checkNotNull(sourcePreference).setSummary((CharSequence)newValue);
                updatePaperSizeState((String)newValue);
                return true;
            }
            return false;
        }
    }
}
