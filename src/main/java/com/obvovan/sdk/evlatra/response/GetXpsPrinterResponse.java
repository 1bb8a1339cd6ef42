/*
 * Response subtype carrying a list of XpsPrinterInfo.XpsPrinters; the setter stores the given list
 * itself and the getter returns null until it is set.
 */
package com.obvovan.sdk.evlatra.response;

import com.obvovan.sdk.evlatra.XpsPrinterInfo;

import java.util.List;

public class GetXpsPrinterResponse extends Response {
    private List<XpsPrinterInfo.XpsPrinters> printers;

    public List<XpsPrinterInfo.XpsPrinters> getPrinters() {
        return printers;
    }

    public void setPrinters(List<XpsPrinterInfo.XpsPrinters> printers) {
        this.printers = printers;
    }
}
