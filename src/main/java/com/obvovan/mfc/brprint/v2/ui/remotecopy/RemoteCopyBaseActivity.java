/*
 * Shared base for the remote-copy settings screens. It resolves the copy function and Wi-Fi device
 * named by the UUID in the launching intent and loads the stored copy settings for that device's
 * capabilities. Row clicks go through itemClickListener, which opens a child screen or a dialog.
 * Choices made in list dialogs return through otherDialogListener to applySettingChange, and typed
 * numbers return through inputDialogListener to setCopies or setEnlargeRatio. Changes are passed
 * to CopyOptions, and settings is reloaded whenever a child screen returns. Subclasses override
 * applySettingChange to refresh their own rows after calling the base version.
 */
package com.obvovan.mfc.brprint.v2.ui.remotecopy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.func.CopyFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.RemoteCopyFunc;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ListDialog;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.NumberInputDialog;
import com.obvovan.sdk.remotecopy.capability.CopyCapability;
import com.obvovan.sdk.remotecopy.capability.CopySettings;
import com.obvovan.sdk.remotecopy.enumerate.CopyEnlargeReduceType;

import app.copy.CopyOptionItem;
import app.copy.CopyOptions;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ItemAdapter;

import java.util.List;
import java.util.UUID;

public class RemoteCopyBaseActivity extends ActivityBase {
    protected Context context;
    /**
     * Filled only when onCreate passes all of its checks; an early return there leaves this field
     * and the device, capability and function fields null.
     */
    protected CopySettings settings;
    protected FragmentManager fragmentManager;
    protected FuncBase func;
    protected UUID uuid;
    protected WifiDevice wifiDevice;
    protected CopyCapability capability;

