/*
 * Lets an object hand out its PJPrinter, looked up by ID.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.IUnknown;

public interface IPJPrinter extends IUnknown {
    String ID = "IPJPrinter";
    PJPrinter getPJPrinter();
}
