package com.obvovan.sdk.evlatra.response;

import com.obvovan.sdk.evlatra.CloudPrinter;

import java.util.List;

/**
 * The service's answer to a printer search (JSON).
 */
public class SearchPrintersResponse extends Response {
    private List<CloudPrinter> printers;

    /**
     * Returns the stored list itself; null when none was set.
     */
    public List<CloudPrinter> getPrinters() {
        return printers;
    }
}
