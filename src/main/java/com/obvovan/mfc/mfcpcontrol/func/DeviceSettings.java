package com.obvovan.mfc.mfcpcontrol.func;

import com.obvovan.mfc.mfcpcontrol.exception.MibControlException;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrEnable;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrFaxStorageMemory;

import java.net.InetAddress;

/**
 * The fax receive memory of a device as read over MIB: how many faxes it can hold (pages), how
 * many it holds (copies), how few free places count as near full (limit), whether it is full
 * (storage), whether the device's web service is enabled (enable) and how many faxes are new
 * (count). -1, INVALID and Disable mean not read.
 */
public class DeviceSettings {
    private InetAddress address;
    /**
     * These defaults mark fields that no load has filled yet.
     */
    protected Integer pages = -1;
    protected Integer copies = -1;
    protected Integer limit = -1;
    protected BrFaxStorageMemory storage = BrFaxStorageMemory.INVALID;
    protected BrEnable enable = BrEnable.Disable;
    protected Integer count = -1;

    public InetAddress getAddress() {
        return address;
    }

    public void setAddress(InetAddress address) {
        this.address = address;
    }

    public Integer getPages() {
        return pages;
    }

    public Integer getCopies() {
        return copies;
    }

    public Integer getLimit() {
        return limit;
    }

    public BrFaxStorageMemory getStorage() {
        return storage;
    }

    public BrEnable getEnable() {
        return enable;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * Reads the service flag, the new-fax count, the capacity and the near-full limit into target.
     * Nothing is changed unless every read succeeds.
     */
    public void loadEnableAndCounts(DeviceSettings target, OidFactory oid) throws MibControlException {
        // All four reads run into locals first, so a read that throws leaves target exactly as it
        // was.
        final BrEnable newEnable = oid.getFeatureFlag().getValue();
        final Integer newCount = oid.getFaxStorageSize().getValue();
        final Integer newPages = oid.getFaxStorageMemorySize().getValue();
        final Integer newLimit = oid.getFaxStorageMemorySizeRemaining().getValue();
        // The address comes from oid, not from this object; target may be this or another
        // instance.
        target.setAddress(oid.getAddress());
        target.enable = newEnable;
        target.count = newCount;
        target.pages = newPages;
        target.limit = newLimit;
    }

    /**
     * Reads the stored fax count and the full flag into target. Nothing is changed unless both
     * reads succeed.
     */
    public void loadCopiesAndStorage(DeviceSettings target, OidFactory oid) throws MibControlException {
        // Both reads come before any write, so a failure on the second leaves copies unchanged
        // too.
        final Integer newCopies = oid.getFaxStorageMemoryFaxCount().getValue();
        final BrFaxStorageMemory newStorage = oid.getFaxStorageMemoryAvailable().getValue();
        target.copies = newCopies;
        target.storage = newStorage;
    }
}
