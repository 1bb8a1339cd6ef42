/*
 * Interface a connector exposes under ID so that GcpPrinterJob.bind can reach its GcpPrinter.
 */
package com.obvovan.sdk.gcpprint;

import com.obvovan.sdk.common.IUnknown;

public interface IGcpPrinter extends IUnknown {

    String ID = "GcpPrinter";

    GcpPrinter getGcpPrinter();

}
