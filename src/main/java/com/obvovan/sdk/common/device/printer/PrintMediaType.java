package com.obvovan.sdk.common.device.printer;

/**
 * Kinds of paper to print on.
 */
public enum PrintMediaType {
    Plain,
    InkjetPaper,
    Photographic,
    RecycledPaper,
    ThinPaper,
    NormalCDLabel,
    PhotographicCDLabel
}
