/*
 * Device whose adapters are all stub implementations, built in the constructor over the given
 * connector or over app resources. It reports every capability as present. Lombok getters expose
 * the adapters, replacing the throwing getters of the base class.
 */
package com.obvovan.mfc.brprint.v2.dev;

import android.content.Context;

import app.stub.DeviceScannerAdapter;
import stub.StubMibPort;
import app.stub.StubPrinterAdapter;
import app.stub.StubTransport;
import com.obvovan.mfc.brprint.v2.dev.fax.tx.FaxFileAdapter;
import com.obvovan.mfc.phoenix.PhoenixClient;
import com.obvovan.sdk.common.IConnector;

import java.util.UUID;

import lombok.Getter;

import validation.Checks;

public class StubDevice extends DeviceBase {

    /**
     * Every instance gets this same UUID instead of a random one.
     */
    public static final UUID UUID_SELF = Checks.requireNonNull(UUID.fromString("00000000-0000-0000-0000-000000000001"));

    @Getter private StubPrinterAdapter printerAdapter;

    @Getter private DeviceScannerAdapter scannerAdapter;

    @Getter private FaxFileAdapter faxTxAdapter;

    @Getter private PhoenixClient phoenixAdapter;

    public StubDevice(Context context, IConnector connector) {
        super(context, UUID_SELF);
        setConnector(connector);

        setMibPortAdapter(new StubMibPort());
        printerAdapter = new StubPrinterAdapter(connector);
        scannerAdapter = new DeviceScannerAdapter(connector);
        faxTxAdapter = new FaxFileAdapter(context);
        // The Phoenix client runs over a transport backed by app resources.
        phoenixAdapter = new PhoenixClient("localhost", "ips2", null,
                new StubTransport(Checks.checkNotNull(context.getResources(), "can't get Resources")));
        // The name is "@" followed by the class name, which getFriendlyName leaves unchanged
        // because the stripped word does not occur in it.
        setFriendlyName("@" + StubDevice.class.getSimpleName());
    }

    /**
     * All four has checks return true, matching the adapters built in the constructor.
     */
    @Override
    public boolean hasPrinterAdapter() {
        return true;
    }

    @Override
    public boolean hasScannerAdapter() {
        return true;
    }

    @Override
    public boolean hasFaxTxAdapter() {
        return true;
    }

    @Override
    public boolean hasPhoenixAdapter() {
        return true;
    }

}
