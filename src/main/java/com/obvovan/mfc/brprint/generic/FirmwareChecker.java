package com.obvovan.mfc.brprint.generic;

import android.os.Handler;
import android.text.format.DateUtils;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.firmupdate.CheckException;
import com.obvovan.mfc.firmupdate.FirmVersionInfo;
import com.obvovan.mfc.firmupdate.MibCheckListener;
import com.obvovan.mfc.firmupdate.MibReadThread;
import com.obvovan.mfc.firmupdate.MibCheckException;
import com.obvovan.mfc.firmupdate.NewVersionInfo;
import com.obvovan.mfc.firmupdate.UpdateCheckListener;
import com.obvovan.mfc.firmupdate.VersionCheckThread;

/**
 * Reads the device's firmware version over MIB and, when asked, checks with the update server
 * whether a newer one exists. Results arrive on the given handler's thread. A device without a
 * connector, or one whose MIB can't be read during a server check, gets no callback.
 */
public class FirmwareChecker {

    /** The server is asked again only after this many whole days. */
    public static final int SERVER_ACCESS_CYCLE_DAYS = 7;

    public interface FirmwareCheckListener {
        void onResult(boolean hasUpdate, NewVersionInfo newVersionInfo, FirmVersionInfo deviceVersionInfo);

        void onError(CheckException e);
    }

    /** True when more than SERVER_ACCESS_CYCLE_DAYS whole days lie between the two times. */
    public static boolean isCheckDue(long currentTime, long lastTime) {
        // Integer division drops the partial day, and > is strict, so a check is due only from the
        // 8th whole day. 7 days 23 hours gives 7, not due; 8 days gives 8, due. A lastTime in the
        // future gives a negative count, so no check is due.
        return (currentTime - lastTime) / DateUtils.DAY_IN_MILLIS > SERVER_ACCESS_CYCLE_DAYS;
    }

    public static boolean isCheckIntervalExpired(long currentTime, long lastTime) {
        return isCheckDue(currentTime, lastTime);
    }

    public static boolean isCheckExpired(long currentTime, long lastTime) {
        return isCheckDue(currentTime, lastTime);
    }

    /** Reads the device's firmware version over MIB. */
    public void checkFromMib(DeviceBase target, Handler handler, MibCheckListener listener) {
        // Here neither onResult nor onError is called, so callers must not wait for a callback.
        if (target == null || target.getConnector() == null) {
            return;
        }
        // A null identifier becomes the text "null" instead of throwing.
        String address = String.valueOf(target.getConnector().getConnectorIdentifier());
        new MibReadThread(handler, listener, address).start();
    }

    public void checkFirmVersion(DeviceBase target, Handler handler, MibCheckListener listener) {
        checkFromMib(target, handler, listener);
    }

    public void checkForUpdate(DeviceBase target, Handler handler, MibCheckListener listener) {
        checkFromMib(target, handler, listener);
    }

    /** Reads the device's version over MIB, then asks the server for a newer one. */
    public void checkFromServer(DeviceBase target, final Handler handler, final FirmwareCheckListener listener) {
        // A failed MIB read never reaches listener; onError comes only from the server check.
        checkFromMib(target, handler, new MibCheckListener() {
            @Override
            public void onResult(final FirmVersionInfo info) {
                // The server is asked only after the MIB read succeeded, with the version it
                // returned.
                new VersionCheckThread(handler, new UpdateCheckListener() {
                    @Override
                    public void onResult(boolean hasUpdate, NewVersionInfo newVersionInfo) {
                        // The device's own version is passed along, so the caller needn't keep it.
                        listener.onResult(hasUpdate, newVersionInfo, info);
                    }

                    @Override
                    public void onError(CheckException exception) {
                        listener.onError(exception);
                    }
                }, info).start();
            }

            @Override
            public void onError(MibCheckException exception) {
                // The device could not be read, so there is nothing to ask the server about.
            }
        });
    }

    public void checkForUpdate(DeviceBase target, Handler handler, FirmwareCheckListener listener) {
        checkFromServer(target, handler, listener);
    }

    public void checkForUpdateOnline(DeviceBase target, Handler handler, FirmwareCheckListener listener) {
        checkFromServer(target, handler, listener);
    }
}
