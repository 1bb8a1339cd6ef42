package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.Device;

/**
 * A PJ-series printer: its model and the PJ capabilities.
 */
public class PJPrinter extends Device {

    private static final long serialVersionUID = 1L;

    public PJModel model;

    public PJPrintCapabilities capabilities;

    /**
     * Capabilities are always PJ-series presets, whatever model is passed, including Undefined.
     */
    public PJPrinter(String modelName, PJModel model) {
        super();
        // Kept as given, null included; the model is not derived from this name.
        this.modelName = modelName;
        this.model = model;
        // A new capabilities object per printer; the model passed has no effect on it.
        this.capabilities = new PJPrintCapabilities();
    }
}
