/*
 * Print quality modes; the default preset list offers all but Eco.
 */
package com.obvovan.sdk.common.device.printer;

/**
 * Print quality modes.
 */
public enum PrintQuality {
    Draft,
    Document,
    Photographic,
    WebPage,
    Eco
}
