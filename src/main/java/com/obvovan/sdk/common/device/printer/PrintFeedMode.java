package com.obvovan.sdk.common.device.printer;

/**
 * How a mobile printer feeds its paper.
 */
public enum PrintFeedMode {
    Free,
    FixedPage,
    EndOfPage,
    EndOfPageRetract
}
