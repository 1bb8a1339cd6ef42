/*
 * Vertical placement on the page; CustomScale defaults it to TOP.
 */
package com.obvovan.sdk.common.device;

public enum VerticalAlignment {
    TOP,
    CENTER,
    BOTTOM
}
