/*
 * Builds the app's device objects. The "no device" and stub instances are made once in the
 * constructor and shared, while WiFi, NFC and ES devices are built fresh for each request. Fully
 * populated ES and WiFi devices are built from an SDK connector. The WiFi path resolves the
 * connector's address and reads model, icon and scan data over SNMP through one lazily created
 * adapter that it shares with the other devices made here. It also caches or downloads an icon,
 * probes for an embedded web server and may read remote-copy and firmware capability data. Icons
 * are stored in the settings directory as "<name>.ico", and each name is checked so the file stays
 * inside that directory.
 */
package com.obvovan.mfc.brprint.v2.dev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.mfcpcontrol.exception.MibControlNoSuchMethodException;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.mfcpcontrol.mib.brim.PhoenixCapbilityStatus;
import com.obvovan.mfc.mfcpcontrol.mib.brim.PhoenixCapbilityType;
import com.obvovan.mfc.mfcpcontrol.mib.SafeMibTable;
import com.obvovan.mfc.mfcpcontrol.mibx.Snmp4jAdapter;
import com.obvovan.mfc.phoenix.capabilities.Capabilities;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.printer.Printer;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.usb.UsbConnector;
import com.google.api.client.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.UUID;

import remotecopy.RemoteCopyCapabilitiesParser;
import R.DeviceTypeUtil;
import validation.Checks;
import lombok.Getter;

public class DeviceFactory {

    private static final String TAG = "" + DeviceFactory.class.getSimpleName();

    /**
     * Set to noDevice by the constructor; being final, it never changes for the life of this
     * factory.
     */
    @Getter
    private final DeviceBase currentDevice;
    @Getter
    private final DeviceBase noDevice;
    @Getter
    private final DeviceBase stubDevice;

    private Snmp4jAdapter snmpAdapter = null;
    private final Context context;
    private final Handler handler;

    /**
     * The no-device and stub instances each get their own StubConnector and are returned as-is by
     * every later createDevice call for their class.
     */
    public DeviceFactory(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        noDevice = new NoDevice(context, new StubConnector());
        stubDevice = new StubDevice(context, new StubConnector());
        currentDevice = noDevice;
    }

    /**
     * Clears the caller's list, makes the current device its default and returns the same list so
     * calls can be chained.
     */
    public DeviceList fillDeviceList(@NonNull DeviceList dst) {
        dst.clear();
        dst.setDefault(currentDevice);
        return dst;
    }

