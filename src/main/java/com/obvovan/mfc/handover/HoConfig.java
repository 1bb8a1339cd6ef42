/*
 * Holds handover settings: the mode (default Normal), the device function (default Print) and a
 * timeouts bundle. Mode and function have chaining setters, so a config can be built in one
 * expression.
 */
package com.obvovan.mfc.handover;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

public class HoConfig
{

    public enum HoMode
    {
        EasySetup,

        Normal,
    }

    /**
     * These defaults have getters but no setters, so every HoTimeouts instance carries the values
     * shown.
     */
    public static class HoTimeouts
    {

        @Getter
        private int attempts = 1;

        @Getter
        private int handOverTimeoutMs = 40 * 1000;

        @Getter
        private int retryCount = 2;

        @Getter
        private int wifiTimeoutMs = 15 * 1000;

        @Getter
        private int snmpRetry = 10;

        @Getter
        private int snmpTimeout = 1000;
    }

    @Getter
    private HoTimeouts timeouts = new HoTimeouts();

    public enum Function
    {
        Print,
        Scan,
        Snmp,
    }

    @Getter
    @Setter
    @Accessors(chain = true)
    private Function function = Function.Print;

    @Getter
    @Setter
    @Accessors(chain = true)
    private HoMode mode = HoMode.Normal;

    public HoConfig()
    {
    }
}
