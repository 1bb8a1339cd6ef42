/*
 * Lets an IUnknown-based object hand out its PJPrinter.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.IUnknown;

public interface PJPrinterProvider extends IUnknown {
    PJPrinter getPJPrinter();
}
