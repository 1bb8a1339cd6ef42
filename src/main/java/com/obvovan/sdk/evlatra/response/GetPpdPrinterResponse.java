/*
 * Response subtype carrying a list of PpdPrinterInfo.PpdPrinters; the setter stores the given list
 * itself and the getter returns null until it is set.
 */
package com.obvovan.sdk.evlatra.response;

import com.obvovan.sdk.evlatra.PpdPrinterInfo;

import java.util.List;

public class GetPpdPrinterResponse extends Response {
    private List<PpdPrinterInfo.PpdPrinters> printers;

    public List<PpdPrinterInfo.PpdPrinters> getPrinters() {
        return printers;
    }

    public void setPrinters(List<PpdPrinterInfo.PpdPrinters> printers) {
        this.printers = printers;
    }
}
