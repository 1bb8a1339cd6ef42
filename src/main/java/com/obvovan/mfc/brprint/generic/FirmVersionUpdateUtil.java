/*
 * Runs a device firmware check in two stages on the threads it starts: a MibCheckThread reads the
 * device's firmware information using its connector identifier, then either reports it to the MIB
 * callback or passes it to a CheckThread that asks the update server whether a newer version
 * exists. The callbacks and Handler given to the public entry points are stored in fields and read
 * when the threads report back, so a later call replaces the listeners of an earlier one still
 * running. The static hasTimeThroughOneWeek helper decides whether enough whole days have passed
 * since the last server access.
 */
package com.obvovan.mfc.brprint.generic;

import android.os.Handler;
import android.text.format.DateUtils;

import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.firmupdate.CheckCallbackIfc;
import com.obvovan.mfc.firmupdate.CheckException;
import com.obvovan.mfc.firmupdate.CheckThread;
import com.obvovan.mfc.firmupdate.FirmVersionInfo;
import com.obvovan.mfc.firmupdate.MibCheckCallbackIfc;
import com.obvovan.mfc.firmupdate.MibCheckException;
import com.obvovan.mfc.firmupdate.MibCheckThread;
import com.obvovan.mfc.firmupdate.NewVersionInfo;

public class FirmVersionUpdateUtil {

    public static final String FIRM_ID = "FIRMID=";
    public static final String FIRM_INFO_COLON = ":";
    public static final String FIRM_VER = "FIRMVER=";
    public static final String FIRM_INFO_COMMA = ",";

    public static final int SERVER_ACCESS_CYCLE_DAYS = 7;
    /**
     * 86,400,000 ms per day fits in an int.
     */
    public static final int DAY_TIME_MS = (int) (DateUtils.DAY_IN_MILLIS);


    private MibCheckCallbackIfc mMibCheckCallbackIfc;
    private CheckFirmVersionCallbackIfc mCheckCallbackIfc;
    private Handler mCheckHandler;

    public void checkFirmVerUpdateInfoFromServer(DeviceBase target, Handler checkHandler, CheckFirmVersionCallbackIfc callback) {
        mCheckCallbackIfc = callback;
        mCheckHandler = checkHandler;
        // false selects the server path: the MIB info is forwarded to checkFirmVersionFromServer
        // instead of to a MIB callback.
        checkFirmVersion(target, false);
    }

    public void checkFirmVerInfoFromMIB(DeviceBase target, Handler checkHandler, MibCheckCallbackIfc callback) {
        mMibCheckCallbackIfc = callback;
        mCheckHandler = checkHandler;
        checkFirmVersion(target, true);
    }

    private void checkFirmVersion(DeviceBase target, boolean isCheckFromMIBOnly) {
        // A missing device or connector starts no thread and calls no callback.
        if(target== null || target.getConnector() == null){
            return;
        }
        String modelName = Preconditions.checkNotNull(target.getConnector()).getConnectorIdentifier();
        final MibCheckThread mibCheckThread = new MibCheckThread(mCheckHandler, new MibCheckCallbackIfc() {

            @Override
            public void onMibCheckResultSuccess(FirmVersionInfo info) {
                if (isCheckFromMIBOnly) {
                    if (mMibCheckCallbackIfc != null) {
                        mMibCheckCallbackIfc.onMibCheckResultSuccess(info);
                    }
                } else {
                    checkFirmVersionFromServer(info);
                }
            }

            @Override
            public void onMibCheckResultFailure(MibCheckException e) {
                if (mMibCheckCallbackIfc != null) {
                    mMibCheckCallbackIfc.onMibCheckResultFailure(e);
                }
            }
        }, modelName);
        mibCheckThread.start();
    }

    private void checkFirmVersionFromServer(FirmVersionInfo info) {
        final CheckThread checkThread = new CheckThread(mCheckHandler, new CheckCallbackIfc() {

            @Override
            public void onCheckResultSuccess(boolean hasNewVersion, NewVersionInfo newVersionInfo) {
                if (mCheckCallbackIfc != null) {
                    // The callback receives the MIB-stage info together with the server result.
                    mCheckCallbackIfc.onCheckResultSuccess(hasNewVersion, newVersionInfo, info);
                }
            }

            @Override
            public void onCheckResultFailure(CheckException e) {
                if (mCheckCallbackIfc != null) {
                    mCheckCallbackIfc.onCheckResultFailure(e);
                }
            }
        }, info);
        checkThread.start();
    }


    /**
     * Whole days are counted by integer division and must exceed 7, so 7.5 days gives 7 and false
     * while 8 days gives true; a lastTime after currentTime gives a negative count and false.
     */
    public static boolean hasTimeThroughOneWeek(long currentTime, long lastTime) {
        long daysDiff = (currentTime - lastTime) / DAY_TIME_MS;
        if (daysDiff > SERVER_ACCESS_CYCLE_DAYS) {
            return true;
        }
        return false;
    }


    /**
     * Listener for the server stage; the success call gets the server answer together with the
     * FirmVersionInfo from the MIB stage.
     */
    public interface CheckFirmVersionCallbackIfc {
        void onCheckResultSuccess(boolean hasNewVersion,
                                  NewVersionInfo newVersionInfo, FirmVersionInfo firmVersionInfo);

        void onCheckResultFailure(CheckException e);
    }

}
