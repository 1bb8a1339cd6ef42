/*
 * Describes one GCP printer as a Device: its id, capabilities, OAuth code, whether it is a
 * formally supported model, model type and vendor capability list. The converter reaches the
 * vendor capability list through the connector to decide which quality strings a ticket uses.
 */
package com.obvovan.sdk.gcpprint;

import com.obvovan.sdk.evlatra.PrinterDescriptionSection;
import com.obvovan.sdk.common.device.Device;
import com.obvovan.sdk.common.device.printer.PrinterModelType;

import java.util.List;

/**
 * Represents a printer.
 */
public class GcpPrinter extends Device {
    @Override
    public String toString() {
        return "GcpPrinter(printerid=" + this.printerid + ", capabilities=" + this.capabilities + ", mOAuthCode=" + this.mOAuthCode + ", mIsFormalSupportedModel=" + this.mIsFormalSupportedModel + ", mIsBLFB=" + this.mIsBLFB + ", mModelType=" + this.mModelType + ", mVendorCapabilites=" + this.mVendorCapabilites + ")";
    }

    private static final long serialVersionUID = -8122716281064713006L;

    public String printerid;
    public GcpPrintCapabilities capabilities;
    public String mOAuthCode;
    public boolean mIsFormalSupportedModel = false;    //正式リリースで対応している機種か

    public boolean mIsBLFB = false;
    /**
     * Defaults to laser; the constructor does not set it, so callers must assign it for other
     * model types.
     */
    public PrinterModelType mModelType = PrinterModelType.PRINT_LASER;
    public List<PrinterDescriptionSection.VendorCapability> mVendorCapabilites;

    /**
     * Stores each argument as given, without null checks; mIsBLFB and mModelType keep their field
     * defaults.
     */
    public GcpPrinter(String printerid,
               GcpPrintCapabilities capabilities,
               String oAuthCode,
               boolean isFormalSupportedModel,
               List<PrinterDescriptionSection.VendorCapability> vendorCapabilites) {
        this.printerid = printerid;
        this.capabilities = capabilities;
        this.mOAuthCode = oAuthCode;
        this.mIsFormalSupportedModel = isFormalSupportedModel;
        this.mVendorCapabilites = vendorCapabilites;
    }
}
