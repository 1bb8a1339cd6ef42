package com.obvovan.mfc.brprint.v2.dev;

import android.content.Context;

import app.stub.NoDeviceStubTransport;
import com.obvovan.mfc.phoenix.PhoenixClient;
import com.obvovan.sdk.common.IConnector;

import java.util.UUID;

import validation.Checks;

/**
 * The placeholder device before one is chosen: no printer, scanner or fax, a MIB port that
 * answers nothing, and a Phoenix client whose transport stands for an unconnected device.
 */
public class NoDevice extends DeviceBase {

    public static final UUID UUID_SELF = Checks.requireNonNull(UUID.fromString("00000000-0000-0000-0000-000000000000"));

    private final PhoenixClient phoenixAdapter;

    public NoDevice(Context context, IConnector connector) {
        // Every NoDevice has the same UUID, so lookups by UUID can't tell two of them apart.
        super(context, UUID_SELF);
        setConnector(connector);
        // Built once here, so every getPhoenixAdapter call returns the same client.
        phoenixAdapter = new PhoenixClient("localhost", "ips2", null,
                new NoDeviceStubTransport(Checks.checkNotNull(context.getResources(), "can't get Resources")));
    }

    @Override
    public PhoenixClient getPhoenixAdapter() {
        return phoenixAdapter;
    }
}
