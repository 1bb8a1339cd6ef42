/*
 * Wi-Fi device entry that is re-pointed at whichever machine an NFC handover or NFC connection
 * selects. It starts at a placeholder address from the app, with a no-op MIB port. Each
 * onDeviceChanged call sets the new address and picks the real MIB port unless the address equals
 * the placeholder. It then passes the address or connector to the print or scan adapter's delayed
 * network connector and reads the model name through the MIB as the node name. Printer and scanner
 * capability always report true, and the name is a fixed app string.
 */
package com.obvovan.mfc.brprint.v2.dev;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import app.evlatra.ConnectorPrinterAdapter;
import app.stub.NoOpMibPort;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.scan.WifiScannerAdapter;
import com.obvovan.mfc.handover.HandOverController;
import com.obvovan.mfc.handover.HandOverEvent;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.mfcpcontrol.mib.MibPortAdapter;
import com.obvovan.mfc.mfcpcontrol.mib.SimpleIndexedMib;
import com.obvovan.sdk.common.ConnectorDescriptor;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.network.NetworkDelayConnector;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.ToString;

import validation.Checks;

@ToString
public class NfcDevice extends WifiDevice implements HandOverController.NodeAddressResolver {

    private static final String TAG = "" + NfcDevice.class.getSimpleName();

    /**
     * The placeholder serves as the initial address and, compared with equals in both
     * onDeviceChanged overloads, marks that no real machine was found.
     */
    private final InetAddress NULL_INET = TheApp.getZeroAddress();

    private final Handler handler;
    /**
     * The real MIB port is held here while the superclass keeps the no-op port until a handover
     * yields a real address.
     */
    private final MibPortAdapter enableMibPortAdapter;

    private Drawable refThumbDrawable = null;

    public NfcDevice(Context context, UUID uuid,
                     Handler handler, MibPortAdapter enableMibPortAdapter) {
        super(context, uuid, handler, NoOpMibPort.INSTANCE);

        this.handler = handler;
        this.enableMibPortAdapter = enableMibPortAdapter;

        super.setInetAddress(NULL_INET);
    }

    /**
     * Only the slash is removed from InetAddress.toString, whose form is hostname/literal. With no
     * hostname the result is just the literal. With a hostname, the hostname is kept and joined
     * directly to the literal.
     */
    public static String akaCoreInetAddress(InetAddress inetAddress)
    {
        // 戻りの形式は 0.0.0.0
        return inetAddress.toString().replaceAll("/", "");
    }

