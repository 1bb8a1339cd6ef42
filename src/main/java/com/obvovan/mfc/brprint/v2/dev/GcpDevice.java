/*
 * Exposes a cloud-print device whose printer capability is always reported as present. The print
 * adapter is built on the first getPrinterAdapter call from the device's connector, then cached
 * and returned on each later call.
 */
package com.obvovan.mfc.brprint.v2.dev;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.print.GCPPrintAdapter;

import java.util.UUID;

public class GcpDevice extends DeviceBase {

    private final static String TAG = GcpDevice.class.getSimpleName();

    /**
     * Null until the first getPrinterAdapter call, then reused for the life of this device.
     */
    private GenericPrinterAdapter printerAdapter = null;

    private String connectorType = "GCPDevice";

    public GcpDevice(Context context) {
        super(context);
    }

    public GcpDevice(Context context, UUID id) {
        super(context, id);
    }

    @Override
    public String toString() {
        return "GcpDevice(" +
                "printerAdapter=" + printerAdapter +
                ", connectorType=" + connectorType +
                ")";
    }

    @Override
    public GenericPrinterAdapter getPrinterAdapter() throws NotHasCapabilityException {
        // Since hasPrinterAdapter always returns true here, this throw is never reached for this
        // class.
        if (!hasPrinterAdapter()) {
            throw new NotHasCapabilityException("hasPrinterAdapter=false");
        }

        // The connector must already be set on the device, because building the adapter passes it
        // through Preconditions.checkNotNull.
        return (printerAdapter != null) ? printerAdapter :
                (printerAdapter = new GCPPrintAdapter(getContext(), Preconditions.checkNotNull(getConnector())));
    }


    @Override
    public boolean hasPrinterAdapter() {
        return true;
    }

    @Override
    public Drawable getThumbnail() {
        return getContext().getResources().getDrawable(R.drawable.top_cloudprinter_device_drawable);
    }
}
