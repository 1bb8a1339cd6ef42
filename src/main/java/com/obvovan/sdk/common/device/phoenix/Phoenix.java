package com.obvovan.sdk.common.device.phoenix;

import java.io.Serializable;

/**
 * The device's web service for scan, fax and settings ("Phoenix"): whether it is on, and its
 * version.
 */
public class Phoenix implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean enable;
    /**
     * This stays 0 until it is set.
     */
    public int version;
}
