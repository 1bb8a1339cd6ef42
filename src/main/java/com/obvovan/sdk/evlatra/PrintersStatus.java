/*
 * Fixed set of four printer status values with no fields.
 */
package com.obvovan.sdk.evlatra;

public enum PrintersStatus {
    ONLINE,
    UNKNOWN,
    OFFLINE,
    DORMANT
}
