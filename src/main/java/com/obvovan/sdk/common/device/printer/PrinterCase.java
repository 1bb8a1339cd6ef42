package com.obvovan.sdk.common.device.printer;

/**
 * Roll case settings of a mobile printer.
 */
public enum PrinterCase {
    RollCaseOff,
    RollCaseOn,
    RollCaseOnWithAnticurl,
    RollCaseShortFeed
}
