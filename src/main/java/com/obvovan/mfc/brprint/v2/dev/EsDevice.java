/*
 * Device whose printer capability comes from a serialized flag. When the flag is set, it lazily
 * builds a printer adapter chosen by connector type and caches it.
 */
package com.obvovan.mfc.brprint.v2.dev;

import android.content.Context;

import app.evlatra.EsPrintPrinterAdapter;
import app.evlatra.UsbPrinterAdapter;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.usb.UsbConnector;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import lombok.Setter;
import lombok.ToString;

import validation.Checks;

@ToString(doNotUseGetters = true)
public class EsDevice extends DeviceBase {

    private static final String TAG = "" + EsDevice.class.getSimpleName();

    @Expose
    @Setter
    @SerializedName("hasPrinterAdapter")
    private boolean hasPrinterAdapter;

    private GenericPrinterAdapter printerAdapter = null;

    private String connectorType = "ESDevice";

    public EsDevice(Context context) {
        super(context);
    }

    public EsDevice(Context context, UUID uuid) {
        super(context, uuid);
    }

    @Override
    public GenericPrinterAdapter getPrinterAdapter() throws NotHasCapabilityException {

        if (!hasPrinterAdapter) {
            throw new NotHasCapabilityException("hasPrinterAdapter=false");
        }

        if (printerAdapter != null) {
            return printerAdapter;
        }

        // A connector must be set first. A USB connector gets the USB adapter and any other
        // connector the generic one. Because the adapter is cached, a later connector change does
        // not affect it.
        IConnector connector = Checks.requireNonNull(getConnector());
        if (connector instanceof UsbConnector) {
            return printerAdapter = new UsbPrinterAdapter(getContext(), connector);
        } else {

            return printerAdapter = new EsPrintPrinterAdapter(getContext(), connector);
        }
    }

    @Override
    public boolean hasPrinterAdapter() {
        return hasPrinterAdapter;
    }
}