    /**
     * Reads the interface MAC table at the given address through the real MIB port, not the
     * current one. Returns true on the first byte-for-byte match, and false if none matches or the
     * table is empty.
     */
    public boolean equalsMac(InetAddress inet, byte[] targetMac) {

        SimpleIndexedMib indexed = (SimpleIndexedMib) new OidFactory(enableMibPortAdapter).getInterfaceMacs().setAddress(inet);
        for (byte[] curMac : (List<byte[]>) indexed.readAll()) {
            if (Arrays.equals(curMac, targetMac)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getFriendlyName() {
        return super.getContext().getString(R.string.my_device);
    }

    @Override
    public Drawable getThumbnail() {
        // refThumbDrawable is only checked here, so the app icon below is the fallback.
        if (refThumbDrawable != null) {
            return refThumbDrawable;
        }
        return getContext().getResources().getDrawable(R.mipmap.ico_bmm_white);
    }

    @Override
    public boolean hasScannerAdapter() {
        AppLog.debug(TAG, "hasScannerAdapter (force true)");

        return true;
    }

    @Override
    public boolean hasPrinterAdapter() {
        AppLog.debug(TAG, "hasPrinterAdapter (force true)");

        return true;
    }

    @Override
    public void updateInetAddress() {
        // dummy
    }

    @Override
    public InetAddress getInetAddressByNode(String nodeName) {
        return super.getInetAddress();
    }

    /**
     * Only logs, so restoring a device list leaves this entry's address and port as they are.
     */
    public void onRestore() {
        AppLog.debug(TAG,"onRestore (ignored)");
    }

    /**
     * Returns early when the handover produced no result. The address and port are set before any
     * adapter is fetched, so the adapters work against the new target. Failures in the connector
     * step are logged and the method still goes on to read the model name.
     */
    public void onDeviceChanged(HandOverController controller, PostHandoverFunction func) {
        AppLog.debug(TAG, "onDeviceChanged(" + controller);

        HandOverEvent.HandOverTarget result = controller.getResult();
        if (result == null) {
            return;
        }

        InetAddress address = Checks.checkNotNull(result.getAddress(), "_hoResult inetAddress=null");

        MibPortAdapter mib;
        // With the placeholder address the no-op port is chosen, so no MIB read goes through the
        // real port.
        if (NULL_INET.equals(address)) {
            mib = NoOpMibPort.INSTANCE;
        } else {
            mib = enableMibPortAdapter;
        }
        super.setInetAddress(address);
        super.setMibPortAdapter(mib);

        // Connector決め
        try {
            if (Objects.equals(func, PostHandoverFunction.Print)) {
                // The casts assume a ConnectorPrinterAdapter over a NetworkDelayConnector; any
                // other type throws ClassCastException, which the generic catch logs.
                ConnectorPrinterAdapter printer = (ConnectorPrinterAdapter) super.getPrinterAdapter();
                NetworkDelayConnector connector = (NetworkDelayConnector) printer.getConnector();
                connector.postHandover(akaCoreInetAddress(address), ConnectorDescriptor.Function.Print);
            } else if (Objects.equals(func, PostHandoverFunction.Scan)) {
                WifiScannerAdapter scanner = (WifiScannerAdapter) super.getScannerAdapter();
                NetworkDelayConnector connector = (NetworkDelayConnector) scanner.getConnector();
                connector.postHandover(akaCoreInetAddress(address), ConnectorDescriptor.Function.Scan);
            }
        } catch (NotHasCapabilityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            TheApp.logThrowable(TAG, e); // ignored
        }

        // This read is outside the try, so a failure here reaches the caller.
        String modelName = Checks.requireNonNull(super.getOid().getModelName().readAt("#dummynodename#"));
        super.setNodeName(modelName);
    }

    public enum PostHandoverFunction {
        Print,
        Scan
    }

    /**
     * Follows the handover overload, but resolves the address from the connector's identifier,
     * which must be a String. The connector itself goes to postNfcConnect. Here the model name
     * read is inside the try, so a failed resolve or MIB read is only logged. A hostname
     * identifier may cause getByName to do a DNS lookup.
     */
    public void onDeviceChanged(IConnector connectorBase, PostHandoverFunction func) {
        AppLog.debug(TAG, "onDeviceChanged(" + connectorBase.getConnectorIdentifier());

        try {

            InetAddress address = Checks.checkNotNull(InetAddress.getByName((String) connectorBase.getConnectorIdentifier()),
                    "_hoResult inetAddress=null");

            MibPortAdapter mib;
            if (NULL_INET.equals(address)) {
                mib = NoOpMibPort.INSTANCE;
            } else {
                mib = enableMibPortAdapter;
            }
            super.setInetAddress(address);
            super.setMibPortAdapter(mib);

            // Connector決め
            if (Objects.equals(func, PostHandoverFunction.Print)) {
                ConnectorPrinterAdapter printer = (ConnectorPrinterAdapter) super.getPrinterAdapter();
                NetworkDelayConnector connector = (NetworkDelayConnector) printer.getConnector();
                connector.postNfcConnect(connectorBase, ConnectorDescriptor.Function.Print);
            } else if (Objects.equals(func, PostHandoverFunction.Scan)) {
                WifiScannerAdapter scanner = (WifiScannerAdapter) super.getScannerAdapter();
                NetworkDelayConnector connector = (NetworkDelayConnector) scanner.getConnector();
                connector.postNfcConnect(connectorBase, ConnectorDescriptor.Function.Scan);
            }

            String modelName = Checks.requireNonNull(super.getOid().getModelName().readAt("#dummynodename#"));
            super.setNodeName(modelName);
        } catch (UnknownHostException e) {
            TheApp.logThrowable(TAG, e); // ignored

        } catch (NotHasCapabilityException e) {

            e.printStackTrace();

        } catch (Exception e) {

            TheApp.logThrowable(TAG, e); // ignored
        }
    }

}
