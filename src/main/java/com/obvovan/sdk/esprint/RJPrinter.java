/*
 * Describes an RJ-series device by its reported name, its RJModel and a new RJPrintCapabilities
 * whose option lists are shared with every other instance.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.device.Device;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RJPrinter extends Device {

    private static final long serialVersionUID = 6701733854722605791L;

    /**
     * Six fixed RJ model-name strings, built once at class load and wrapped unmodifiable.
     */
    private static final List<String> RJ_SERIES;

    public RJModel model;

    public RJPrintCapabilities capabilities;

    static{
        RJ_SERIES = Collections.unmodifiableList(Arrays.asList(
           "RJ-2030",
           "RJ-2050",
           "RJ-2140",
           "RJ-2150",
           "RJ-4230B",
           "RJ-4250WB"
        ));
    }

    public RJPrinter(String modelName, RJModel model) {
        super();
        this.modelName = modelName;
        this.model = model;
        this.capabilities = new RJPrintCapabilities();
    }

}
