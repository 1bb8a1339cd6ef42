/*
 * Turns a list of Capabilities into three preference screens (general, paper, advanced), each
 * hosted by a child PreferenceFragment, and writes the user's choices back into those same
 * Capabilities objects. onCreate restores the list from saved state or the launching intent,
 * resolves the device through the app's function list and fills the label maps; onCreateView
 * locates the child fragments and hint views. rebuildPreferenceScreens then builds the screens and
 * applies device rules. Later edits arrive through change listeners and are routed by
 * onPreferenceValueChanged. Those handlers adjust duplex, quality, tray, media-type and media-size
 * entries, and getCapsList syncs the UI back before handing out the list.
 */
package com.obvovan.mfc.brprint.v2.ui.setting;

import static validation.Checks.requireNonNull;
import static validation.ObjectUtils.firstNonNull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.preference.PreferenceFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase.NfcListenMode;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.PrintPreviewHost;
import com.obvovan.mfc.brprint.v2.ui.base.BaseFragment;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.FilterMode;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.presets.SkipTrayConstraint;

import R.DeviceTypeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

public class SettingPreferenceFragment extends BaseFragment {

    /**
     * Tag passed to every TheApp.logThrowable call in this class.
     */
    public static final String logTag = "" + SettingPreferenceFragment.class.getSimpleName();

    /**
     * Maps the localized media-type label shown in a preference to its enum. Lookups with a label
     * that is not a key return null. The map is static, so every instance shares it; repeated
     * onCreate calls overwrite the same keys rather than duplicating them.
     */
    private static final Map<String, PrintMediaType> mediaTypeByName = new HashMap<>();
    /**
     * Localized tray label to PaperFeedingTray, used by applyPaperTray to turn the selected tray
     * entry into the tray the skip-tray constraint is queried with.
     */
    private static final Map<String, PaperFeedingTray> trayByName = new HashMap<>();
    /**
     * Localized paper-size label to MediaSize, consulted when filtering size entries per tray and
     * when detecting photo sizes in hasPhotoMediaSize.
     */
    private static final Map<String, MediaSize> mediaSizeByName = new HashMap<>();

    /**
     * Key for the serialized capability list, used both as the intent extra read in onCreate and
     * as the saved-instance-state key written in onSaveInstanceState.
     */
    private static final String paramName = "SettingPreferenceFragment_settingParam";

    /**
     * Key for the NFC listen mode to restore after a dialog closes; onCreate reads it from the
     * intent and onSaveInstanceState writes it into the bundle.
     */
    public static final String extraPostNfcListenMode = "extra." + String.valueOf(SettingPreferenceFragment.class)
            + ".EXTRA_LOCAL_POST_NFC_LISTEN_MODE";

    private TheApp app;

    /**
     * Identifies the function in TheApp's function list whose device drives this screen; read from
     * the "extra.uuid" intent extra and reused by setNormalOnFirstUse and updateDeviceCaps.
     */
    private UUID deviceUuid;
    /**
     * Replaced by fresh screens on every rebuildPreferenceScreens; most helpers call
     * findPreference on these, so they need at least one rebuild to have run first.
     */
    PreferenceScreen generalScreen;
    PreferenceScreen paperScreen;
    PreferenceScreen advancedScreen;
    private Context context;

    /**
     * Full capability list, including hidden entries; the objects in it are mutated in place as
     * the user edits preferences.
     */
    private List<Capabilities> capsList;
    /**
     * Subset of capsList with isVisible() true, rebuilt on each rebuild. findCapsFor and the
     * quality and default-size helpers search only this subset, while other lookups walk the full
     * capsList.
     */
    private List<Capabilities> visibleCapsList;

    /**
     * Child fragments declared in the layout and found in onCreateView; requireNonNull calls on
     * them throw if used before the view exists.
     */
    private PreferenceFragment generalFragment;
    private PreferenceFragment paperFragment;
    private PreferenceFragment advancedFragment;
    /**
     * Hint labels shown above the paper and advanced panes only when at least one preference lands
     * on that pane.
     */
    private TextView trayHintView;
    private TextView advancedHintView;

    /**
     * Set while routing capabilities in rebuildPreferenceScreens to decide whether the paper and
     * advanced panes are shown; both are reset to false afterwards so the next rebuild starts
     * over.
     */
    private boolean hasTrayPrefs = false;

    private boolean hasAdvancedPrefs = false;
    /**
     * True between a dialog's onPrepareDialogBuilder and its onDialogClosed; syncCapsToPreferences
     * copies it into the preferences.
     */
    private boolean dialogShowing = false;
    @Setter
    @Getter
    private boolean readOnly = false;
    /**
     * Current device; its runtime subtype (NoDevice, NfcDevice, EsDevice, WifiDevice) selects
     * which rules apply, and NoDevice disables newly added preferences.
     */
    public DeviceBase device = null;

    /**
     * Display labels cached by loadLabelStrings; setDuplexBySize compares the selected size
     * against them, and defaultMediaLabel is the entry that addAutoEntry and removeAutoEntry
     * insert and remove.
     */
    private String unspecifiedLabel = "";
    private String a4Label = "";
    private String jisB5Label = "";
    private String a5Label = "";
    private String a6Label = "";
    private String legalLabel = "";
    private String defaultMediaLabel = "";
    /**
     * Activity's support fragment manager. The add*Preference methods need it to switch the NFC
     * listen mode, and rebuildPreferenceScreens needs it for the show/hide transaction.
     */
    private FragmentManager fragmentManager = null;

    /**
     * Narrows the media-type list to the types the chosen tray accepts and selects one of them. It
     * finds the SelectCaps whose title equals the media-type key string, leaves everything
     * unchanged unless the tray appears in the constraint's feeding trays, filters the option
     * names to allowed types, picks the current type if it is allowed or else a fallback, writes
     * that choice into the caps and the preference, and re-dispatches the change so dependent
     * preferences follow.
     */
    private void applyTrayMediaTypes(
            Context context, CustomListPreference typePreference,
            SkipTrayConstraint skipTrayConstraint,
            PaperFeedingTray tray,
            PrintMediaType currentMediaType) {
        // Any null or empty capability list, missing media-type caps, or caps without options ends
        // the method with the preference untouched.
        final List<Capabilities> capsList = this.capsList;
        if (!isNotEmpty(capsList)) {
            return;
        }

        final String caption = context.getString(R.string.pref_key_ManualFeedMedType);
        SelectCaps caps = null;
        List<Option> options = null;
        for (Capabilities entry : capsList) {
            if (!(entry instanceof SelectCaps)) {
                continue;
            }
            if (caption.equals(entry.getTitleName())) {
                caps = (SelectCaps) entry;
                options = caps.getOptions();
                break;
            }
        }
        if (!isNotEmpty(options)) {
            return;
        }

        // A tray that the constraint does not list keeps its full media-type list.
        List<PaperFeedingTray> feedingTrays = skipTrayConstraint.getFeedingTrays();
        if (isNotEmpty(feedingTrays) && feedingTrays.contains(tray)) {
            SkipTrayConstraint.FeedingTrayMediaTypeSizeConstraint feedingTrayMediaTypeSizeConstraint = skipTrayConstraint.getFeedingTrayMediaTypeSizeConstraint(tray);
            if (feedingTrayMediaTypeSizeConstraint == null) {
                return;
            }

            List<PrintMediaType> mediaTypes = feedingTrayMediaTypeSizeConstraint.getMediaTypes();
            if (!isNotEmpty(mediaTypes)) {
                return;
            }
            // A single allowed type leaves nothing to pick, so the preference is disabled; an
            // empty list already returned above.
            if (mediaTypes.size() == 1) {
                typePreference.setEnabled(false);
            } else if (mediaTypes.size() > 1) {
                typePreference.setEnabled(true);
            }
            // Fallback trace: with no photo sizes, the preferred type is Plain, so allowed
            // [InkjetPaper, Plain] gives the first element, InkjetPaper. With photo sizes offered,
            // allowed [InkjetPaper, Plain] lacks Photographic, so the second branch picks Plain.
            // Any list holding neither gives its first element.
            PrintMediaType s = PrintMediaType.Plain;
            if (mediaTypes.contains(hasPhotoMediaSize(context) ? PrintMediaType.Photographic : PrintMediaType.Plain)) {
                s = mediaTypes.get(0);
            } else if (mediaTypes.contains(PrintMediaType.Plain)) {
                s = PrintMediaType.Plain;
            } else {
                s = mediaTypes.get(0);
            }

            // The user's current type survives only if this tray accepts it; for example
            // Photographic with allowed [Plain] is replaced by the fallback.
            if (!mediaTypes.contains(currentMediaType)) {
                currentMediaType = s;
            }

            String currentOption = null;
            int index = 0;
            final List<CharSequence> names = new ArrayList<>();
            // Names keep the caps' option order, and an option whose label is not in
            // mediaTypeByName is never offered here.
            for (Option option : options) {
                final String name = option.getName();
                if (mediaTypeByName.containsKey(name)) {
                    if (!mediaTypes.contains(mediaTypeByName.get(name))) {
                        continue;
                    }
                    names.add(name);
                }
            }
            if (!isNotEmpty(names)) {
                return;
            }

            // Starts from the first offered name so a value is always set, even when the chosen
            // type has no matching label among the names.
            currentOption = names.get(0).toString();

            // Finds the label of the chosen type and its position in the filtered list, which
            // becomes the preference's value index.
            for (CharSequence name : names) {
                if (mediaTypes.contains(mediaTypeByName.get(name.toString()))) {
                    if (mediaTypeByName.get(name.toString()) == currentMediaType) {
                        currentOption = name.toString();
                        index = names.indexOf(name);
                        break;
                    }
                }
            }

            // Mirrors the selection into the SelectCaps so callers see it even before
            // syncScreenValues runs.
            for (Option option : options) {
                if (TextUtils.isEmpty(option.getName()))
                    continue;
                if (option.getName().equals(currentOption)) {
                    caps.setCurrentOption(option);
                    break;
                }
            }

            // Entries and entry values are the same label strings, so the stored value is the
            // display label itself.
            typePreference.setEntries(names.toArray(new CharSequence[names.size()]));
            typePreference.setEntryValues(names.toArray(new CharSequence[names.size()]));
            typePreference.setValue(currentOption);
            typePreference.setSummary(currentOption);
            typePreference.setValueIndex(index);
            // Re-dispatching through the common handler lets the quality preference update for the
            // newly selected media type.
            onPreferenceValueChanged(typePreference, currentOption);
        }
    }

