/*
 * Describes a QL-series device by its reported name, its parsed QLModel and a new
 * QLPrintCapabilities whose lists are the shared QLSeriesPresets ones.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.Device;

public class QLPrinter extends Device {

    private static final long serialVersionUID = -1501172085573247074L;

    public QLModel model;

    public QLPrintCapabilities capabilities;

    public QLPrinter(String modelName, QLModel model) {
        super();
        this.modelName = modelName;
        this.model = model;
        this.capabilities = new QLPrintCapabilities();
    }

}
