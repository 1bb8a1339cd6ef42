/*
 * Keeps an ordered list of functions and, on each UI poll, sets the lock flags of its members from
 * the feature info of the first member's device, then passes the poll on to members that also
 * implement BaseConnectorAdapter. Feature info read from the device is saved through ConfigStore,
 * so a failed MIB query can fall back to the last saved copy; for NfcDevice or EsDevice instances,
 * and on I/O errors, locks are reset to unlocked. Device changes first reset locks, then reach
 * every member's onDeviceChanged; resume reaches every member the same way.
 */
package com.obvovan.mfc.brprint.v2.dev.func;

import android.app.Activity;

import com.obvovan.mfc.brprint.generic.SflFeatures;
import com.obvovan.mfc.brprint.v2.dev.ArrayUuidList;
import com.obvovan.mfc.brprint.v2.dev.BaseConnectorAdapter;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.DeviceChangeListener;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.saveload.ConfigStore;
import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.google.common.base.Predicate;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

import static validation.Checks.requireNonNull;

public class FuncList extends ArrayUuidList<FuncBase> implements BaseConnectorAdapter, DeviceChangeListener {

    private static final long serialVersionUID = 1L;

    public FuncList(FuncBase first) {
        super(first);
    }

    /**
     * Always returns false; it is applied only so that members implementing BaseConnectorAdapter
     * receive onUiPolling.
     */
    private transient Predicate<FuncBase> onUiPollingPredicate = new Predicate<FuncBase>() {
        @Override
        public boolean apply(FuncBase value) {
            FuncBase func = requireNonNull(value);
            if (func instanceof BaseConnectorAdapter) {
                ((BaseConnectorAdapter) func).onUiPolling();
            }
            return false;
        }
    };

