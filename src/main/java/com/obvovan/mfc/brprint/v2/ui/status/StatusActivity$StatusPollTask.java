/*
 * Runs one polling cycle for the status screen. runInBackground queries the device through the
 * activity's SettingFunc and stores the alert, status and supply type in fields; onPostExecute
 * then restyles the activity's boxes from those fields. An offline result disables the boxes only
 * after ten consecutive offline polls, counted in the activity's pollDelay. Any other result
 * resets the counter and enables the boxes. While the activity is resumed, each cycle schedules
 * the next refresh three seconds later.
 */
package com.obvovan.mfc.brprint.v2.ui.status;

import validation.Checks;

import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.v2.dev.func.SettingFunc;
import com.obvovan.mfc.brprint.v2.ui.status.utils.AlertCodeEnum;
import com.obvovan.mfc.brprint.v2.ui.status.utils.AllSettingBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.FaxMemoryBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.FirmVerBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.InkGuidanceBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.InkLevelBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.NetworkBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.NoValueBox;
import com.obvovan.mfc.brprint.v2.ui.status.utils.SingleValBox;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;

/**
 * Device status polling task.
 */
class StatusActivity$StatusPollTask extends StatusActivity.BackgroundTask {

    final StatusActivity statusActivity;
    AlertCodeEnum alertCode = AlertCodeEnum.Unknown;
    OidFactory.DeviceStatus deviceStatus = OidFactory.DeviceStatus.Unknown;
    String alertDescription = "";
    /**
     * True only for the simple-cartridge supply type; it makes the cycle call the activity's
     * online and offline state methods instead of theming the ink level box.
     */
    boolean simpleCartridge = false;

    StatusActivity$StatusPollTask(StatusActivity activity) {
        // BackgroundTask is an inner class of StatusActivity, so its constructor needs this
        // qualified call to bind the enclosing instance.
        activity.super();
        statusActivity = activity;
    }

    /**
     * Runs off the UI thread; when settingFunc is null the fields keep their Unknown and empty
     * defaults for onPostExecute.
     */
    @Override
    protected void runInBackground() {
        final SettingFunc func = statusActivity.settingFunc;
        if (func != null) {
            final SettingFunc settingFunc = Checks.requireNonNull(func);
            settingFunc.onSettingPolling();
            alertCode = settingFunc.getDeviceAlertCode();
            alertDescription = settingFunc.getAlertDescription();
            deviceStatus = settingFunc.getDeviceStatus();
            simpleCartridge = (settingFunc.getSupplyType() == OidFactory.BrSupplyType.SimpleCartridge);
        }
    }

    @Override
    protected void onPostExecute(Exception e) {
        super.onPostExecute(e);

        if (alertCode.equals(AlertCodeEnum.Offline)) {
            // For example, after nine offline polls pollDelay is 9 and nothing changes. The tenth
            // makes it 10 and disables the boxes, and each further offline poll disables them
            // again.
            statusActivity.pollDelay++;
            if (statusActivity.pollDelay >= 10) {
                Checks.requireNonNull(statusActivity.networkBox).showOffline();

                if (simpleCartridge) {
                    statusActivity.setOfflineState();
                }
                else {
                    Checks.requireNonNull(statusActivity.inkLevelBox).applyPrimaryTheme();
                }
                Checks.requireNonNull(statusActivity.faxMemoryBox).resetBackground();
                Checks.requireNonNull(statusActivity.ipAddressBox).setDisabledBackground();
                Checks.requireNonNull(statusActivity.serialNumberBox).setDisabledBackground();
                Checks.requireNonNull(statusActivity.firmVerBox).setDisabledStyle();
                Checks.requireNonNull(statusActivity.improvementProgramBox).setDisabledStyle();
                Checks.requireNonNull(statusActivity.allSettingBox).setDisabledStyle();
                Checks.requireNonNull(statusActivity.inkGuidanceBox).setDisabledBackground();
            }
        }
        else {
            // One successful poll restarts the offline count from zero.
            statusActivity.pollDelay = 0;
            Checks.requireNonNull(statusActivity.networkBox).updateStatus(
                    alertCode, deviceStatus, alertDescription, statusActivity.firmUpdateInfo);
            if (simpleCartridge) {
                statusActivity.setOnlineState();
            }
            else {
                Checks.requireNonNull(statusActivity.inkLevelBox).applySecondaryTheme();
            }
            Checks.requireNonNull(statusActivity.faxMemoryBox).setHighlightBackground();
            Checks.requireNonNull(statusActivity.ipAddressBox).setEnabledBackground();
            Checks.requireNonNull(statusActivity.serialNumberBox).setEnabledBackground();
            Checks.requireNonNull(statusActivity.firmVerBox).setEnabledStyle();
            Checks.requireNonNull(statusActivity.improvementProgramBox).setEnabledStyle();
            Checks.requireNonNull(statusActivity.allSettingBox).setEnabledStyle();
            Checks.requireNonNull(statusActivity.inkGuidanceBox).setEnabledBackground();

            // Ink levels are refreshed only when the device is not offline.
            statusActivity.updateInkLevels();
        }

        // The test print box follows the alert when there is no update info, when no update is
        // pending, or when the update status has already been shown. In the remaining case, a
        // pending update not yet shown, the box is left as it is.
        if (statusActivity.firmUpdateInfo != null &&
                (!statusActivity.firmUpdateInfo.isFirmVersionHasUpdate() || statusActivity.firmUpdateInfo.isHasFirmUpdateStatusAlreadyShows())) {
            Checks.requireNonNull(statusActivity.testPrintBox).setVisibleByAlert(alertCode);
        }
        else if (statusActivity.firmUpdateInfo == null) {
            Checks.requireNonNull(statusActivity.testPrintBox).setVisibleByAlert(alertCode);
        }

        if (statusActivity.isLegacyModel) {
            // Guidance state is 1 only for this one low-ink alert and 0 for every other alert.
            Checks.requireNonNull(statusActivity.inkGuidanceBox).setGuidanceState(alertCode.equals(AlertCodeEnum.BHM19HTSLInkLow) ? 1 : 0);
        }

        // The next cycle is scheduled only while the activity is resumed, so the loop stops with
        // this cycle once it pauses.
        if (statusActivity.resumed) {
            statusActivity.uiHandler.postDelayed(statusActivity.deviceRefreshTask, 3000);
        }

        // Sends the status log once per activity instance, guarded by the flag set on the next
        // line.
        if (!statusActivity.dialogShown) {
            BfirstLogUtils.sendLogStatusInfo(statusActivity.cartridgeNumberLabel);
            statusActivity.dialogShown = true;
        }
    }
}
