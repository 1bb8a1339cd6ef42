/*
 * Models a Wi-Fi multifunction device whose abilities come from MIB values read through an
 * OidFactory and stored in Gson-exposed fields. onRestore fills those fields, and the has*Adapter
 * checks use them to decide whether the printer, scanner, fax and Phoenix adapters may be handed
 * out. The device's IP address is kept current by updateInetAddress, which getInetAddress, the OID
 * factory's address lookup and the fax adapter's submit each call first. That refresh is throttled
 * through lastTime and runs under the object's lock, so a single thread can re-enter it while it
 * is probing the network.
 */
package com.obvovan.mfc.brprint.v2.dev;

import app.evlatra.ConnectorPrinterAdapter;
import app.evlatra.SubmitParams;
import app.evlatra.SubmitResponse;

import R.LocaleUtil;

import validation.ObjectUtils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.WifiFaxAdapter;
import com.obvovan.mfc.brprint.v2.dev.scan.ScanSettings;
import com.obvovan.mfc.brprint.v2.dev.scan.WifiScannerAdapter;
import com.obvovan.mfc.brprint.v2.ui.fax.tx.utils.AuthPasswordStore;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrEnable;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrMySoraClientStatus;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrScanFBDir;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrSupported;
import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;
import com.obvovan.mfc.mfcpcontrol.mib.brim.PhoenixCapbilityStatus;
import com.obvovan.mfc.mfcpcontrol.mib.brim.PhoenixCapbilityType;
import com.obvovan.mfc.phoenix.PhoenixClient;
import com.obvovan.mfc.phoenix.serio.SerioSession;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.sdk.remotecopy.capability.CopyCapability;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import static com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrScanFBDir.LeftBottom;
import static com.obvovan.mfc.mfcpcontrol.func.OidFactory.BrSupported.NotSupported;
import static com.obvovan.mfc.mfcpcontrol.mib.brim.PhoenixCapbilityStatus.Unsupported;
import static com.obvovan.mfc.mfcpcontrol.mib.brim.PhoenixCapbilityType.AuthPublic;
import static com.obvovan.mfc.mfcpcontrol.mib.brim.PhoenixCapbilityType.MIBSET;
import static com.obvovan.mfc.mfcpcontrol.mib.brim.PhoenixCapbilityType.PJL;
import static validation.Checks.checkNotNull;
import static validation.Checks.requireNonNull;

/**
 * WiFiデバイス
 */
@ToString(doNotUseGetters = true)
public class WifiDevice extends DeviceBase implements SerioSession.PhoenixConfig {

    private static final String TAG = ""+WifiDevice.class.getSimpleName();

    private static final String DEFAULT_AP_HOST = System.getProperty("device.address", "192.168.118.1");

    public static final String NULL_NODE = "#dummynodename#";

    /**
     * Shared minimum mibvalBrPhoenixVersion for both fax transmission and Phoenix; a device
     * reporting version 2 gets neither, while version 3 still needs the matching supported and
     * enabled flags.
     */
    private static final int PX_FAXTX_MINIMUM_VERSION = 3;

    @Expose
    @SerializedName("nodeName")
    @NonNull
    @Getter
    @Setter
    private String nodeName = NULL_NODE;

    /**
     * Starts as NULL_INET and goes back to NULL_INET when the resolver finds nothing; it is read
     * and written only through synchronized methods or from onRestore.
     */
    private InetAddress inetAddress;

    @Expose
    @SerializedName("selectPrinterType")
    @NonNull
    @Getter
    @Setter
    private String selectPrinterType;

    @Getter
    private final Handler handler;

    @Expose
    @SerializedName("hasPrinterAdapter")
    @Setter
    private boolean hasPrinterAdapter;

    private GenericPrinterAdapter printerAdapter = null;

    @Expose
    @SerializedName("hasScannerAdapter")
    @Setter
    private boolean hasScannerAdapter;

    private GenericScannerAdapter scannerAdapter;

    private PhoenixClient phoenixControl;