    protected SettingListAdapter.OnItemClickListener itemClickListener = new SettingListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(CopyOptionItem item, int position) {
            // Several ids share a branch: 2 and 50212 both open the copies input dialog, and seven
            // ids open a list dialog, where showSettingDialog picks the option list by the same
            // id. Any other id does nothing.
            int id = item.id;
            // setting item ids decide which screen or dialog opens
            switch (id) {
                case 1:
                    startColorSettings();
                    break;
                case 2:
                case 50212:
                    // The tag "copies" is how inputDialogListener tells this dialog apart from the
                    // ratio dialog, so the tag here and the check there must match.
                    CopyOptions.createCopiesDialog(context, inputDialogListener, capability, settings).show(getSupportFragmentManager(), "copies");
                    break;
                case 3:
                case 4:
                case 503:
                    showSettingDialog(id);
                    break;
                case 504:
                case 501:
                case 101:
                case 102:
                case 103:
                    showSettingDialog(id);
                    break;
                case 5:
                    startOtherSettings();
                    break;

                case 502:
                    startEnlargeReduceSettings();
                    break;
            }
        }
    };
    protected ImageSettingListAdapter.OnItemClickListener enlargeReduceListener =
        (item, position) -> {
            int id = item.id;
            // group holds the id of the setting row an option belongs to; options from any row
            // other than 502 are ignored.
            int targetId = item.group;
            if (502 != targetId) {
                return;
            }
            switch (id) {
                // 50212 opens free ratio entry instead of applying a preset; the typed number
                // comes back through inputDialogListener under the tag "custom_enlarge_reduce".
                case 50212:
                    CopyOptions.createRatioDialog(context, this.inputDialogListener, capability, settings).show(getSupportFragmentManager(), "custom_enlarge_reduce");
                    break;
                default:
                    applySettingChange(item, position);
                    break;
            }
        };
    protected ListDialog.ListDialogListener otherDialogListener = new ListDialog.ListDialogListener() {

        @Override
        public void onItemSelected(CopyOptionItem item, int position) {
            applySettingChange(item, position);
        }

        @Override
        public void onButtonClicked(DialogFragment dialog, int which) {

        }
    };
    protected NumberInputDialog.NumberInputListener inputDialogListener = new NumberInputDialog.NumberInputListener() {
        @Override
        public void onInputConfirmed(DialogFragment dialog, int which, String input) {
            // Both number dialogs share this listener, and the tag given to show is the only thing
            // that tells them apart.
            String tag = dialog.getTag();
            if ("copies".equals(tag)) {
                // Only the positive button with non-empty, all-digit input is accepted; for
                // example "12" sets 12 copies, while "", "-3" or "1.5" change nothing.
                if (which == DialogInterface.BUTTON_POSITIVE
                    && (!TextUtils.isEmpty(input) && TextUtils.isDigitsOnly(input))) {
                    setCopies(Integer.parseInt(input));
                }
            } else if ("custom_enlarge_reduce".equals(tag) && which == DialogInterface.BUTTON_POSITIVE
                && (!TextUtils.isEmpty(input) && TextUtils.isDigitsOnly(input))) {
                setEnlargeRatio(Integer.parseInt(input));
            }
        }
    };

    protected Intent createBaseIntent() {
        Intent intent = new Intent();
        // Each child screen gets the same UUID, so its own onCreate looks up the same function and
        // device.
        intent.putExtra("extra.uuid", uuid);
        return intent;
    }

    protected void applySettingChange(CopyOptionItem item, int position) {
        CopyOptions.applyOption(context, settings, item);
    }

    protected void setCopies(int copies) {
        settings.copies = copies;
        CopyOptions.saveSettings(context, settings);
    }

    protected void setEnlargeRatio(int ratio) {
        // Entering a custom ratio also switches the type to Ratio, so the number is used even when
        // a preset type was set before.
        settings.enlargeReduce.enlargeReduceType = CopyEnlargeReduceType.Ratio;
        settings.enlargeReduce.ratio = ratio;
        CopyOptions.saveSettings(context, settings);
    }

    protected void startColorSettings() {
        Intent intent = createBaseIntent();
        intent.setClass(this, RemoteCopyColorSettingsActivity.class);
        startActivityForResult(intent, 1001);
    }

    protected void startEnlargeReduceSettings() {
        Intent intent = createBaseIntent();
        intent.setClass(this, RemoteCopyEnlargeReduceSettingActivity.class);
        startActivityForResult(intent, 1003);
    }

    protected void showSettingDialog(int id) {
        List<CopyOptionItem> items;
        ItemAdapter builder = new ItemAdapter(this);
        String tag;
        // Only paper size and page layout fill in a message from CopyOptions; every other list
        // shows an empty one.
        String message = "";
        switch (id) {
            case 3:
                items = CopyOptions.buildQualityOptions(this, capability, settings);
                tag = "quality";
                break;
            case 4:
                items = CopyOptions.buildPaperTypeOptions(this, capability, settings);
                tag = "paper_type";
                break;
            case 503:
                items = CopyOptions.buildDensityOptions(this, capability, settings);
                tag = "density";
                break;
            case 501:
                items = CopyOptions.buildPaperSizeOptions(this, capability, settings);
                message = CopyOptions.layoutConflictMessage(context, capability, settings);
                tag = "paper_size";
                break;
            case 504:
                items = CopyOptions.buildLayoutOptions(this, capability, settings);
                message = CopyOptions.validationMessage(context, capability, settings);
                tag = "page_layout";
                break;

            case 101:
                items = CopyOptions.buildColorModeOptions(this, capability, settings);
                tag = "color_mode";
                break;
            case 102:
                items = CopyOptions.buildRemoveBackgroundColorOptions(this, capability, settings);
                tag = "remove_background_color";
                break;
            case 103:
                items = CopyOptions.buildRemoveBackgroundMonoOptions(this, capability, settings);
                tag = "remove_background_mono";
                break;
            // Ids without a list here open no dialog.
            default:
                return;
        }
        // The dialog title is looked up from the same row id that chose the list.
        int titleId = CopyOptions.optionLabelId(id);
        builder.setItems(items);
        ListDialog dialog = DialogFactory.createListDialog(titleId, message, builder, otherDialogListener);
        dialog.show(fragmentManager, tag);
    }

    protected void startOtherSettings() {
        Intent intent = createBaseIntent();
        intent.setClass(this, RemoteCopyOtherSettingsActivity.class);
        startActivityForResult(intent, 1002);
    }

    protected void runTopFuncButton(CopyFunc func) {
        func.onClickTopFuncButton(fragmentManager, context);
    }

    /**
     * Each child screen saves through CopyOptions, so settings are reloaded from storage
     * whatever the result code is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match the start methods: 1001 for color, 1002 for other settings and
        // 1003 for enlarge/reduce; all three reload the same way.
        if (1001 == requestCode) {
            settings =  CopyOptions.loadSettings(context, capability);
        } else if (1002 == requestCode) {
            settings =  CopyOptions.loadSettings(context, capability);
        } else if (1003 == requestCode) {
            settings =  CopyOptions.loadSettings(context, capability);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait only when this boolean resource is false.
        if (!getResources().getBoolean(2130968584)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.context = this;
        fragmentManager = getSupportFragmentManager();

        final Intent intent = getIntent();
        if (intent == null) {
            reportError("no intent data");
            return;
        }
        uuid = (UUID) intent.getSerializableExtra("extra.uuid");
        if (uuid == null) {
            reportError("no uuid");
            return;
        }

        func = TheApp.getInstance().getFuncList().get(uuid);
        // The instanceof test also rejects null; any function that is not a RemoteCopyFunc ends
        // setup with an error.
        if (func == null || !(func instanceof RemoteCopyFunc)) {
            reportError("func is not RemoteCopyFunc");
            return;
        }

        DeviceBase device = func.getDevice();
        // Only a WifiDevice that is not also an NfcDevice is accepted, which is what makes the
        // cast below hold.
        if (!(device instanceof WifiDevice) || (device instanceof NfcDevice)) {
            reportError("device is not WiFiDeivce");
            return;
        }

        wifiDevice = (WifiDevice) device;
        capability = validation.Checks.requireNonNull(wifiDevice.getRemoteCopyCapabilities());
        // Settings are loaded against the device's capabilities, so capability has to be read
        // first.
        settings = CopyOptions.loadSettings(context, capability);
    }
}
