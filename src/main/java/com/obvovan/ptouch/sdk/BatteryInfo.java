package com.obvovan.ptouch.sdk;

/**
 * The battery state a printer reports.
 */
public class BatteryInfo {
}