    // transientなPredicateはデシリアライズ後に再生成する
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // The predicate field is transient and so null after default reading; without rebuilding
        // it here, onUiPolling would pass null to foreach.
        stream.defaultReadObject();
        onUiPollingPredicate = new Predicate<FuncBase>() {
            @Override
            public boolean apply(FuncBase value) {
                FuncBase func = requireNonNull(value);
                if (func instanceof BaseConnectorAdapter) {
                    ((BaseConnectorAdapter) func).onUiPolling();
                }
                return false;
            }
        };
    }

    @Override
    public void onUiPolling() {
        // An empty list does nothing at all, not even forwarding the poll.
        if (size() > 0) {
            // The first member's device stands for the whole list when deciding locks.
            FuncBase func = get(0);
            try {
                DeviceBase device = func.getDevice();
                if (device instanceof NfcDevice || device instanceof EsDevice) {
                    setFuncDefaultLock();
                } else {
                    // The fresh result is applied and then saved, so a later MIB failure can reuse
                    // it.
                    SflFeatures sfl = func.getSFLInfo(device);
                    setFuncLock(sfl);
                    saveSflInfo(sfl);
                }
            } catch (MibControlException e) {
                // No saved file gives null, and then every lock keeps its current value.
                SflFeatures sfl = loadSflInfo();
                if (sfl != null) setFuncLock(sfl);
            } catch (IOException e) {
                setFuncDefaultLock();
            }
            // Runs after any lock update, including the failure paths above.
            foreach(onUiPollingPredicate);
        }
    }

    private SflFeatures loadSflInfo() {
        try {
            return ConfigStore.loadSfl();
        } catch (FileNotFoundException fnfe) {
            return null;
        }
    }

    private void saveSflInfo(SflFeatures sfl) {
        if (sfl != null) ConfigStore.saveSfl(sfl);
    }

    /**
     * The first matching instanceof branch wins; RemoteCopyFunc is matched only so that it is left
     * untouched.
     */
    private void setFuncDefaultLock() {
        for (FuncBase funcItem : this) {
            if (funcItem instanceof CopyFunc) {
                CopyFunc copy = (CopyFunc) funcItem;
                copy.setPrintLocked(false);
                copy.setScanLocked(false);
            } else if (funcItem instanceof RemoteCopyFunc) {
                // RemoteCopyFuncはロック状態を変更しない
            } else if (funcItem instanceof FaxRxFunc) {
                FaxRxFunc faxRx = (FaxRxFunc) funcItem;
                faxRx.setFaxRxLocked(false);
                faxRx.setPrintLocked(false);
            } else if (funcItem instanceof FaxTxFunc) {
                FaxTxFunc faxTx = (FaxTxFunc) funcItem;
                faxTx.setFaxTxLocked(false);
                faxTx.setScanLocked(false);
            } else if (funcItem instanceof PrintFunc) {
                PrintFunc print = (PrintFunc) funcItem;
                print.setPrintLocked(false);
            } else if (funcItem instanceof ScanFunc) {
                ScanFunc scan = (ScanFunc) funcItem;
                scan.setScanLocked(false);
            } else if (funcItem instanceof PluginFunc) {
                PluginFunc plugin = (PluginFunc) funcItem;
                plugin.setPrintLocked(false);
            }
        }
    }

    /**
     * Each lock is the negation of availability: with print available but scan unavailable,
     * CopyFunc becomes print-unlocked and scan-locked, FaxTxFunc becomes scan-locked, and
     * PrintFunc and PluginFunc stay unlocked.
     */
    private void setFuncLock(SflFeatures sfl) {
        for (FuncBase funcItem : this) {
            if (funcItem instanceof CopyFunc) {
                CopyFunc copy = (CopyFunc) funcItem;
                copy.setPrintLocked(!sfl.isPrintAvailable());
                copy.setScanLocked(!sfl.isScanAvailable());
            } else if (funcItem instanceof RemoteCopyFunc) {
                // RemoteCopyFuncはロック状態を変更しない
            } else if (funcItem instanceof FaxRxFunc) {
                FaxRxFunc faxRx = (FaxRxFunc) funcItem;
                faxRx.setFaxRxLocked(!sfl.isFaxRxAvailable());
                faxRx.setPrintLocked(!sfl.isPrintAvailable());
            } else if (funcItem instanceof FaxTxFunc) {
                FaxTxFunc faxTx = (FaxTxFunc) funcItem;
                faxTx.setFaxTxLocked(!sfl.isFaxTxAvailable());
                faxTx.setScanLocked(!sfl.isScanAvailable());
            } else if (funcItem instanceof PrintFunc) {
                PrintFunc print = (PrintFunc) funcItem;
                print.setPrintLocked(!sfl.isPrintAvailable());
            } else if (funcItem instanceof ScanFunc) {
                ScanFunc scan = (ScanFunc) funcItem;
                scan.setScanLocked(!sfl.isScanAvailable());
            } else if (funcItem instanceof PluginFunc) {
                PluginFunc plugin = (PluginFunc) funcItem;
                plugin.setPrintLocked(!sfl.isPrintAvailable());
            }
        }
    }

    @Override
    public boolean equals(final Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Mutable holder, because the anonymous predicate below can only capture an effectively final
     * local.
     */
    private static class ChangedFlag {
        boolean changed;
    }

    @Override
    public boolean onDeviceChanged(final DeviceBase device) {
        final ChangedFlag flag = new ChangedFlag();
        // Clears locks from the previous device before members see the new one, so stale locks
        // cannot carry over.
        setFuncDefaultLock();
        this.foreach(new Predicate<FuncBase>() {
            @Override
            public boolean apply(FuncBase funcBase) {
                // FuncBase implements DeviceChangeListener, so any member can be called here
                // through that interface.
                DeviceChangeListener diff = requireNonNull(funcBase);
                // Non-short-circuit OR: every member is notified, and the result is true if any
                // one reports a change.
                flag.changed |= diff.onDeviceChanged(device);
                return false;
            }
        });
        return flag.changed;
    }

    /**
     * Passes the Activity to each member; PluginFunc, for one, recomputes its visibility here.
     */
    public void onResume(final Activity activity) {
        foreach(new Predicate<FuncBase>() {
            @Override
            public boolean apply(FuncBase funcBase) {
                requireNonNull(funcBase).onResume(activity);
                return false;
            }
        });
    }
}