    private String connectorType = "WiFiDevice";

    /**
     * Zero address used as the "no address yet" marker; it is compared both with equals and by
     * host-address text.
     */
    private final InetAddress NULL_INET;

    @Expose
    @SerializedName("mibvalBrFaxSupported")
    private BrSupported mibvalBrFaxSupported = NotSupported;

    @Expose
    @SerializedName("mibvalBrPhoenixSupported")
    private BrSupported mibvalBrPhoenixSupported = NotSupported;

    @Expose
    @SerializedName("mibvalBrNetScannerSupported")
    private BrSupported mibvalBrNetScannerSupported = NotSupported;

    @Expose
    @SerializedName("mibvalBrPhoenixEnable")
    private BrEnable mibvalBrPhoenixEnable = BrEnable.Disable;

    @Expose
    @SerializedName("mibvalBrMySoraClientStatus")
    @NonNull
    @Getter
    @Setter
    private BrMySoraClientStatus mibvalBrMySoraClientStatus = BrMySoraClientStatus.Unregistered;

    /**
     * Defaults to 0, so hasFaxTxAdapter and hasPhoenixAdapter stay false until onRestore reads a
     * version of at least 3.
     */
    @Expose
    @SerializedName("mibvalBrPhoenixVersion")
    private int mibvalBrPhoenixVersion = 0;

    /**
     * Created on the first model-name mismatch and then reused, so it keeps the address and node
     * name it was given at that moment; stopUpdateInetAddress cancels it.
     */
    private NodeAddressResolver tryUpdatingIp = null;

    @Expose
    @SerializedName("hasEWS")
    @Getter
    @Setter
    private boolean hasEWS = false;

    /**
     * Left out of toString because onRestore logs the whole object; an empty value makes
     * getPhoenixPassword fall back to AuthPasswordStore.
     */
    @ToString.Exclude
    @Setter
    private String phoenixPassword = "";

    /**
     * A capability counts as available only when it has an entry whose status is not Unsupported,
     * so a key that is missing reads the same as Unsupported.
     */
    @Expose
    @SerializedName("mibValbrPhoenixCapbility")
    @NonNull
    @Getter
    @Setter
    private Map<PhoenixCapbilityType, PhoenixCapbilityStatus> mibValbrPhoenixCapbility = new HashMap<>();

    @Expose
    @SerializedName("remoteCopyCapabilities")
    @Getter
    @Setter
    private CopyCapability remoteCopyCapabilities = null;

    @Expose
    @SerializedName("brscanfbdir")
    @NonNull
    @Getter
    @Setter
    private BrScanFBDir brScanFBDir = LeftBottom;

    @Expose
    @SerializedName("bc4redfirm")
    @Getter
    @Setter
    private boolean bc4REDFirmUpdate;

    /**
     * 最後にupdateInetAddressしてから一定時間経過しないと更新しない
     * (-1は更新中)
     */
    private long lastTime = 0;

    /**
     * NULL_INET has to be assigned before inetAddress, because inetAddress starts out equal to it.
     */
    public WifiDevice(Context context, Handler handler, MibPortAdapter mibPortAdapter) {
        super(context);
        this.handler = handler;
        NULL_INET = TheApp.getZeroAddress();
        inetAddress = NULL_INET;
        this.mibPortAdapter = mibPortAdapter;
    }

    public WifiDevice(Context context, UUID uuid, Handler handler, MibPortAdapter mibPortAdapter) {
        super(context,uuid);
        this.handler = handler;
        NULL_INET = TheApp.getZeroAddress();
        inetAddress = NULL_INET;
        this.mibPortAdapter = mibPortAdapter;
    }

    /**
     * Built once on first use and then returned on later calls.
     */
    private WifiFaxAdapter refWifiFaxTxAdapter = null;

