/*
 * Interface under the ID key through which an object hands out its QLPrinter.
 */
package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.IUnknown;

public interface IQLPrinter extends IUnknown {
    String ID = "IQLPrinter";
    QLPrinter getQLPrinter();
}