    /**
     * Chooses a widget by capability subtype. A SelectCaps with one option or none gets no
     * preference from the first branch, so single-choice selections are not shown.
     */
    private void addPreferenceFor(PreferenceScreen prefScreen, final Capabilities entry) {
        if (entry instanceof SelectCaps && ((SelectCaps) entry).getOptions().size() > 1) {
            addListPreference(prefScreen, entry);
        } else if (entry instanceof NumberCaps) {
            addEditTextPreference(prefScreen, entry);
        } else if (entry instanceof SlideItemCaps) {
            addSeekBarPreference(prefScreen, entry);
        } else if (entry instanceof TypedValueCaps) {
            addSwitchPreference(prefScreen, entry);
        }
    }

    /**
     * Builds a switch for a TypedValueCaps. Its key and title are both the caps title, so
     * findPreference by title finds it and findCapsFor, which matches switches by title, links it
     * back to the caps. Returns with only a log entry if onCreate did not set context and
     * fragmentManager.
     */
    private void addSwitchPreference(PreferenceScreen prefScreen, final Capabilities entry) {

        if (context == null || fragmentManager == null) {
            TheApp.logThrowable(logTag, new IllegalArgumentException("addSwitchPreference() some members =null "));
            return;
        }

        TypedValueCaps typedEntry = (TypedValueCaps) entry;

        SettingSwitchPreference mSwitchPref = new SettingSwitchPreference(context);

        mSwitchPref.setLayoutResource(R.layout.setting_switch_preference_widget);

        mSwitchPref.setKey(entry.getTitleName());
        mSwitchPref.setTitle(entry.getTitleName());
        // The initial checked state comes from the caps flag; saveSwitchValue writes the switch
        // state back into that same flag.
        mSwitchPref.setChecked(typedEntry.isMUseStdTrayWhenFull());
        mSwitchPref.setSettingFragment(this);
        prefScreen.addPreference(mSwitchPref);
    }

    /**
     * Copies the current UI values of all three screens into the capabilities, then applies
     * device-specific adjustments that rewrite some preferences. With a null device only the sync
     * happens.
     */
    private void refreshForDevice(final DeviceBase device) {
        final PreferenceScreen generalPrefScreen = requireNonNull(generalFragment).getPreferenceScreen();
        final PreferenceScreen paperPrefScreen = requireNonNull(paperFragment).getPreferenceScreen();
        final PreferenceScreen advancedPrefScreen = requireNonNull(advancedFragment).getPreferenceScreen();
        syncScreenValues(generalPrefScreen);
        syncScreenValues(paperPrefScreen);
        syncScreenValues(advancedPrefScreen);

        if (device != null) {
            final IConnector connector = device.getConnector();
            // For document scanners outside the four DeviceTypeUtil family checks, and only when
            // the colour-titled caps exists, the auto entry is trimmed while mono is selected.
            if (DeviceTypeUtil.isDocumentScanner(connector)) {
                if (capsList != null && hasColorCapability(capsList)) {
                    if (!DeviceTypeUtil.isAds2400Family(connector)
                            && !DeviceTypeUtil.isAds2700(connector)
                            && !DeviceTypeUtil.isAdsC(connector)
                            && !DeviceTypeUtil.isDsModel(connector)) {
                        applyColorModeLimits();
                    }
                }
            }
            // Devices with per-media output resolutions first get the one-time quality default,
            // then have their quality entries matched to the current media type.
            if (DeviceTypeUtil.hasOutputResolutions(connector)) {
                setNormalOnFirstUse();
                updateQualityPreference(connector);
            }

            // Replays the tray preference's current value through onPreferenceValueChanged, which
            // reaches applyPaperTray and re-filters media type and size for that tray after a
            // rebuild.
            if (DeviceTypeUtil.isSkipTray3Bin(connector)) {
                if (context != null) {
                    final CustomListPreference trayPreference = (CustomListPreference) paperPrefScreen.findPreference(context.getString(R.string.pref_key_ManualFeedTray));
                    if (trayPreference != null) {
                        onPreferenceValueChanged(trayPreference, trayPreference.getValue());
                    }
                }
            }
        }
    }

    /**
     * Pushes the shared dialogShowing flag into the preference built for each list, number and
     * slider capability. Preferences are looked up by caps title on the general, paper and
     * advanced managers in that order, and only the first one found is updated. Switch
     * capabilities are not touched.
     */
    private void syncCapsToPreferences() {
        final PreferenceManager generalPrefManager = requireNonNull(generalFragment).getPreferenceManager();
        final PreferenceManager paperPrefManager = requireNonNull(paperFragment).getPreferenceManager();
        final PreferenceManager advancedPrefManager = requireNonNull(advancedFragment).getPreferenceManager();

        for (final Capabilities entry : requireNonNull(capsList)) {
            if (entry instanceof SelectCaps) {
                final CustomListPreference generalPref = (CustomListPreference) generalPrefManager.findPreference(entry.getTitleName());
                final CustomListPreference paperPref = (CustomListPreference) paperPrefManager.findPreference(entry.getTitleName());
                final CustomListPreference advancedPref = (CustomListPreference) advancedPrefManager.findPreference(entry.getTitleName());
                if (generalPref != null) {
                    generalPref.setDialogShowing(dialogShowing);
                } else if (paperPref != null) {
                    paperPref.setDialogShowing(dialogShowing);
                } else if (advancedPref != null) {
                    advancedPref.setDialogShowing(dialogShowing);
                }

            } else if (entry instanceof NumberCaps) {
                final CustomEditTextPreference generalPref = (CustomEditTextPreference) generalPrefManager.findPreference(entry.getTitleName());
                final CustomEditTextPreference paperPref = (CustomEditTextPreference) paperPrefManager.findPreference(entry.getTitleName());
                final CustomEditTextPreference advancedPref = (CustomEditTextPreference) advancedPrefManager.findPreference(entry.getTitleName());
                if (generalPref != null) {
                    generalPref.setDialogShowing(dialogShowing);
                } else if (paperPref != null) {
                    paperPref.setDialogShowing(dialogShowing);
                } else if (advancedPref != null) {
                    advancedPref.setDialogShowing(dialogShowing);
                }

            } else if (entry instanceof SlideItemCaps) {
                final SeekBarDialogListPreference generalPref = (SeekBarDialogListPreference) generalPrefManager.findPreference(entry.getTitleName());
                final SeekBarDialogListPreference paperPref = (SeekBarDialogListPreference) paperPrefManager.findPreference(entry.getTitleName());
                final SeekBarDialogListPreference advancedPref = (SeekBarDialogListPreference) advancedPrefManager.findPreference(entry.getTitleName());
                if (generalPref != null) {
                    generalPref.setDialogShowing(dialogShowing);
                } else if (paperPref != null) {
                    paperPref.setDialogShowing(dialogShowing);
                } else if (advancedPref != null) {
                    advancedPref.setDialogShowing(dialogShowing);
                }
            }
        }
    }