    @Override
    public GenericPrinterAdapter getFaxTxAdapter() throws NotHasCapabilityException {
        if (!hasFaxTxAdapter()) {
            throw new NotHasCapabilityException("this device does not have FAX Transmission Capability");
        }
        if ( refWifiFaxTxAdapter != null ) {
            return refWifiFaxTxAdapter;
        }
        // The subclass refreshes the address before each submit, so a job goes to the address that
        // currently answers rather than the one held when the adapter was built.
        refWifiFaxTxAdapter = new WifiFaxAdapter(getContext(), this) {
            @Override
            public SubmitResponse submit(SubmitParams job, DeviceCallback callback) throws InterruptedException {
                WifiDevice.this.updateInetAddress();
                return super.submit(job, callback);
            }
        };
        return refWifiFaxTxAdapter;
    }

    /**
     * Does not reset lastTime, so the next getInetAddress may still re-probe and replace this
     * address once the skip interval has passed.
     */
    public synchronized void setInetAddress(InetAddress address) {
        this.inetAddress = address;
    }

    /**
     * May block on network I/O, because updateInetAddress runs here under the same lock.
     */
    public synchronized InetAddress getInetAddress() {
        updateInetAddress();
        return this.inetAddress;
    }

    public synchronized void stopUpdateInetAddress() {
        if (tryUpdatingIp != null) {
            tryUpdatingIp.cancel();
        }
    }

    @Override
    public void onRestore() {
        AppLog.d(TAG, "onRestore");

        // While the app is not ready, the address is resolved first; if it is still the zero
        // address, the MIB fields keep their previous values.
        if ( TheApp.getInstance().isReady()==false ) {
            updateInetAddress();
            if ( inetAddress.getHostAddress().equals(NULL_INET.getHostAddress()) ) {
                return;
            }
        }

        // Each read passes the field's current value into getValue; requireNonNull makes a null
        // result throw instead of being stored.
        mibvalBrPhoenixVersion = getOid().getFeatureCount().getValue(mibvalBrPhoenixVersion);
        mibvalBrFaxSupported = requireNonNull(getOid().getSomeSupported().getValue(mibvalBrFaxSupported));
        mibvalBrPhoenixSupported = requireNonNull(getOid().getFeatureSupported().getValue(mibvalBrPhoenixSupported));
        mibvalBrPhoenixEnable = requireNonNull(getOid().getFeatureFlag().getValue(mibvalBrPhoenixEnable));
        mibvalBrMySoraClientStatus = requireNonNull(getOid().getMySoraClientStatus().getValue(mibvalBrMySoraClientStatus));
        mibValbrPhoenixCapbility = requireNonNull(getOid().getCapabilityPair().getMap(mibValbrPhoenixCapbility));
        // The icon is loaded only while no thumbnail exists; an IOException is swallowed and
        // leaves it null, so a later onRestore tries again.
        if ( getThumbnail() == null ) {
            try {
                // loadIcon can throw IOException without declaring it
                if ( false ) {
                    throw (IOException) null;
                }
                setThumbnail(DeviceFactory.loadIcon(getContext(), getOid(), getInetAddress(), getNodeName()));
            } catch ( IOException ex ) {
            }
        }

        AppLog.d(TAG, "" + this.toString());
    }

    /**
     * Re-reads only the capability map and leaves the version and the support flags as they are.
     */
    public void refreshPhoenixCapability() {
         mibValbrPhoenixCapbility = requireNonNull(getOid().getCapabilityPair().getMap(mibValbrPhoenixCapbility));
    }

    @Override
    public OidFactory getOid() {
        // The cached factory looks up its address through getInetAddress on every query;
        // updateInetAddress can replace it with a factory bound to one fixed address.
        if ( refOid != null ) {
            return refOid;
        }
        refOid = new OidFactory(requireNonNull(getMibPortAdapter())) {
            @Override
            protected InetAddress getAddress() {
                return WifiDevice.this.getInetAddress();
            }
        };
        return refOid;
    }

