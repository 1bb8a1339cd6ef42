/*
 * Default connection time limits; each name's suffix gives its unit, seconds or milliseconds.
 */
package com.obvovan.ptouch.sdk;

/**
 * Time limits of the printer connection.
 */
public class TimeoutSetting {
    public int processTimeoutSec = 0;
    public int sendTimeoutSec = 90;
    public int closeWaitMSec = 500;
    public int closeWaitDisusingStatusCheckSec = 3;
    public int connectionWaitMSec = 500;
    public int connectionTimeOutMilliSec = 10000;
}
