/*
 * Horizontal placement on the page; CustomScale defaults it to LEFT.
 */
package com.obvovan.sdk.common.device;

public enum HorizontalAlignment {
    LEFT,
    CENTER,
    RIGHT
}