    /**
     * Empties the SharedPreferences behind a screen with a synchronous commit. Without it, values
     * stored earlier under the same title keys would still be present when screens are rebuilt
     * from a new capability list. A null argument is ignored.
     */
    private void clearPreferences(SharedPreferences anySharedPrefs) {
        if (anySharedPrefs != null) {
            SharedPreferences.Editor editor = anySharedPrefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Fills the static tray map from localized labels. onCreate calls it only when a device UUID
     * is present, so without one every tray lookup misses.
     */
    private void initTrayMap(Context context) {
        trayByName.put(context.getString(R.string.med_trayauto), PaperFeedingTray.AutoTray);
        trayByName.put(context.getString(R.string.med_mptray), PaperFeedingTray.MPTray);
        trayByName.put(context.getString(R.string.med_tray1), PaperFeedingTray.Tray1);
        trayByName.put(context.getString(R.string.med_tray2), PaperFeedingTray.Tray2);
        trayByName.put(context.getString(R.string.med_tray3), PaperFeedingTray.Tray3);
        trayByName.put(context.getString(R.string.med_tray4), PaperFeedingTray.Tray4);
        trayByName.put(context.getString(R.string.med_tray5), PaperFeedingTray.Tray5);
    }

    private void initMediaTypeMap(Context context) {
        mediaTypeByName.put(context.getString(R.string.med_mediaplain), PrintMediaType.Plain);
        mediaTypeByName.put(context.getString(R.string.med_mediaink), PrintMediaType.InkjetPaper);
        mediaTypeByName.put(context.getString(R.string.med_mediaphoto), PrintMediaType.Photographic);
    }

    /**
     * The three photo sizes are registered under one of two label sets depending on
     * isUsOrCanadaLocale; a label from the other set is absent from the map and is therefore
     * dropped when sizes are filtered per tray.
     */
    private void initMediaSizeMap(Context context) {
        mediaSizeByName.put(context.getString(R.string.paper_letter), MediaSize.Letter);
        mediaSizeByName.put(context.getString(R.string.paper_a4), MediaSize.A4);
        mediaSizeByName.put(context.getString(R.string.paper_legal), MediaSize.Legal);
        mediaSizeByName.put(context.getString(R.string.paper_a3), MediaSize.A3);
        mediaSizeByName.put(context.getString(R.string.paper_ledger), MediaSize.Ledger);
        mediaSizeByName.put(context.getString(R.string.paper_b4), MediaSize.JISB4);
        mediaSizeByName.put(context.getString(R.string.paper_hagaki), MediaSize.Hagaki);
        mediaSizeByName.put(context.getString(R.string.paper_b5), MediaSize.JISB5);
        mediaSizeByName.put(context.getString(R.string.paper_a5), MediaSize.A5);
        mediaSizeByName.put(context.getString(R.string.paper_a6), MediaSize.A6);
        if (SettingUtility.isUsOrCanadaLocale(context)) {
            mediaSizeByName.put(context.getString(R.string.paper_photo_4_6), MediaSize.Index4x6);
            mediaSizeByName.put(context.getString(R.string.paper_photo_l), MediaSize.PhotoL);
            mediaSizeByName.put(context.getString(R.string.paper_photo_2l), MediaSize.Photo2L);
        } else {
            mediaSizeByName.put(context.getString(R.string.photo_4_6_en), MediaSize.Index4x6);
            mediaSizeByName.put(context.getString(R.string.photo_l_en), MediaSize.PhotoL);
            mediaSizeByName.put(context.getString(R.string.photo_2l_en), MediaSize.Photo2L);
        }
    }

    /**
     * Derives the FilterMode name used as the key of the per-mode "quality changed" flag. Any type
     * containing "image/" wins first, then exact matches are checked; anything else becomes
     * OFFICEPRINT. For example "image/jpeg" yields IMAGEPRINT and "application/msword" yields
     * OFFICEPRINT. A null type throws from contains.
     */
    private String mimeTypeToFilterMode(String type) {
        FilterMode filterMode;
        if (type.contains("image/")) {
            filterMode = FilterMode.IMAGEPRINT;
        } else if ("text/plain".equals(type)) {
            filterMode = FilterMode.TEXTPRINT;
        } else if ("text/html".equals(type)) {
            filterMode = FilterMode.WEBPRINT;
        } else if ("application/pdf".equals(type)) {
            filterMode = FilterMode.PDFPRINT;
        } else if ("application/vnd.ms-excel".equals(type) || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(type)) {  //office xls or xlsx
            filterMode = FilterMode.XLSOFFICEPRINT;
        } else if ("application/vnd.brother-mapprint".equals(type)) {
            filterMode = FilterMode.MAPPRINT;
        } else if ("application/vnd.brother-ipsplugin".equals(type)) {
            filterMode = FilterMode.PLUGIN_PRINT;
        } else if ("application/vnd.brother-ipsplugin-cdlabel".equals(type)) {
            filterMode = FilterMode.PLUGIN_CDLABEL_PRINT;
        } else {
            filterMode = FilterMode.OFFICEPRINT;
        }
        return filterMode.name();
    }

    /**
     * When the print-mode summary equals the mono label, removes the auto entry from the
     * preference keyed by the string of resource 2131624807 and, if that preference showed the
     * auto label, switches it to A4. Here currentColorSummary holds the print-mode summary and
     * currentMediaSummary the other preference's summary. Both preferences must exist on the
     * general screen.
     */
    private void applyColorModeLimits() {
        CustomListPreference colorPref = (CustomListPreference) generalScreen.findPreference
                (requireNonNull(context).getString(2131624807));
        String currentColorSummary = ((CustomListPreference) generalScreen.findPreference
                (requireNonNull(context).getString(R.string.pref_key_set_printmode))).getSummary().toString();
        String currentMediaSummary = colorPref.getSummary().toString();
        if (currentColorSummary.equals(context.getString(R.string.clr_mono))) {
            removeAutoEntry(colorPref);
            if (currentMediaSummary.equals(context.getString(R.string.paper_sizeauto))) {
                selectDefaultSize(colorPref);
            }
        }
    }

    /**
     * Reads the media type from the type preference's summary, then fetches the device's
     * quality-to-resolution map for that type. With more than one quality, the extra qua_normal2
     * entry is removed when Eco is absent and added when Eco is present; with one quality or none,
     * quality is forced to normal and disabled. updateQualityByMedia makes the same decision from
     * a passed-in value.
     */
    private void updateQualityPreference(IConnector connector) {
        Context context = requireNonNull(this.context);
        CustomListPreference typePreference = (CustomListPreference) generalScreen.findPreference
                (context.getString(R.string.pref_key_ManualFeedMedType));
        if (typePreference != null) {
            CustomListPreference qualityPref = (CustomListPreference) generalScreen.findPreference
                    (context.getString(R.string.pref_key_set_quality));
            if (qualityPref != null) {
                String currentMediaType = typePreference.getSummary().toString();
                Map<PrintQuality, Resolution> qualityResolutionMap = connector
                        .getDevice().printer.capabilities.outputResolutions.get(mediaTypeByName.get(currentMediaType));
                if (qualityResolutionMap != null && qualityResolutionMap.size() > 1) {
                    if (!qualityResolutionMap.containsKey(PrintQuality.Eco)) {
                        enableQualityOptions(qualityPref);
                    } else {
                        addQualityEntry(qualityPref);
                    }
                    qualityPref.setEnabled(true);
                } else {
                    disableQualityPreference(qualityPref);
                }
            }
        }
    }

    /**
     * Reapplies the tray-label rule for the current paper size after a rebuild, but only when the
     * capability with id 27 exists and is visible. That capability is cast to SelectCaps without a
     * type check.
     */
    private void refreshLabelEnabled() {
        ListPreference listPref = (CustomListPreference) generalScreen.findPreference(getString(R.string.pref_key_kind_papersize));
        if (listPref != null) {
            String value = listPref.getValue();
            SelectCaps mediaEntry = null;
            for (Capabilities entry : requireNonNull(capsList)) {
                if (entry.getId() == 27) {
                    mediaEntry = (SelectCaps) entry;
                    break;
                }
            }
            if (mediaEntry == null) {
                return;
            }
            if (mediaEntry.isVisible()) {
                updateTrayLabelState(value);
            }
        }
    }

    /**
     * Runs the duplex rule for the current paper size after a rebuild. NoDevice and EsDevice are
     * left alone, NFC devices use the permissive NFC rule, and any other device is cast to
     * WifiDevice. A null device passes the cast, is logged, and ends the method.
     */
    private void updateDuplexForMediaSize() {
        ListPreference mediaSizePref = (CustomListPreference) generalScreen.findPreference
                (requireNonNull(context).getString(R.string.pref_key_kind_papersize));
        if (mediaSizePref == null)
            return;
        if (device instanceof NoDevice) {
            return;
        }
        String currentMediaSize = mediaSizePref.getValue();
        if (device instanceof NfcDevice) {
            setDuplexBySize(currentMediaSize, true, false, false);
            return;
        } else if (device instanceof EsDevice) {
            return;
        } else {
            WifiDevice currentDevice = (WifiDevice) device;
            if (currentDevice == null) {
                TheApp.logThrowable(logTag, new IllegalArgumentException("onPreferenceListChange() mDevice =null "));
                return;
            }
            boolean isInk = GcpDescHelper.isInk(currentDevice.getConnector());
            boolean isLaser = GcpDescHelper.isLaser(currentDevice.getConnector());

            setDuplexBySize(currentMediaSize, false, isInk, isLaser);
        }
    }

    /**
     * Caches the display labels used by setDuplexBySize and by the auto-entry helpers. onCreate
     * calls this before any rebuild, but only when a device UUID is present.
     */
    private void loadLabelStrings() {
        Context context = this.context;
        if (context == null) {
            TheApp.logThrowable(logTag, new IllegalArgumentException("initPrefs() mCapsList or mContext =null"));
            return;
        }
        this.unspecifiedLabel = context.getString(R.string.paper_sizeunspecified);
        this.a4Label = this.context.getString(R.string.paper_a4);
        this.a5Label = this.context.getString(R.string.paper_a5);
        this.a6Label = this.context.getString(R.string.paper_a6);
        this.jisB5Label = this.context.getString(R.string.paper_b5);
        this.legalLabel = this.context.getString(R.string.paper_legal);
        this.defaultMediaLabel = this.context.getString(R.string.paper_sizeauto);
    }

    /**
     * Rebuilds all three panes from capsList. It derives the visible subset, creates fresh
     * screens, wipes their stored values, routes each visible capability to a pane, shows or hides
     * the paper and advanced fragments, attaches the screens and runs the follow-up refreshers.
     * Returns with a log entry if capsList or context is missing. trayHintView must already exist,
     * so onCreateView has to run first.
     */
    private void rebuildPreferenceScreens() {
        if (capsList == null || context == null) {
            TheApp.logThrowable(logTag, new IllegalArgumentException("initPrefs() mCapsList or mContext =null"));
            return;
        }
        visibleCapsList = new ArrayList<>();
        for (final Capabilities entry : capsList) {
            if (entry.isVisible()) {
                visibleCapsList.add(entry);
            }
        }
        // New screens replace the old ones, so any Preference references held from a previous
        // rebuild are detached from what is displayed.
        generalScreen = requireNonNull(generalFragment).getPreferenceManager().createPreferenceScreen(context);
        paperScreen = requireNonNull(paperFragment).getPreferenceManager().createPreferenceScreen(context);
        advancedScreen = requireNonNull(advancedFragment).getPreferenceManager().createPreferenceScreen(context);

        SharedPreferences generalPrefs = generalScreen.getSharedPreferences();
        SharedPreferences trayPrefs = paperScreen.getSharedPreferences();
        SharedPreferences advancedPrefs = advancedScreen.getSharedPreferences();
        clearPreferences(generalPrefs);
        clearPreferences(trayPrefs);
        clearPreferences(advancedPrefs);
        // Hints start hidden and are revealed only by a capability routed to their pane in the
        // loop below.
        trayHintView.setVisibility(View.GONE);
        advancedHintView.setVisibility(View.GONE);

        // Routing: ids 37, 38 and 39 go to the paper pane; id 41 goes to the advanced pane; every
        // other visible capability goes to the general pane.
        for (final Capabilities entry : capsList) {
            if (entry.isVisible()) {
                if (!isTrayCapability(entry)) {
                    if (41 != entry.getId()) {
                        addPreferenceFor(generalScreen, entry);
                    }else {
                        addPreferenceFor(advancedScreen, entry);
                        advancedHintView.setVisibility(View.VISIBLE);
                        hasAdvancedPrefs = true;
                    }

                } else {
                    addPreferenceFor(paperScreen, entry);
                    trayHintView.setVisibility(View.VISIBLE);
                    hasTrayPrefs = true;
                }
            }
        }

        // Panes with no preferences are hidden, and a pane that now has preferences is shown only
        // if it is currently hidden.
        FragmentManager manager = requireNonNull(this.fragmentManager);
        FragmentTransaction ft = manager.beginTransaction();
        if (!hasTrayPrefs) {
            ft.hide(requireNonNull(paperFragment));
        } else {
            if (requireNonNull(paperFragment).isHidden()) {
                ft.show(requireNonNull(paperFragment));
            }
        }

        if (!hasAdvancedPrefs) {
            ft.hide(requireNonNull(advancedFragment));
        } else {
            if (requireNonNull(advancedFragment).isHidden()) {
                ft.show(requireNonNull(advancedFragment));
            }
        }

        // Any exception from commit, such as one thrown after the activity state is saved, is
        // discarded, so the rebuild continues without the visibility change.
        try {
            ft.commit();
        } catch (Exception e) {
            // Futile
        }

        hasTrayPrefs = false;
        hasAdvancedPrefs = false;

        // Screens are attached before the refreshers below run, because those look up preferences
        // on them and fitListHeight needs their root adapters.
        requireNonNull(generalFragment).setPreferenceScreen(generalScreen);
        requireNonNull(paperFragment).setPreferenceScreen(paperScreen);
        requireNonNull(advancedFragment).setPreferenceScreen(advancedScreen);
        updateDuplexForMediaSize();
        refreshSwitchPreference();
        refreshLabelEnabled();
        fitListHeight(requireNonNull(generalFragment), generalScreen);
        fitListHeight(requireNonNull(paperFragment), paperScreen);
        fitListHeight(requireNonNull(advancedFragment), advancedScreen);
        // Runs last so the rebuilt UI values are synced into the caps before device rules override
        // selections.
        refreshForDevice(device);

    }

    /**
     * Locks or unlocks the switch for the auto-select media-type value after a rebuild. This
     * applies only when the capability with id 38 is visible and has more than two options.
     */
    private void refreshSwitchPreference() {
        ListPreference listPref = (CustomListPreference) paperScreen.findPreference(getString(R.string.pref_key_auto_select_mediatype));
        if (listPref != null) {
            String value = listPref.getValue();
            SelectCaps mediaEntry = null;
            for (Capabilities entry : requireNonNull(capsList)) {
                if (entry.getId() == 38) {
                    mediaEntry = (SelectCaps) entry;
                    break;
                }
            }
            if (mediaEntry == null) {
                return;
            }
            if (mediaEntry.isVisible() && mediaEntry.getOptions().size() > 2) {
                updateSwitchEnabled(value);
            }
        }
    }

    /**
     * Reports whether the paper-size capability, found by its title, offers any option that maps
     * to Index4x6, PhotoL or Photo2L. The result makes the photo type or photo size the preferred
     * default in the tray filters. A null or empty capability list gives false.
     */
    private boolean hasPhotoMediaSize(Context context) {
        if (capsList == null || capsList.size() == 0) {
            return false;
        }
        final String caption = context.getString(R.string.pref_key_kind_papersize);
        for (Capabilities entry : capsList) {
            if (!(entry instanceof SelectCaps)) {
                continue;
            }
            if (caption.equals(entry.getTitleName())) {
                List<Option> options = ((SelectCaps) entry).getOptions();
                for (Option option : options) {
                    final String name = option.getName();
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    if (mediaSizeByName.containsKey(name)
                            && (MediaSize.Index4x6 == mediaSizeByName.get(name)
                            || MediaSize.PhotoL == mediaSizeByName.get(name)
                            || MediaSize.Photo2L == mediaSizeByName.get(name))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks every capability, visible or not, for a title equal to the string of resource
     * 2131624807; the colour rules in refreshForDevice and refreshPreferences are skipped without
     * it.
     */
    private boolean hasColorCapability(List<Capabilities> capsList) {
        final String colorName = requireNonNull(this.context).getString(2131624807);
        for (Capabilities c : capsList) {
            if (c.getTitleName().equals(colorName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Capabilities with ids 37 to 39 belong on the paper pane.
     */
    private boolean isTrayCapability(Capabilities pref) {
        return pref.getId() == 37
                || pref.getId() == 38
                || pref.getId() == 39;
    }

    private <T> boolean isNotEmpty(final List<T> list) {
        return list != null && list.size() > 0;
    }

    /**
     * Drops the first entry equal to defaultMediaLabel and writes the same array back as both
     * entries and values. The selected value is left as it was.
     */
    private void removeAutoEntry(CustomListPreference colorModePref) {
        CharSequence[] entries = colorModePref.getEntries();
        List<CharSequence> modifiedList = new ArrayList<>(Arrays.asList(entries));
        if (modifiedList.contains(defaultMediaLabel)) {
            modifiedList.remove(defaultMediaLabel);
        }
        CharSequence[] newEntries = new CharSequence[modifiedList.size()];
        modifiedList.toArray(newEntries);
        colorModePref.setEntries(newEntries);
        colorModePref.setEntryValues(newEntries);
    }

    /**
     * Walks one screen and copies each preference's value into the capability that findCapsFor
     * matches to it. A SeekBarDialogListPreference reaches saveSeekBarValue here only when it is
     * also a CustomListPreference. The save helpers assume a capability of the matching subtype
     * was found.
     */
    private void syncScreenValues(PreferenceScreen prefScreen) {
        int numPrefs = prefScreen.getPreferenceCount();
        for (int i = 0; i < numPrefs; ++i) {
            Preference preference = prefScreen.getPreference(i);
            Capabilities cap = findCapsFor(preference);
            if (preference instanceof CustomListPreference) {
                if (preference instanceof SeekBarDialogListPreference) {
                    saveSeekBarValue(preference, cap);
                } else {
                    saveListValue(preference, cap);
                }
            } else if (preference instanceof CustomEditTextPreference) {
                saveEditTextValue(preference, cap);
            } else if (preference instanceof SwitchPreference) {
                saveSwitchValue(preference, cap);
            }
        }
    }

    /**
     * Stores the switch state in the TypedValueCaps flag that addSwitchPreference read it from.
     */
    private void saveSwitchValue(Preference preference, Capabilities entry) {
        SwitchPreference switchPreference = (SwitchPreference) preference;
        TypedValueCaps items = (TypedValueCaps) entry;
        items.setMUseStdTrayWhenFull(switchPreference.isChecked());

    }


    /**
     * Selects the A4 option of the visible capability with id 10, both in the caps and in the
     * given preference. If that capability or an A4 option is missing, nothing changes. The
     * preference's entries are captured before the value is set, so the index is the A4 label's
     * position among them.
     */
    private void selectDefaultSize(CustomListPreference colorModePref) {
        List<Capabilities> capsList = visibleCapsList;
        SelectCaps mediaSize = null;
        Option mNewItem = null;
        List<CharSequence> entries = Arrays.asList(colorModePref.getEntries());
        if (capsList == null) {
            return;
        }
        for (Capabilities entry : capsList) {
            if (entry.getId() == 10) {
                mediaSize = (SelectCaps) entry;
                for (Option item : mediaSize.getOptions()) {
                    if (item.getName().equals(getString(R.string.paper_a4))) {
                        mNewItem = item;
                        mediaSize.setCurrentOption(mNewItem);
                        colorModePref.setSummary(mNewItem.getName());
                        colorModePref.setValue(mNewItem.getName());
                        colorModePref.setValueIndex(entries.indexOf(mNewItem.getName()));
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Puts the auto entry back while mono is selected. refreshPreferences calls this before
     * syncing, and refreshForDevice then calls applyColorModeLimits under the same conditions,
     * which removes the entry again while mono is still selected.
     */
    private void refreshAutoEntry() {
        CustomListPreference colorModePref = (CustomListPreference) generalScreen.findPreference
                (requireNonNull(context).getString(2131624807));
        String currentColorSummary = ((CustomListPreference) generalScreen.findPreference
                (requireNonNull(context).getString(R.string.pref_key_set_printmode))).getSummary().toString();
        if (currentColorSummary.equals(context.getString(R.string.clr_mono))) {
            addAutoEntry(colorModePref);
        }
    }

    /**
     * For Legal, B4, B5 and A5, disables the preference keyed by pref_key_set_papersrc and forces
     * it to the off label; any other size re-enables it without restoring an earlier value.
     * setValueIndex(1) runs last, so the stored value ends up as the entry at index 1, which
     * matches setValue only when the off label is the second entry.
     */
    private void updateTrayLabelState(String value) {
        final String traySizeState = getString(R.string.setting_off);
        final String legalStr = getString(R.string.paper_legal);
        final String b4Str = getString(R.string.paper_b4);
        final String b5Str = getString(R.string.paper_b5);
        final String a5Str = getString(R.string.paper_a5);
        final CustomListPreference traySize =
                (CustomListPreference) generalScreen.findPreference(
                        getString(R.string.pref_key_set_papersrc));
        if (traySize != null) {
            if (legalStr.equals(value)
                    || b4Str.equals(value)
                    || b5Str.equals(value)
                    || a5Str.equals(value)) {
                traySize.setEnabled(false);
                traySize.setSummary(traySizeState);
                traySize.setValue(traySizeState);
                traySize.setValueIndex(1);
                return;
            }
            if (!traySize.isEnabled()) {
                traySize.setEnabled(true);
            }
        }
    }

    /**
     * Enables the duplex preference only for sizes that allow duplex and otherwise forces it to
     * the no-duplex label. A4 and unspecified always allow it; B5 and A5 need NFC or ink; Legal
     * needs NFC or laser. For example, a Wi-Fi laser device with B5 selected gets duplex disabled
     * and set to no-duplex. The standard duplex key is preferred over the solid-duplex key.
     */
    private void setDuplexBySize(
            final String currentMediaSize, final boolean isNfc,
            final boolean isInk, final boolean isLaser) {
        if (context == null) {
            TheApp.logThrowable(logTag, new IllegalArgumentException("setDuplexBySize() some members =null "));
            return;
        }
        // Without a capability of id 11 there is no option list to derive the index from, so
        // nothing is changed.
        SelectCaps duplexCaps = null;
        for (Capabilities entry : requireNonNull(capsList)) {
            if (entry.getId() == 11) {
                duplexCaps = (SelectCaps) entry;
                break;
            }
        }
        if (duplexCaps == null) {
            return;
        }

        String noDuplexLabel = SettingUtility.getDuplexLabel(
                context,
                CDD.Duplex.Option.newBuilder().setType(
                        CDD.Duplex.Type.NO_DUPLEX)
                        .build());
        String state = noDuplexLabel;
        List<Option> options = duplexCaps.getOptions();
        int numEntries = options.size();
        // The index comes from the capability's option order and stays 0 if the no-duplex label is
        // absent; it is assumed to line up with the preference's entries.
        int index = 0;
        for (int i = 0; i < numEntries; ++i) {
            if (options.get(i).getName().equals(state)) {
                index = i;
                break;
            }
        }
        CustomListPreference duplex = (CustomListPreference) generalScreen.findPreference(context.getString(R.string.pref_key_set_duplex));
        CustomListPreference solidDuplex = (CustomListPreference) generalScreen.findPreference(context.getString(R.string.pref_key_pref_key_set_solid_duplexduplex));
        CustomListPreference duplexPreference = null;
        if (duplex == null && solidDuplex == null) {
            return;
        } else if (duplex == null) {
            duplexPreference = solidDuplex;
        } else {
            duplexPreference = duplex;
        }

        boolean isB5Duplexable = (jisB5Label.equals(currentMediaSize) && (isNfc || isInk));
        boolean isLegalDuplexable = (legalLabel.equals(currentMediaSize) && (isNfc || isLaser));
        boolean isA5Duplexable = (a5Label.equals(currentMediaSize) && (isNfc || isInk));
        boolean isAlwaysDuplexable = (unspecifiedLabel.equals(currentMediaSize)
                || a4Label.equals(currentMediaSize));
        if (isAlwaysDuplexable || isB5Duplexable || isLegalDuplexable || isA5Duplexable) {
            if (!duplexPreference.isEnabled()) {
                duplexPreference.setEnabled(true);
            }
        } else {
            duplexPreference.setEnabled(false);
            duplexPreference.setSummary(state);
            duplexPreference.setValue(state);
            duplexPreference.setValueIndex(index);
        }
    }

    /**
     * Selects the option labelled qua_normal in the visible capability with id 24, then disables
     * the preference. The preference is disabled even when no such option exists, but not when
     * visibleCapsList is null, because that case returns first.
     */
    private void disableQualityPreference(CustomListPreference qualityPref) {
        List<Capabilities> capsList = visibleCapsList;
        SelectCaps mediaQuality = null;
        Option mNewItem = null;
        List<CharSequence> entries = Arrays.asList(qualityPref.getEntries());
        if (capsList == null) {
            return;
        }
        for (Capabilities entry : capsList) {
            if (entry.getId() == 24) {
                mediaQuality = (SelectCaps) entry;
                for (Option item : mediaQuality.getOptions()) {
                    if (item.getName().equals(getString(R.string.qua_normal))) {
                        mNewItem = item;
                        mediaQuality.setCurrentOption(mNewItem);
                        qualityPref.setSummary(mNewItem.getName());
                        qualityPref.setValue(mNewItem.getName());
                        qualityPref.setValueIndex(entries.indexOf(mNewItem.getName()));
                        break;
                    }
                }
                break;
            }
        }
        qualityPref.setEnabled(false);
    }

    /**
     * Sizes a pane's ListView to its content so the stacked panes show every row. Each row view
     * comes from the root adapter and is measured with unspecified specs, and the heights are
     * summed plus one divider between each pair of rows. For example, three 48px rows with a 1px
     * divider give 146. A screen without a root adapter is left as is.
     */
    private void fitListHeight(PreferenceFragment pref, PreferenceScreen preferenceScreen) {
        Adapter adapter = preferenceScreen.getRootAdapter();
        ListView list = pref.getListView();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, size = adapter.getCount(); i < size; i++) {
            View item = adapter.getView(i, null, list);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
        layoutParams.height = totalHeight + (list.getDividerHeight() * (adapter.getCount() - 1));
        list.setLayoutParams(layoutParams);
    }

    /**
     * Runs only when disableAutoEntry is true. A non-mono print mode restores the auto entry on
     * the resource-2131624807 preference; mono removes it and, if that preference was showing the
     * auto label, switches it to A4.
     */
    private void updateColorSummary(String currentValue, boolean disableAutoEntry) {
        CustomListPreference colorPrefer = null;
        if (disableAutoEntry) {
            if (context == null) {
                TheApp.logThrowable(logTag, new IllegalArgumentException("setMediaSizeByColorType() some members =null "));
                return;
            }
            colorPrefer = (CustomListPreference) generalScreen.findPreference(context.getString(2131624807));
            if (colorPrefer != null) {
                if (!context.getString(R.string.clr_mono).equals(currentValue)) {
                    addAutoEntry(colorPrefer);
                } else {
                    removeAutoEntry(colorPrefer);
                    CharSequence currentMediaSize = colorPrefer.getSummary();
                    if (currentMediaSize.equals(getString(R.string.paper_sizeauto))) {
                        selectDefaultSize(colorPrefer);
                    }
                }
            }
        }
    }

    /**
     * For Wi-Fi devices with the skip-tray 3-bin layout, re-filters media types and then media
     * sizes for the selected tray. An empty tray label, a label not in trayByName, or no context
     * means nothing happens. A NullPointerException anywhere along the chained capability access
     * is discarded.
     */
    private void applyPaperTray(final DeviceBase device, final String selectedTray) {
        if (device instanceof WifiDevice) {
            if (DeviceTypeUtil.isSkipTray3Bin(device.getConnector())) {
                boolean isSelectedTrayValid = false;
                if (!TextUtils.isEmpty(selectedTray)) {
                    if (trayByName.containsKey(selectedTray)) {
                        isSelectedTrayValid = true;
                    }
                }
                final Context context = this.context;
                if (isSelectedTrayValid && context != null) {
                    try {
                        SkipTrayConstraint skipTrayConstraint = device.getConnector().getDevice().printer.capabilities.skipTrayConstraint;
                        if (skipTrayConstraint != null) {
                            PaperFeedingTray tray = trayByName.get(selectedTray);
                            // Media types are filtered first so that the type re-read below for
                            // size filtering is the one the tray now allows.
                            final CustomListPreference typePreference = (CustomListPreference) generalScreen.findPreference(context.getString(R.string.pref_key_ManualFeedMedType));
                            if (typePreference != null) {
                                CharSequence label = null;
                                // Plain is the fallback when the summary is empty or not a known
                                // media-type label.
                                PrintMediaType currentMediaType = PrintMediaType.Plain;
                                try {
                                    label = typePreference.getSummary().toString();
                                    if (!TextUtils.isEmpty(label)) {
                                        if (mediaTypeByName.containsKey(label)) {
                                            currentMediaType = mediaTypeByName.get(label);
                                        }
                                    }
                                    applyTrayMediaTypes(context, typePreference, skipTrayConstraint, tray, currentMediaType);
                                } catch (NullPointerException e) {
                                    // A NullPointerException while handling the type preference
                                    // ends the whole method, so sizes are not filtered either.
                                    return;
                                }
                            }
                            final CustomListPreference sizePreference = (CustomListPreference) generalScreen.findPreference(context.getString(R.string.pref_key_kind_papersize));
                            if (sizePreference != null) {
                                CharSequence sizeSummary = null;
                                // A size summary that does not map to a known size falls back to
                                // Letter in the US and Canada locale and to A4 elsewhere.
                                MediaSize currentSize = SettingUtility.isUsOrCanadaLocale(context) ? MediaSize.Letter : MediaSize.A4;
                                sizeSummary = sizePreference.getSummary().toString();
                                if (!TextUtils.isEmpty(sizeSummary)) {
                                    if (mediaSizeByName.containsKey(sizeSummary)) {
                                        currentSize = mediaSizeByName.get(sizeSummary);
                                    }
                                }
                                PrintMediaType currentMediaType = PrintMediaType.Plain;
                                if (typePreference != null) {
                                    CharSequence typeSummary = typePreference.getSummary().toString();
                                    if (!TextUtils.isEmpty(typeSummary)) {
                                        if (mediaTypeByName.containsKey(typeSummary)) {
                                            currentMediaType = mediaTypeByName.get(typeSummary);
                                        }
                                    }
                                }
                                applyTraySizes(context, sizePreference, skipTrayConstraint, tray, currentMediaType, currentSize);
                            }
                        }
                    } catch (NullPointerException npe) {
                        // Do nothing on failing to get the tray constraints.
                    }
                }
            }
        }
    }

    /**
     * If the quality value is currently the qua_normal2 label, moves the selection to the
     * qua_normal2_1 option in both caps and preference. It then strips the qua_normal2 entry and
     * enables the preference. The index is looked up in the list before that entry is removed, and
     * the loop has no break, so every matching option is applied in turn.
     */
    private void enableQualityOptions(CustomListPreference qualityPref) {
        List<Capabilities> capsList = visibleCapsList;
        SelectCaps mediaQuality = null;
        CharSequence[] entries = qualityPref.getEntries();
        List<CharSequence> modifiedList = new ArrayList<>(Arrays.asList(entries));
        if (capsList == null) {
            return;
        }
        for (Capabilities entry : capsList) {
            if (entry.getId() == 24) {
                mediaQuality = (SelectCaps) entry;
                for (Option item : mediaQuality.getOptions()) {
                    if ( qualityPref.getValue().equals(getString(R.string.qua_normal2))
                            && item.getName().equals(getString(R.string.qua_normal2_1))) {
                        mediaQuality.setCurrentOption(item);
                        qualityPref.setSummary(item.getName());
                        qualityPref.setValue(item.getName());
                        qualityPref.setValueIndex(modifiedList.indexOf(item.getName()));
                    }
                }
                break;
            }
        }
        if (modifiedList.contains(getString(R.string.qua_normal2))) {
            modifiedList.remove(getString(R.string.qua_normal2));
        }
        CharSequence[] newEntries = new CharSequence[modifiedList.size()];
        modifiedList.toArray(newEntries);
        qualityPref.setEntries(newEntries);
        qualityPref.setEntryValues(newEntries);
        qualityPref.setEnabled(true);
    }

    /**
     * Sets the quality to the qua_normal2_1 option once per filter mode, and only for
     * preview-print or fax-receive functions. The context is cast to SettingActivity to obtain the
     * MIME type. The flag is stored before the preference is looked up, so the one-time chance is
     * used up even when no quality preference or matching option exists.
     */
    private void setNormalOnFirstUse() {
        if (context == null) {
            TheApp.logThrowable(logTag, new IllegalArgumentException("setNormalWhenBh17SelectedFirstTime"));
            return;
        }
        // The function list must contain deviceUuid; a missing entry returns null and fails the
        // instanceof test.
        FuncBase func = ((TheApp) getActivity().getApplicationContext()).getFuncList().get(deviceUuid);
        if (!(func instanceof PrintPreviewHost || func instanceof FaxRxFunc)) {
            return;
        }
        SettingActivity settingActivity = (SettingActivity) context;
        String type = settingActivity.getMimeType();
        String filterMode = mimeTypeToFilterMode(type);
        if (DeviceTypeUtil.hasQualityChanged(context, filterMode)) {
            return;
        }

        DeviceTypeUtil.setQualityChanged(context, filterMode, true);
        SelectCaps highQuality = null;
        CustomListPreference highQPref = (CustomListPreference) generalScreen.findPreference(context.getString(R.string.pref_key_set_quality));
        if (highQPref == null) {
            return;
        }
        List<CharSequence> entries  = Arrays.asList(highQPref.getEntries());
        List<Capabilities> capsList = visibleCapsList;
        if (capsList == null) {
            return;
        }
        for (Capabilities entry : capsList) {
            if (entry.getId() == 24) {
                highQuality = (SelectCaps) entry;
                for (Option item : highQuality.getOptions()) {
                    if (item.getName().equals(getString(R.string.qua_normal2_1))) {
                        highQuality.setCurrentOption(item);
                        highQPref.setSummary(item.getName());
                        highQPref.setValue(item.getName());
                        highQPref.setValueIndex(entries.indexOf(item.getName()));
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Same quality decision as updateQualityPreference, but keyed by the media-type label passed
     * in rather than by the type preference's summary, so it sees the new value during a change.
     */
    private void updateQualityByMedia(String currentValue, IConnector connector) {
        CustomListPreference qualityPref = null;
        Context context = this.context;
        if (context == null) {
            TheApp.logThrowable(logTag, new IllegalArgumentException("setMediaSizeByColorType() some members =null "));
            return;
        }
        qualityPref = (CustomListPreference) generalScreen.findPreference(context.getString(R.string.pref_key_set_quality));
        if (qualityPref == null) {
            return;
        }
        Map<PrintQuality, Resolution> qualityResolutionMap = connector.getDevice().printer.capabilities.outputResolutions.get(mediaTypeByName.get(currentValue));
        if (qualityResolutionMap != null && qualityResolutionMap.size() > 1) {
            if (!qualityResolutionMap.containsKey(PrintQuality.Eco)) {
                enableQualityOptions(qualityPref);
            } else {
                addQualityEntry(qualityPref);
            }
            qualityPref.setEnabled(true);
        } else {
            disableQualityPreference(qualityPref);
        }
    }

    /**
     * Inserts defaultMediaLabel at position 0 when it is missing, so the auto entry is listed
     * first; a second call with the entry present changes nothing.
     */
    private void addAutoEntry(CustomListPreference colorModePref) {
        CharSequence[] entries = colorModePref.getEntries();
        List<CharSequence> modifiedList = new ArrayList<>(Arrays.asList(entries));
        if (!modifiedList.contains(defaultMediaLabel)) {
            modifiedList.add(0, defaultMediaLabel);
            CharSequence[] newEntries = new CharSequence[modifiedList.size()];
            modifiedList.toArray(newEntries);
            colorModePref.setEntries(newEntries);
            colorModePref.setEntryValues(newEntries);
        }
    }

    /**
     * If the value equals any of the four strings read from numeric resources, unchecks and
     * disables the switch keyed by pref_key_1pageon1page on the paper screen. Any other value
     * re-enables it but leaves it unchecked.
     */
    private void updateSwitchEnabled(String value) {
        final String firstLockedValue = getString(2131624850);
        final String secondLockedValue = getString(2131624849);
        final String thirdLockedValue = getString(2131624852);
        final String fourthLockedValue = getString(2131624851);
        final SwitchPreference autoSelectSwitch =
                (SwitchPreference) paperScreen.findPreference(
                        getString(R.string.pref_key_1pageon1page));
        if (autoSelectSwitch != null) {
            if (firstLockedValue.equals(value) || secondLockedValue.equals(value)
                    || thirdLockedValue.equals(value) || fourthLockedValue.equals(value)) {
                autoSelectSwitch.setChecked(false);
                autoSelectSwitch.setEnabled(false);
                return;
            }
            if (!autoSelectSwitch.isEnabled()) {
                autoSelectSwitch.setEnabled(true);
            }
        }
    }

    /**
     * Appends the qua_normal2 entry at the end when it is absent and enables the preference;
     * enableQualityOptions removes the same entry.
     */
    private void addQualityEntry(CustomListPreference qualityPref) {
        CharSequence[] entries = qualityPref.getEntries();
        List<CharSequence> modifiedList = new ArrayList<>(Arrays.asList(entries));
        if (!modifiedList.contains(getString(R.string.qua_normal2))) {
            modifiedList.add(getString(R.string.qua_normal2));
            CharSequence[] newEntries = new CharSequence[modifiedList.size()];
            modifiedList.toArray(newEntries);
            qualityPref.setEntries(newEntries);
            qualityPref.setEntryValues(newEntries);
            qualityPref.setEnabled(true);
        }
    }

    /**
     * Narrows the paper-size list to sizes the tray accepts for the current media type and selects
     * one. Unlike applyTrayMediaTypes, it also stops when the tray does not accept the current
     * type or has no size constraint for it. The selection is written into the caps and the
     * preference and then re-dispatched.
     */
    private void applyTraySizes(
            Context context, CustomListPreference sizePreference,
            SkipTrayConstraint skipTrayConstraint,
            PaperFeedingTray tray,
            PrintMediaType currentMediaType,
            MediaSize currentSize) {
        final List<Capabilities> capsList = this.capsList;
        if (!isNotEmpty(capsList)) {
            return;
        }

        final String caption = context.getString(R.string.pref_key_kind_papersize);
        SelectCaps caps = null;
        List<Option> options = null;
        for (Capabilities entry : capsList) {
            if (!(entry instanceof SelectCaps)) {
                continue;
            }
            if (caption.equals(entry.getTitleName())) {
                caps = (SelectCaps) entry;
                options = caps.getOptions();
                break;
            }
        }
        if (!isNotEmpty(options)) {
            return;
        }

        List<PaperFeedingTray> feedingTrays = skipTrayConstraint.getFeedingTrays();
        if (isNotEmpty(feedingTrays) && feedingTrays.contains(tray)) {
            SkipTrayConstraint.FeedingTrayMediaTypeSizeConstraint feedingTrayMediaTypeSizeConstraint = skipTrayConstraint.getFeedingTrayMediaTypeSizeConstraint(tray);
            if (feedingTrayMediaTypeSizeConstraint == null) {
                return;
            }

            List<PrintMediaType> mediaTypes = feedingTrayMediaTypeSizeConstraint.getMediaTypes();
            if (!isNotEmpty(mediaTypes)) {
                return;
            }
            if (!mediaTypes.contains(currentMediaType)) {
                return;
            }
            SkipTrayConstraint.MediaTypeSizeConstraint mediaTypeSizeConstraint = feedingTrayMediaTypeSizeConstraint.getMediaTypeSizeConstraint(currentMediaType);
            if (mediaTypeSizeConstraint == null) {
                return;
            }

            // Complete filtering to Media Types, then eligibility of Media Sizes
            List<MediaSize> mediaSizes = mediaTypeSizeConstraint.getMediaSizes();
            if (!isNotEmpty(mediaSizes)) {
                return;
            }
            // A single allowed size is fixed, so the preference is disabled; more than one size
            // re-enables it.
            if (mediaSizes.size() == 1) {
                sizePreference.setEnabled(false);
            } else if (mediaSizes.size() > 1) {
                sizePreference.setEnabled(true);
            }

            // Default trace: tp starts as A4, or Letter in the US and Canada locale, and becomes
            // PhotoL or Index4x6 when photo sizes are offered. If tp is allowed, the first allowed
            // size is used. For example, outside that locale with no photo sizes, allowed [A5, A4]
            // gives A5, and allowed [A5, Legal] also gives A5 because A4 is absent.
            MediaSize defaultSize;
            MediaSize tp = MediaSize.A4;
            if (SettingUtility.isUsOrCanadaLocale(context)) {
                tp = MediaSize.Letter;
            }

            if (hasPhotoMediaSize(context)) {
                if (SettingUtility.isUsOrCanadaLocale(context)) {
                    tp = MediaSize.Index4x6;
                } else {
                    tp = MediaSize.PhotoL;
                }
            }
            if (SettingUtility.isUsOrCanadaLocale(context)) {
                if (mediaSizes.contains(tp)) {
                    defaultSize = mediaSizes.get(0);
                } else  if (mediaSizes.contains(MediaSize.Letter)) {
                    defaultSize = MediaSize.Letter;
                } else {
                    defaultSize = mediaSizes.get(0);
                }
            } else if (mediaSizes.contains(tp)) {
                defaultSize = mediaSizes.get(0);
            } else if (mediaSizes.contains(MediaSize.A4)) {
                defaultSize = MediaSize.A4;
            } else {
                defaultSize = mediaSizes.get(0);
            }
            // The current size is kept only when the tray allows it for this media type.
            if (!mediaSizes.contains(currentSize)) {
                currentSize = defaultSize;
            }

            String currentOption = null;
            int index = 0;
            final List<CharSequence> names = new ArrayList<>();
            // Names keep the caps' option order, and an option whose label is not in
            // mediaSizeByName is not offered.
            for (Option option : options) {
                final String name = option.getName();
                if (mediaSizeByName.containsKey(name)) {
                    if (!mediaSizes.contains(mediaSizeByName.get(name))) {
                        continue;
                    }
                    names.add(name);
                }
            }
            if (!isNotEmpty(names)) {
                return;
            }

            currentOption = names.get(0).toString();

            for (CharSequence name : names) {
                if (mediaSizes.contains(mediaSizeByName.get(name.toString()))) {
                    if (mediaSizeByName.get(name.toString()) == currentSize) {
                        currentOption = name.toString();
                        index = names.indexOf(name);
                        break;
                    }
                }
            }

            for (Option option : options) {
                if (TextUtils.isEmpty(option.getName()))
                    continue;
                if (option.getName().equals(currentOption)) {
                    caps.setCurrentOption(option);
                    break;
                }
            }

            sizePreference.setEntryValues(names.toArray(new CharSequence[names.size()]));
            sizePreference.setEntries(names.toArray(new CharSequence[names.size()]));
            sizePreference.setValue(currentOption);
            sizePreference.setSummary(currentOption);
            sizePreference.setValueIndex(index);
            // Re-dispatching applies the duplex and tray-label rules for the size that is now
            // selected.
            onPreferenceValueChanged(sizePreference, currentOption);
        }
    }

    /**
     * Builds a list preference for a SelectCaps whose entries and values are the option names,
     * preselecting the current option. Returns with a log entry if context or fragmentManager is
     * unset. Opening its dialog sets dialogShowing and switches NFC to defaultListenMode; closing
     * clears the flag and restores listenMode. Changes go through summaryChangeListener.
     */
    public void addListPreference(PreferenceScreen prefScreen, final Capabilities entry) {
        if (context == null || fragmentManager == null) {
            TheApp.logThrowable(logTag, new IllegalArgumentException("addListPreference() some members =null "));
            return;
        }
        final FragmentManager manager = fragmentManager;
        SelectCaps selectCaps = (SelectCaps) entry;
        CustomListPreference listPrefs = new CustomListPreference(context) {
            @Override
            protected void onDialogClosed(boolean positiveResult) {
                super.onDialogClosed(positiveResult);

                BBeamControlFragmentBase.setNfcListenMode(manager, listenMode);
                dialogShowing = false;
                syncCapsToPreferences();
            }

            @Override
            protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
                super.onPrepareDialogBuilder(builder);
                dialogShowing = true;
                BBeamControlFragmentBase.setNfcListenMode(manager, defaultListenMode);
                syncCapsToPreferences();
            }
        };
        listPrefs.setLayoutResource(R.layout.setting_dialog_list_preference_widget);
        listPrefs.setTitle(selectCaps.getTitleName());
        listPrefs.setKey(selectCaps.getTitleName());
        List<Option> options = selectCaps.getOptions();
        Option currentOption = selectCaps.getCurrentOption();
        CharSequence[] names = new CharSequence[options.size()];
        // Value, index and summary are set for each name equal to the current option's name, so
        // with duplicate names the last match wins.
        for (int i = 0; i < options.size(); ++i) {
            names[i] = options.get(i).getName();
            if (names[i].equals(currentOption.getName())) {
                listPrefs.setValue(currentOption.getName());
                listPrefs.setValueIndex(i);
                listPrefs.setSummary(currentOption.getName());
            }
        }
        listPrefs.setEntries(names);
        listPrefs.setEntryValues(names);
        listPrefs.setDialogTitle(selectCaps.getDialogTitle());
        listPrefs.setOnPreferenceChangeListener(summaryChangeListener);
        // On click, realigns the stored value and index with the summary text, which the rule
        // helpers may have changed without touching the value.
        listPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String value = (preference.getSummary()).toString();
                if (preference instanceof CustomListPreference) {
                    CustomListPreference listPreference = (CustomListPreference) preference;
                    CharSequence[] entries = listPreference.getEntries();
                    for (int i = 0; i < entries.length; i++) {
                        if (entries[i].toString().equals(value)) {
                            listPreference.setValue(value);
                            listPreference.setSummary(value);
                            listPreference.setValueIndex(i);
                        }
                    }
                }
                return true;
            }
        });
        // With no device, the preference is visible but cannot be edited.
        if (device instanceof NoDevice) {
            listPrefs.setEnabled(false);
        } else {
            listPrefs.setEnabled(true);
        }

        prefScreen.addPreference(listPrefs);
    }

    /**
     * Builds a slider dialog for a SlideItemCaps, limited to the caps' minimum and maximum and
     * starting at its current value. Unlike the list and number dialogs, opening this dialog sets
     * the NFC mode to listenMode rather than defaultListenMode.
     */
    void addSeekBarPreference(PreferenceScreen prefScreen, final Capabilities entry) {
        if (context == null || fragmentManager == null) {
            TheApp.logThrowable(logTag, new IllegalArgumentException("addSeekBarDialogListPreference() some members =null "));
            return;
        }
        final FragmentManager manager = fragmentManager;
        SlideItemCaps slideCaps = (SlideItemCaps) entry;
        SeekBarDialogListPreference mList = new SeekBarDialogListPreference(context) {
            @Override
            protected void onDialogClosed(boolean positiveResult) {
                super.onDialogClosed(positiveResult);

                BBeamControlFragmentBase.setNfcListenMode(manager, listenMode);
                dialogShowing = false;    // dialog is dismissed
                syncCapsToPreferences();
            }

            @Override
            protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
                super.onPrepareDialogBuilder(builder);
                BBeamControlFragmentBase.setNfcListenMode(manager, listenMode);
                dialogShowing = true;
                syncCapsToPreferences();
            }
        };
        mList.setLayoutResource(R.layout.setting_dialog_list_preference_widget);
        mList.setTitle(slideCaps.getTitleName());
        mList.setKey(slideCaps.getTitleName());
        mList.setDialogTitle(slideCaps.getDialogTitle());
        mList.setDefaultValue(Integer.toString(slideCaps.getCurrentValue()));
        mList.setValue(Integer.toString(slideCaps.getCurrentValue()));
        mList.setSummary(Integer.toString(slideCaps.getCurrentValue()));
        mList.setRange(slideCaps.getMinValue(), slideCaps.getMaxValue());
        mList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue != null) {
                    int selectedValue = Integer.parseInt((String) newValue);
                    preference.setSummary((CharSequence) newValue);
                    if (preference instanceof SeekBarDialogListPreference) {
                        SeekBarDialogListPreference seekListPref = (SeekBarDialogListPreference) preference;
                        seekListPref.setCurrentValue(selectedValue);
                        seekListPref.updateValueText(selectedValue);
                    }
                }
                return false;
            }
        });
        // Parses the chosen number, shows it as the summary and pushes it into the slider. It
        // returns false, so the framework does not store the value; setValue stores it here
        // instead. saveSeekBarValue later reads the summary back as an integer.
        mList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference != null) {
                    String oldValString = (String) newValue;
                    int selectedVal = Integer.parseInt(oldValString);
                    preference.setSummary((CharSequence) newValue);
                    if (preference instanceof SeekBarDialogListPreference) {
                        SeekBarDialogListPreference seekListPref = (SeekBarDialogListPreference) preference;

                        seekListPref.setCurrentValue(selectedVal);
                        seekListPref.setValue(oldValString);
                        seekListPref.updateValueText(selectedVal);
                    }
                }
                return false;
            }
        });
        if (device instanceof NoDevice) {
            mList.setEnabled(false);
        } else {
            mList.setEnabled(true);
        }

        prefScreen.addPreference(mList);
    }

    /**
     * Syncs the UI into the capabilities and reapplies device rules before returning the live
     * list, not a copy.
     */
    public List<Capabilities> getCapsList() {
        refreshPreferences();
        return capsList;
    }

    /**
     * Maps a preference back to its visible capability. List and number preferences match by
     * dialog title; switches match their title against the caps title name. The first match wins,
     * and null is returned when nothing matches or before any rebuild.
     */
    public Capabilities findCapsFor(Preference preference) {
        if (visibleCapsList == null) {
            TheApp.logThrowable(logTag, new IllegalArgumentException("getVisibleCapslist() some members =null "));
            return null;
        }
        String prefTitle = "";
        if (preference instanceof CustomListPreference) {
            prefTitle = (String) ((CustomListPreference) preference).getDialogTitle();
        } else if (preference instanceof CustomEditTextPreference) {
            prefTitle = (String) ((CustomEditTextPreference) preference).getDialogTitle();
        } else if (preference instanceof SwitchPreference) {
            prefTitle = (String) ((SwitchPreference) preference).getTitle();
        }
        for (Capabilities cap : visibleCapsList) {
            if (cap instanceof NumberCaps) {
                if (prefTitle.equals(((NumberCaps) cap).getDialogTitle())) {
                    return cap;
                }
            } else if (cap instanceof SelectCaps) {
                if (prefTitle.equals(((SelectCaps) cap).getDialogTitle())) {
                    return cap;
                }
            } else if (cap instanceof SlideItemCaps) {
                if (prefTitle.equals(((SlideItemCaps) cap).getDialogTitle())) {
                    return cap;
                }
            } else if (cap instanceof TypedValueCaps) {
                if (prefTitle.equals(cap.getTitleName())) {
                    return cap;
                }
            }
        }
        return null;
    }


    /**
     * Routes a changed value to every rule whose key string equals the preference's title. The
     * checks are independent, so one title can trigger several; the paper-size title runs both the
     * duplex and the tray-label updates. A null device reaching the paper-size branch is logged
     * and returns before any later branch runs.
     */
    public void onPreferenceValueChanged(Preference pref, String currentValue) {
        if (context == null) {
            TheApp.logThrowable(logTag, new IllegalArgumentException("onPreferenceListChange() some members =null "));
            return;
        }

        if (pref.getTitle().equals(context.getString(R.string.pref_key_kind_papersize))) {
            DeviceBase currentDevice = device;
            if (currentDevice instanceof NfcDevice) {
                setDuplexBySize(currentValue, true, false, false);
            } else if (!(currentDevice instanceof EsDevice)) {
                WifiDevice wifiDevice = (WifiDevice) currentDevice;
                if (wifiDevice == null) {
                    TheApp.logThrowable(logTag,
                            new IllegalArgumentException("onPreferenceListChange() mDevice =null "));
                    return;
                }
                boolean isInk = GcpDescHelper.isInk(wifiDevice.getConnector());
                boolean isLaser = GcpDescHelper.isLaser(wifiDevice.getConnector());
                setDuplexBySize(currentValue, false, isInk, isLaser);
            }
        }
        // Colour-mode changes adjust the auto entry only on document scanners outside the four
        // DeviceTypeUtil family checks.
        if (pref.getTitle().equals(context.getString(R.string.pref_key_set_printmode))) {
            if (device != null && DeviceTypeUtil.isDocumentScanner(device.getConnector())) {
                if (!DeviceTypeUtil.isAds2400Family(device.getConnector())
                        && !DeviceTypeUtil.isAds2700(device.getConnector())
                        && !DeviceTypeUtil.isAdsC(device.getConnector())
                        && !DeviceTypeUtil.isDsModel(device.getConnector())) {
                    updateColorSummary(currentValue, true);
                }
            }
        }
        if (pref.getTitle().equals(getString(R.string.pref_key_auto_select_mediatype))) {
            updateSwitchEnabled(currentValue);
        }
        if (pref.getTitle().equals(getString(R.string.pref_key_kind_papersize))) {
            updateTrayLabelState(currentValue);
        }
        if (pref.getTitle().equals(getString(R.string.pref_key_ManualFeedMedType))) {
            if (device != null && DeviceTypeUtil.hasOutputResolutions(device.getConnector())) {
                String media = currentValue;
                IConnector connector = device.getConnector();
                updateQualityByMedia(media, connector);
            }
        }
        if (pref.getTitle().equals(getString(R.string.pref_key_ManualFeedTray))) {
            applyPaperTray(device, currentValue);
        }
    }

    /**
     * Reads the summary rather than the edit text, because the change listener writes the clamped
     * value there; a non-numeric summary throws NumberFormatException.
     */
    void saveEditTextValue(Preference preference, Capabilities entry) {
        CustomEditTextPreference editTextPreference = (CustomEditTextPreference) preference;
        NumberCaps numberEntry = (NumberCaps) entry;
        int value = Integer.parseInt(editTextPreference.getSummary().toString());
        numberEntry.setCurrentValue(value);
    }

    /**
     * Copies the selected entry into the SelectCaps. Normally entries mirror the options
     * one-to-one as built by addListPreference, so the match is by position, and positions beyond
     * the option count are ignored. On skip-tray 3-bin devices the entries may be a filtered
     * subset, so positions no longer line up and the match is by name instead.
     */
    void saveListValue(Preference preference, Capabilities entry) {
        CustomListPreference listPreference = (CustomListPreference) preference;
        SelectCaps selectEntry = (SelectCaps) entry;
        List<Option> options = selectEntry.getOptions();
        String value = listPreference.getValue();
        CharSequence[] entries = listPreference.getEntryValues();
        if (device == null || !DeviceTypeUtil.isSkipTray3Bin(device.getConnector())) {
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].equals(value)) {
                    if (i < options.size()) {
                        selectEntry.setCurrentOption(options.get(i));
                    }
                }
            }
        } else {
            for (final Option option : options) {
                if (null == option) {
                    continue;
                }
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                if (value.equals(option.getName())) {
                    selectEntry.setCurrentOption(option);
                    break;
                }
            }
        }
    }

    /**
     * Reads the summary that the slider's change listener keeps current and stores it as the
     * slider value.
     */
    void saveSeekBarValue(Preference preference, Capabilities entry) {
        SeekBarDialogListPreference editTextPreference = (SeekBarDialogListPreference) preference;
        SlideItemCaps numberEntry = (SlideItemCaps) entry;
        int value = Integer.parseInt(editTextPreference.getSummary().toString());
        numberEntry.setCurrentValue(value);
    }

    /**
     * Replacing the list triggers a full rebuild, so onCreateView must already have run.
     */
    public void setCapsList(List<Capabilities> caps) {
        capsList = caps;
        rebuildPreferenceScreens();
    }

    /**
     * Re-resolves the device for deviceUuid, empties the previous list and its visible subset in
     * place, adopts the new list and rebuilds. It does nothing unless a list was already built.
     */
    public void updateDeviceCaps(List<Capabilities> caps) {
        if (capsList == null || visibleCapsList == null) {
            TheApp.logThrowable(logTag, new IllegalArgumentException("setDeviceChange() mCapsList or mVisibleCapsList =null "));
            return;
        }
        device = ((TheApp) getActivity().getApplicationContext()).getFuncList().get(deviceUuid).getDevice();
        capsList.clear();
        visibleCapsList.clear();
        capsList = caps;
        rebuildPreferenceScreens();
    }

    /**
     * By this point onCreateView has found the child fragments, so a list restored in onCreate can
     * be turned into screens.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (capsList != null) {
            rebuildPreferenceScreens();
        }
    }

    /**
     * Does nothing until the app reports ready, leaving context and fragmentManager null, which
     * makes the builders log and return. Saved state takes precedence over the intent for the
     * capability list. The listen mode keeps its current value when the intent lacks one. Device,
     * labels and maps are set up only when a device UUID is supplied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TheApp.getInstance().isReady()) {
            this.context = getActivity();
            this.fragmentManager = getActivity().getSupportFragmentManager();
            this.app = (TheApp) getActivity().getApplicationContext();
            if (savedInstanceState != null) {
                capsList = (List<Capabilities>) savedInstanceState.getSerializable(paramName);
            }
            if (capsList == null) {
                capsList = (List<Capabilities>) getActivity().getIntent().getSerializableExtra(paramName);
            }
            listenMode = firstNonNull(
                    (NfcListenMode) getActivity().getIntent().getSerializableExtra(
                            extraPostNfcListenMode),
                    listenMode);
            deviceUuid = (UUID) getActivity().getIntent().getSerializableExtra("extra.uuid");
            if (deviceUuid != null) {
                device = ((TheApp) getActivity().getApplicationContext()).getFuncList().get(deviceUuid).getDevice();
                loadLabelStrings();
                initMediaTypeMap(context);
                initTrayMap(context);
                initMediaSizeMap(this.context);
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    /**
     * Mode applied while list and number dialogs are open.
     */
    private NfcListenMode defaultListenMode = NfcListenMode.Ignored;
    /**
     * Declared after defaultListenMode so that field is already initialized when this one copies
     * it; in the other order this would start as null. Dialog close handlers restore this mode.
     */
    @Setter
    private NfcListenMode listenMode = (defaultListenMode);

    /**
     * The three preference panes are fragments declared in the layout, so they are found through
     * the child fragment manager rather than created here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_setting_v2, container, false);
        trayHintView = (TextView) currentView.findViewById(R.id.info_preference_text_papersrc);
        advancedHintView = (TextView) currentView.findViewById(R.id.info_preference_text_advanced);
        generalFragment = (PreferenceFragment) getChildFragmentManager().findFragmentById(R.id.fragment_general_prefs);
        paperFragment = (PreferenceFragment) getChildFragmentManager().findFragmentById(R.id.fragment_paper_prefs);
        advancedFragment = (PreferenceFragment) getChildFragmentManager().findFragmentById(R.id.fragment_advanced_prefs);

        return currentView;
    }

    /**
     * Saving requires capsList to be Serializable, as ArrayList is; onCreate reads the list back
     * under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(paramName, (Serializable) capsList);
        outState.putSerializable(extraPostNfcListenMode, listenMode);
    }

    /**
     * Scale the Paper preference pane to fit properly.
     */
    public void fitPaperListHeight() {
        // Lets callers re-measure the paper pane after its content changes; requires a completed
        // rebuild, since paperScreen must be non-null.
        fitListHeight(
                requireNonNull(paperFragment),
                requireNonNull(paperScreen));
    }

    /**
     * Shared by all list preferences. The rules run before the summary is updated, so they get the
     * new value through currentValue while this preference still shows the old summary. Returning
     * true lets the framework store the value, and a null value is rejected.
     */
    private final Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (newValue != null) {
                String value = (String) newValue;
                onPreferenceValueChanged(preference, value);
                preference.setSummary((CharSequence) newValue);
                return true;
            }
            return false;
        }
    };

    /**
     * Restores the auto entry while mono is selected, syncs the general and paper panes, and then
     * lets refreshForDevice sync all three panes again and reapply device rules. The advanced pane
     * is synced only in that second step.
     */
    void refreshPreferences() {
        final DeviceBase currentDevice = device;
        if (currentDevice != null && DeviceTypeUtil.isDocumentScanner(currentDevice.getConnector())) {
            if (capsList != null && hasColorCapability(capsList)) {
                if (!DeviceTypeUtil.isAds2400Family(currentDevice.getConnector())
                        && !DeviceTypeUtil.isAds2700(currentDevice.getConnector())
                        && !DeviceTypeUtil.isAdsC(currentDevice.getConnector())
                        && !DeviceTypeUtil.isDsModel(currentDevice.getConnector())) {
                    refreshAutoEntry();
                }
            }
        }

        final PreferenceScreen generalPrefScreen = requireNonNull(generalFragment).getPreferenceScreen();
        final PreferenceScreen paperPrefScreen = requireNonNull(paperFragment).getPreferenceScreen();
        syncScreenValues(generalPrefScreen);
        syncScreenValues(paperPrefScreen);
        refreshForDevice(currentDevice);
    }

    /**
     * Builds a numeric edit-text preference for a NumberCaps. Opening its dialog sets
     * dialogShowing and switches NFC to defaultListenMode; closing restores listenMode. Returns
     * with a log entry if context or fragmentManager is unset.
     */
    void addEditTextPreference(PreferenceScreen prefScreen, final Capabilities entry) {
        if (context == null || fragmentManager == null) {
            TheApp.logThrowable(logTag,
                    new IllegalArgumentException("addEditTextPreference() some members =null "));
            return;
        }
        final FragmentManager manager = fragmentManager;
        NumberCaps numberEntry = (NumberCaps) entry;
        CustomEditTextPreference editTextPref = new CustomEditTextPreference(context) {
            @Override
            protected void onDialogClosed(boolean positiveResult) {
                super.onDialogClosed(positiveResult);
                BBeamControlFragmentBase.setNfcListenMode(manager, listenMode);
                dialogShowing = false;
                syncCapsToPreferences();
            }

            @Override
            protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
                super.onPrepareDialogBuilder(builder);
                BBeamControlFragmentBase.setNfcListenMode(manager, defaultListenMode);
                dialogShowing = true;
                syncCapsToPreferences();
            }
        };
        editTextPref.setTitle(numberEntry.getTitleName());
        editTextPref.setKey(entry.getTitleName());
        editTextPref.setLayoutResource(R.layout.setting_dialog_list_preference_widget);
        editTextPref.setDialogTitle(numberEntry.getDialogTitle());
        editTextPref.setDefaultValue(Integer.toString(numberEntry.getCurrentValue()));
        editTextPref.setSummary(Integer.toString(numberEntry.getCurrentValue()));
        editTextPref.setDialogTitle(numberEntry.getDialogTitle());
        // Digits only, at most three characters, so input never exceeds 999 before clamping.
        editTextPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        editTextPref.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        final int minValue = numberEntry.getMinValue();
        final int maxValue = numberEntry.getMaxValue();
        // Clamps input into [minValue, maxValue] in the summary. With range 1 to 99, typing 150
        // shows 99 and typing 0 shows 1. Returning true means the framework stores the raw typed
        // text, but saveEditTextValue reads the clamped summary. Empty input throws
        // NumberFormatException, which is caught and rejected.
        editTextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue == null) {
                    return false;
                }
                try {
                    int selectedValue = Integer.parseInt((String) newValue);
                    if ((selectedValue >= minValue) && (selectedValue <= maxValue)) {
                        CharSequence summaryText = Integer.toString(selectedValue);
                        preference.setSummary(summaryText);
                        return true;
                    } else {
                        if (selectedValue < minValue) {
                            CharSequence summaryText = Integer.toString(minValue);
                            preference.setSummary(summaryText);
                            return true;
                        }
                        if (selectedValue > maxValue) {
                            CharSequence summaryText = Integer.toString(maxValue);
                            preference.setSummary(summaryText);
                            return true;
                        }
                    }
                } catch (NumberFormatException e) {
                    // Handle if NaN error.
                }
                return false;
            }
        });

        // Fills the edit text with the current summary and selects it all, so typing replaces the
        // clamped value instead of appending to it.
        editTextPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String summaryString = (preference.getSummary()).toString();
                if (preference instanceof CustomEditTextPreference) {
                    CustomEditTextPreference editTextPreference = (CustomEditTextPreference) preference;
                    EditText editText = editTextPreference.getEditText();
                    editText.setText(summaryString);
                    editText.selectAll();
                }
                return true;
            }
        });
        if (device instanceof NoDevice) {
            editTextPref.setEnabled(false);
        } else {
            editTextPref.setEnabled(true);
        }

        prefScreen.addPreference(editTextPref);
    }
}