    /**
     * Check device is supporting FaxTx.
     */
    @Override
    public boolean hasFaxTxAdapter() {
        // Example: version 3 with mibvalBrFaxSupported Supported gives true; version 5 with
        // NotSupported gives false.
        if ( (mibvalBrPhoenixVersion >= PX_FAXTX_MINIMUM_VERSION) &&
                BrSupported.Supported.equals(mibvalBrFaxSupported) ) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPrinterAdapter() {
        return hasPrinterAdapter;
    }

    @Override
    public boolean hasScannerAdapter() {
        return hasScannerAdapter;
    }

    @Override
    public boolean hasPhoenixAdapter() {
        // All three must hold: Phoenix supported, Phoenix enabled, and a version of at least 3.
        if ( BrSupported.Supported.equals(mibvalBrPhoenixSupported)
                && BrEnable.Enable.equals(mibvalBrPhoenixEnable)
                && mibvalBrPhoenixVersion >= PX_FAXTX_MINIMUM_VERSION ) {
            return true;
        }
        return false;
    }

    public boolean isAuthPublic() {
        // With the default empty map this is false; likewise for PJL and MIBSET below.
        if ( mibValbrPhoenixCapbility.get(AuthPublic) != null &&
                Unsupported != mibValbrPhoenixCapbility.get(AuthPublic) ) {
            return true;
        }
        return false;
    }

    public boolean isSupportPJL() {
        if ( mibValbrPhoenixCapbility.get(PJL) != null &&
                Unsupported != mibValbrPhoenixCapbility.get(PJL) ) {
            return true;
        }
        return false;
    }

    public boolean isSupportMIBSet() {
        if ( mibValbrPhoenixCapbility.get(MIBSET) != null &&
                Unsupported != mibValbrPhoenixCapbility.get(MIBSET) ) {
            return true;
        }
        return false;
    }

    /**
     * ※ インスタンス生成時にMSCONNECTORが取れる状態にあること
     */
    @Override
    public GenericPrinterAdapter getPrinterAdapter() throws NotHasCapabilityException {
        // A new adapter is built on every call and replaces the field; getConnector must return
        // non-null right now, or requireNonNull throws.
        if (!hasPrinterAdapter()) {
            throw new NotHasCapabilityException("hasPrinterAdapter=false");
        }
        printerAdapter = new ConnectorPrinterAdapter(getContext(), requireNonNull(getConnector())) {
            @Override
            public SubmitResponse submit(SubmitParams job, DeviceCallback callback) throws InvalidJobParametersException, InterruptedException {
                // The connector is fetched again at submit time and validated when it is a
                // NetworkConnector, because it may have changed since the adapter was built.
                IConnector connector = getConnector();
                if ( connector instanceof NetworkConnector ) {
                    ((NetworkConnector) connector).validate();
                }
                return super.submit(job, callback);
            }
        };
        return printerAdapter;
    }

    /**
     * ※ インスタンス生成時にMSCONNECTORが取れる状態にあること
     */
    @Override
    public GenericScannerAdapter getScannerAdapter() throws NotHasCapabilityException {
        if (!hasScannerAdapter()) {
            throw new NotHasCapabilityException("scanner");
        }
        // Same pattern as the printer adapter: rebuilt on every call, and the connector is checked
        // again before each scan.
        scannerAdapter = new WifiScannerAdapter(getContext(), requireNonNull(getConnector())) {
            @Override
            public List<Uri> scan(ScanSettings setting, DeviceCallback callback)  {
                IConnector connector = getConnector();
                if ( connector instanceof NetworkConnector ) {
                    ((NetworkConnector) connector).validate();
                }
                return super.scan(setting, callback);
            }
        };
        return scannerAdapter;
    }

    @Override
    public String getPhoenixUsername() {
        // The username follows the AuthPublic capability; it must agree with the password choice
        // in getPhoenixPassword.
        if ( isAuthPublic() ) {
            return "AuthPublic";
        }
        return "Public";
    }

    @Override
    public String getPhoenixPassword() {
        if ( isAuthPublic() ) {
            // For AuthPublic devices, the password set on this device wins when it is non-empty;
            // otherwise the shared stored password is used.
            return !TextUtils.isEmpty(phoenixPassword) ? phoenixPassword : AuthPasswordStore.getInstance().getPassword();
        }
        return "0000";
    }

    @Override
    public String getPhoenixUA() {
        return "ips";
    }

    @Override
    public String getPhoenixNodeName() {
        // The node name sent to Phoenix is the IP text, so reading it may trigger an address
        // refresh.
        return checkNotNull(getInetAddress().getHostAddress(),"getHostAddress=null");
    }

    @Override
    public PhoenixClient getPhoenixAdapter() throws NotHasCapabilityException {
        if (!hasPhoenixAdapter()) {
            throw new NotHasCapabilityException("hasPhoenixAdapter()=false");
        }
        // Cached after first creation; the client is given this object as its config, so later
        // password or address changes are read through these getters.
        if ( this.phoenixControl != null ) {
            return this.phoenixControl;
        }
        this.phoenixControl = new PhoenixClient(this);
        return this.phoenixControl;
    }

    /**
     * Returns false only when both the device password and the stored default are empty.
     */
    public boolean verifyPhoenixPassword() {
        if ( TextUtils.isEmpty(phoenixPassword) ) {
            // Default password
            if ( TextUtils.isEmpty(AuthPasswordStore.getInstance().getPassword()) ) {
                return false;
            }
        }
        return true;
    }

    public synchronized void updateInetAddress() {
        long interval;
        // Retries come faster while no address is known: with lastTime 5 s ago, a device holding
        // the zero address probes again (5000 ≥ 1000), but one with an address skips (5000 <
        // 10000).
        if ( NULL_INET.equals(inetAddress) ) {
            interval = SKIP_INTERVAL_NULLIP_MS;
        } else {
            interval = SKIP_INTERVAL_HASIP_MS;
        }
        // A negative lastTime means a refresh is already running on this thread; the lock is
        // reentrant, so nested calls through getOid or getInetAddress reach this check.
        if ( lastTime < 0 || System.currentTimeMillis() - lastTime < interval ) {
            AppLog.trace(TAG, "updateInetAddress skip because interval < "+interval);
            return;
        }

        if ( LocaleUtil.isNetworkAvailable(TheApp.getInstance())==false ) {
            return;
        }

        try {
            // Set before any network work to stop that recursion; the finally block always
            // replaces it with the current time, even after an exception.
            lastTime = -1; // block reentrant
            OidFactory oid = new OidFactory(getMibPortAdapter());

            // The candidate address comes from the connector identifier cast to String.
            InetAddress address = InetAddress.getByName(getConnector()!=null?(String)getConnector().getConnectorIdentifier():"");
            // With no known address the connector's address is probed; otherwise the address
            // already held is re-checked.
            if ( inetAddress.getHostAddress().equals(NULL_INET.getHostAddress()) ) {
                oid.setAddress(address);
            } else {
                address = inetAddress;
                oid.setAddress(address);
            }
            String nodeName = oid.getModelName().getValue("");
            // The query address is trusted only when the model name it returns matches the stored
            // node name, ignoring case. In that case the address that answered and the new OID
            // factory are kept.
            if ( this.nodeName.equalsIgnoreCase(nodeName) ) {
                inetAddress = address;
                refOid = oid;
                return;
            }

            // Only the first mismatch creates the resolver; later mismatches reuse it, even if
            // nodeName has changed since.
            if ( tryUpdatingIp == null ) {
                tryUpdatingIp = new NodeAddressResolver(super.getContext(), inetAddress, this.nodeName);
            }

            // If the resolver returns null, the address drops back to NULL_INET, which makes the
            // next refresh use the shorter interval.
            inetAddress = ObjectUtils.firstNonNull(tryUpdatingIp.getAddress(1),NULL_INET);
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Skip intervals in milliseconds: 1 s while the address is unknown and 10 s once one is held.
     */
    private static final long SKIP_INTERVAL_NULLIP_MS = 1000;
    private static final long SKIP_INTERVAL_HASIP_MS = 10000;

}
