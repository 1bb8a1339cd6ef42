/*
 * Base model of a device: identity and display fields serialized by Gson through their Expose
 * annotations, an optional connector, and a MIB port from which an OID factory is built. Every
 * capability check returns false except the MIB port one, and each adapter getter throws
 * NotHasCapabilityException until a subclass overrides it. The overloads that take a default turn
 * that exception into a fallback value. The OID factory is created lazily from the current port
 * and cached, and setMibPortAdapter drops that cache.
 */
package com.obvovan.mfc.brprint.v2.dev;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.stub.NoOpMibPort;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;
import com.obvovan.mfc.phoenix.PhoenixClient;
import com.obvovan.sdk.common.IConnector;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

import validation.Checks;

public class DeviceBase extends WeakObservable implements ConnectionMonitor {

    @Getter
    private final Context context;

    @Expose
    @Getter
    @SerializedName("uuid")
    private final UUID uuid;

    @Expose
    @SerializedName("friendlyName")
    private String friendlyName = "";

    @Expose
    @Getter
    @SerializedName("serialNo")
    private String serialNo = "";

    @Expose
    @Getter
    @Setter
    @Accessors(chain = true)
    @SerializedName("thumbnail")
    private Drawable thumbnail;

    @Getter
    @Setter
    @Accessors(chain = true)
    @Expose
    @SerializedName("Iconnector")
    private IConnector connector;

    /**
     * Starts as a no-op port so getOid has an adapter to wrap before a real one is set.
     */
    @Getter
    protected MibPortAdapter mibPortAdapter = NoOpMibPort.INSTANCE;
    protected OidFactory refOid = null;

    public boolean hasMibPortAdapter() {return true;}

    public boolean hasPrinterAdapter() {return false;}
    public boolean hasScannerAdapter() {return false;}
    public boolean hasFaxTxAdapter() {return false;}
    public boolean hasPhoenixAdapter() {return false;}

    /**
     * Removes every occurrence of a fixed word plus its trailing space anywhere in the name, not
     * only at the start. replaceAll treats it as a regex, though it holds no special characters. A
     * null name throws.
     */
    protected static String replaceFriendlyNameForDisplay(String FriendlyName)
    {
        String regex = "Brother ";
        String Name = FriendlyName.replaceAll(regex, "");

        return Name;
    }

    public DeviceBase(Context context) {
        // A device created this way gets a new random UUID as its identity.
        this(context, Checks.requireNonNull(UUID.randomUUID()));
    }

    public DeviceBase(Context context, UUID uuid) {
        this.context = context;
        this.uuid = uuid;
    }

    public void onRestore() {}

    public final String getNativeFriendlyName() {return friendlyName;}

    /**
     * The display form has the fixed word removed; getNativeFriendlyName returns the stored value
     * unchanged.
     */
    public String getFriendlyName() {
        return replaceFriendlyNameForDisplay(friendlyName);
    }

    public PhoenixClient getPhoenixAdapter() throws NotHasCapabilityException {
        throw new NotHasCapabilityException("please override from " + DeviceBase.class.getSimpleName());
    }

    public GenericPrinterAdapter getPrinterAdapter() throws NotHasCapabilityException {
        throw new NotHasCapabilityException("please override from " + DeviceBase.class.getSimpleName());
    }

    public GenericScannerAdapter getScannerAdapter() throws NotHasCapabilityException {
        throw new NotHasCapabilityException("please override from " + DeviceBase.class.getSimpleName());
    }

    /**
     * Returns def when this device has no printer adapter, so callers need not catch the
     * exception; def may itself be null.
     */
    public GenericPrinterAdapter getPrinterAdapter(GenericPrinterAdapter def) {
        try {
            return getPrinterAdapter();
        } catch (NotHasCapabilityException ignored) {
        }
        return def;
    }

    public GenericScannerAdapter getScannerAdapter(GenericScannerAdapter def) {
        try {
            return getScannerAdapter();
        } catch (NotHasCapabilityException ignored) {
        }
        return def;
    }

    public GenericPrinterAdapter getFaxTxAdapter() throws NotHasCapabilityException {
        throw new NotHasCapabilityException("please override from " + DeviceBase.class.getSimpleName());
    }

    /**
     * Clearing refOid makes the next getOid build its factory over the new port; otherwise MIB
     * reads would still go through the old adapter.
     */
    public void setMibPortAdapter(MibPortAdapter mibPortAdapter) {
        this.mibPortAdapter = mibPortAdapter;
        refOid = null;
    }

    public DeviceBase setFriendlyName(@NonNull String friendlyName) {
        this.friendlyName = friendlyName;
        return this;
    }

    public DeviceBase setSerialNo(@NonNull String serialNo) {
        this.serialNo = serialNo;
        return this;
    }

    public OidFactory getOid() {
        if (refOid != null) {
            return refOid;
        }
        // Built on first use and then reused until the MIB port changes.
        return refOid = new OidFactory(getMibPortAdapter());
    }

}
