/*
 * Wraps a device's fax settings in one capabilities object: the receive modes offered, the one in
 * use, and a memory count.
 */
package com.obvovan.sdk.common.device.fax;

import java.io.Serializable;
import java.util.List;

/**
 * The fax function of a device.
 */
public class Fax implements Serializable {
    private static final long serialVersionUID = 1L;

    public static class FaxCapabilities implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<FaxReceiveMode> receiveModes;
        public FaxReceiveMode currentReceiveMode;
        public int maxMemoryCount;
    }

    /**
     * Created with each Fax, so its lists start null and the count zero until filled.
     */
    public FaxCapabilities capabilities = new FaxCapabilities();
}