    /**
     * Matches the requested type by equality with exact class objects, so a subclass or any other
     * Type ends in ClassNotFoundException. Stub and NoDevice requests return the shared instances.
     * WiFi, NFC and ES requests build a new device with a random UUID each time.
     */
    public DeviceBase createDevice(Type type) throws ClassNotFoundException, SocketException {
        AppLog.info(TAG, "createDevice " + type);
        // Test Device
        if (StubDevice.class.equals(type)) {
            return stubDevice;
        } else if (NoDevice.class.equals(type)) {
            return noDevice;
        } else if (WifiDevice.class.equals(type)) {
            UUID uuid = Checks.requireNonNull(UUID.randomUUID());

            return new WifiDevice(context, uuid, handler, getSnmpAdapter());
        } else if (NfcDevice.class.equals(type)) {
            UUID uuid = Checks.requireNonNull(UUID.randomUUID());

            DeviceBase device = new NfcDevice(context, uuid, handler, getSnmpAdapter());
            device.setFriendlyName("NFC hoge");
            return device;
        } else if (EsDevice.class.equals(type)) {
            UUID uuid = Checks.requireNonNull(UUID.randomUUID());

            DeviceBase device = new EsDevice(context, uuid);
            device.setFriendlyName("ES hoge");
            return device;
        } else {
            throw new ClassNotFoundException("unsupport class " + type);
        }
    }
    /**
     * Goes through createDevice so it gets a fresh ES device; the ClassNotFoundException that
     * method declares is rethrown as an IOException.
     */
    public EsDevice createEsDevice(IConnector connector, Bitmap thumbnail) throws IOException {
        try {
            EsDevice device = (EsDevice) createDevice(EsDevice.class);
            Device ideviceInfo = connector.getDevice();
            // With no device info from the connector, the friendly name becomes an empty string.
            device.setFriendlyName(ideviceInfo != null ? ideviceInfo.modelName : "");
            // The printer-adapter flag is true only for the three PJ connector types whose printer
            // reports a non-null model; any other connector leaves it false.
            boolean hasPrinterAdapter = false;
            if(connector instanceof PJSeriesNetConnector) {
                PJSeriesNetConnector netConnector = (PJSeriesNetConnector)connector;
                hasPrinterAdapter = netConnector.getPJPrinter().model != null;
            } else if(connector instanceof PJSeriesConnector) {
                PJSeriesConnector bluetoothConnector = (PJSeriesConnector)connector;
                hasPrinterAdapter = bluetoothConnector.getPJPrinter().model != null;
            } else if(connector instanceof UsbConnector) {
                UsbConnector usbConnector = (UsbConnector)connector;
                hasPrinterAdapter = usbConnector.getPJPrinter().model != null;
            }
            // Like the null check above, a connector without device info gives a null address,
            // and then no icon file is saved.
            String macaddress = ideviceInfo != null ? ideviceInfo.macaddress : null;
            // The thumbnail is cached under the MAC address, but a failed save is ignored and the
            // device still receives the in-memory drawable.
            BitmapDrawable tmbDrawable = null;
            if (thumbnail != null) {
                tmbDrawable = new BitmapDrawable(thumbnail);
                try {
                    if (macaddress != null) {
                        saveIcon(tmbDrawable, macaddress);
                    }
                } catch (IOException e) {
                }
            }
            // With no thumbnail passed in, the device is given a null thumbnail.
            device.setThumbnail(tmbDrawable);
            device.setConnector(connector);
            device.setHasPrinterAdapter(hasPrinterAdapter);

            return device;
        } catch (ClassNotFoundException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Steps run in a fixed order: node name and address checks, SNMP setup, icon, device fields,
     * serial read, web probe, restore, remote-copy capabilities, firmware flag and scan direction.
     * A missing node name aborts before anything is built.
     */
    @NonNull
    public WifiDevice createWifiDevice(IConnector connector,
                                       Bitmap thumbnail,
                                       String selectPrinterType)
            throws MibControlNoSuchMethodException, SocketException, UnknownHostException {
        WifiDevice device;


        // Wifi Device
        String node_name = connector.getDevice().nodeName;
        if (node_name == null) {
            throw new MibControlNoSuchMethodException("can't get node name");
        }
        // The connector identifier is treated as a host name or IP string, and one that can't be
        // resolved throws UnknownHostException.
        InetAddress inet_address = InetAddress.getByName((String)connector.getConnectorIdentifier());
        if (inet_address == null) {
            throw new MibControlNoSuchMethodException("can't get IP Address");
        }
        // Printer and scanner support are inferred only from whether the connector's device info
        // carries those parts.
        boolean hasPrinter = connector.getDevice().printer != null;
        boolean hasScanner = connector.getDevice().scanner != null;

        Snmp4jAdapter adapter = getSnmpAdapter();
        // This factory is bound to the device address and serves the icon table, the model text
        // read and the scan direction read below.
        OidFactory factory = Checks.requireNonNull(new OidFactory(adapter).setAddress(inet_address));

        // A supplied thumbnail is saved under the node name and used directly. Otherwise the
        // cached or downloaded icon is used, and any failure leaves the icon null.
        BitmapDrawable icon = null;
        if (thumbnail != null) {
            icon = new BitmapDrawable(thumbnail);
            try {
                saveIcon(icon, node_name);
            } catch (IOException e) {
            }
        } else {
            try {
                icon = loadIcon(context, factory, inet_address, node_name);
            } catch (IOException e) {
                // nop
            }
        }

        UUID uuid = Checks.requireNonNull(UUID.randomUUID());
        device = new WifiDevice(context, uuid, handler, adapter);
        device.setInetAddress(inet_address);
        device.setNodeName(node_name);
        device.setFriendlyName(Checks.requireNonNull(connector.getDevice().modelName));
        device.setThumbnail(icon);
        device.setHasPrinterAdapter(hasPrinter);
        device.setHasScannerAdapter(hasScanner);
        device.setConnector(connector);
        device.setSelectPrinterType(selectPrinterType);

        // Tries the model-text read up to three times, stopping at the first non-empty value. If
        // all three come back empty (readSafe yields "" on failure), no serial number is set.
        for (int i = 0; i < 3; i++) {
            String serial_no = factory.getModelText().readSafe("");
            if (TextUtils.isEmpty(serial_no)) {
            } else {
                device.setSerialNo(serial_no);
                break;
            }
        }

        // The EWS flag records only whether a TCP connection to the device's HTTP port opened
        // within 500 ms.
        device.setHasEWS(pingWebServer(inet_address));

        device.onRestore();
        // Remote-copy capabilities are fetched only when the capability map lists RemtoeCopy as
        // Enabled. The adapter writes them to a file in the settings directory, which is parsed
        // and stored. Any IOException stores null instead.
        if (device.hasPhoenixAdapter() && device.getMibValbrPhoenixCapbility() != null) {
            Map<PhoenixCapbilityType, PhoenixCapbilityStatus>
                    mibValbrPhoenixCapbility = device.getMibValbrPhoenixCapbility();
            if (mibValbrPhoenixCapbility.get(PhoenixCapbilityType.RemtoeCopy) != null
                    && device.getMibValbrPhoenixCapbility().get(PhoenixCapbilityType.RemtoeCopy)
                    == PhoenixCapbilityStatus.Enabled) {
                try {
                    File remoteCapCnf =
                            new File(device.getPhoenixAdapter().saveRemoteCopyCapabilities(TheDir.Settings.getDir()));
                    InputStream is = new FileInputStream(remoteCapCnf);
                    RemoteCopyCapabilitiesParser tree = new RemoteCopyCapabilitiesParser();
                    tree.parse(is);
                    is.close();
                    device.setRemoteCopyCapabilities(tree.getResult());
                } catch (IOException e) {
                    device.setRemoteCopyCapabilities(null);
                }
            }
        }

        // Firmware update is flagged when fax or address book capabilities are missing
        if (DeviceTypeUtil.isCdwLaserModel(device.getConnector())) {
            // Needs the Phoenix adapter; any exception while reading capabilities, or a null
            // capability object, leaves the flag as it was.
            if (device.hasPhoenixAdapter()) {
                try {
                    Capabilities deviceCap = device.getPhoenixAdapter().getCapabilities();
                    if (deviceCap != null) {
                        device.setBc4REDFirmUpdate(deviceCap.getFax() == null
                                || deviceCap.getAddressBook() == null);
                    }
                } catch (Exception e) {
                    // nop
                }
            }
        }

        // If the SNMP read fails, the scan direction falls back to LeftBottom.
        device.setBrScanFBDir(factory.getScanFbDir().readSafe(OidFactory.BrScanFBDir.LeftBottom));
        return device;
    }

    /**
     * A successful connect counts as a live web server. No request is sent and no response is
     * read, so any listener on port 80 gives true.
     */
    private static boolean pingWebServer(@NonNull InetAddress address) {
        try {
            URL url = new URL(String.format("http://%s/", address.getHostAddress()));
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(500);
            conn.connect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the URL's body into the file, replacing its contents; the nested finally blocks close
     * both streams even when the copy throws.
     */
    private static void downloadFile(@NonNull URL url, @NonNull File file) throws IOException {
        InputStream is = new BufferedInputStream(url.openConnection().getInputStream());
        try {
            OutputStream os = new FileOutputStream(file);
            try {
                IOUtils.copy(is, os);
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * Returns the cached "<name>.ico" when it exists and decodes, and falls through to a download
     * when decoding fails. Otherwise it reads the device's icon table over SNMP and tries the
     * table's entries in valueOfSortedLarge order. The first page that downloads and decodes is
     * returned. For example, if the first listed type's download throws and the second succeeds,
     * the second icon is returned and the first error is dropped.
     */
    @NonNull
    public static BitmapDrawableUri loadIcon(@NonNull Context context, @NonNull OidFactory factory,
                                             @NonNull InetAddress addr, @NonNull String name) throws IOException {
        // @NonNull is not enforced at runtime, so nulls are still rejected here with an
        // IOException.
        if (addr == null || name == null) {
            throw new IOException("enough args=null");
        }
        // Icons are cached in the settings directory as <name>.ico
        File file = iconFile(name);
        if (file.exists()) {
            try {
                return new BitmapDrawableUri(context, Uri.fromFile(file));
            } catch (IOException e) {
                // nop
            }
        }
        SafeMibTable<OidFactory.BrPrinterIconsType, String> oid = factory.getIconsInfo().forAddress(addr);
        // Keeps the most recent download failure so it can be rethrown if no icon loads.
        IOException e = null;
        final Map<OidFactory.BrPrinterIconsType, String> map = oid.readMapSafe(null);
        if (map == null || map.isEmpty()) {
            throw new FileNotFoundException("can't get icon from Oid.brPrinterIcons.size()=0");
        }
        for (OidFactory.BrPrinterIconsType type : OidFactory.BrPrinterIconsType.valueOfSortedLarge()) {
            String page = map.get(type);
            if (page != null) {
                String url = "http://" + addr.getHostAddress() + page;
                try {
                    downloadFile(new URL(url), file);

                    return new BitmapDrawableUri(context, Uri.fromFile(file));
                } catch (MalformedURLException x) {
                    e = new IOException("wrong url =" + url);
                } catch (IOException x) {
                    e = x;
                }
            }
        }
        // If no sorted type had an entry in the map, there is no captured error, so a generic
        // IOException is thrown instead.
        throw e != null ? e : new IOException("getIcon failed");
    }
    /**
     * Created on the first call and reused afterwards.
     */
    private Snmp4jAdapter getSnmpAdapter() throws SocketException {
        if (snmpAdapter == null) {
            snmpAdapter = new Snmp4jAdapter();
        }
        return snmpAdapter;
    }
    /**
     * Builds "<settings>/<name>.ico" and rejects any name whose canonical parent is not the
     * settings directory itself. For example, "../foo" resolves to the directory above settings,
     * and "a/b" resolves to "settings/a"; both throw IOException.
     */
    private static File iconFile(@NonNull String name) throws IOException {
        File file = new File(TheDir.Settings.getDir(), name + ".ico");
        File base = new File(TheDir.Settings.getDir(), ".").getCanonicalFile();
        File parent = file.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(base)) {
            throw new IOException("invalid icon name=" + name);
        }
        return file;
    }

    /**
     * Writes the bitmap as PNG into the ".ico" file, overwriting any earlier one; PNG is lossless,
     * so the quality value 100 has no effect.
     */
    private static void saveIcon(@NonNull BitmapDrawable src, @NonNull String name) throws IOException {
        File file = iconFile(name);
        OutputStream os = new FileOutputStream(file);
        try {
            src.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            os.close();
        }
    }

}
