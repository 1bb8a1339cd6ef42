/*
 * Holds one process-wide set of feature-limit flags that SflFeatureDetector fills and other code
 * reads through Lombok getters. reset restores the defaults: limiting off and all five functions
 * available.
 */
package com.obvovan.mfc.brprint.generic;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SflFeatures {
    private static SflFeatures instance;

    boolean sflEnabled = false;

    boolean printAvailable = true;
    boolean scanAvailable = true;
    boolean copyAvailable = true;
    boolean faxRxAvailable = true;
    boolean faxTxAvailable = true;

    private SflFeatures() {
    }

    /**
     * Created lazily on first call; every later call returns the same object.
     */
    public static SflFeatures getInstance() {
        if (instance == null) {
            instance = new SflFeatures();
        }
        return instance;
    }

    public void reset() {
        sflEnabled = false;

        printAvailable = true;
        scanAvailable = true;
        copyAvailable = true;
        faxRxAvailable = true;
        faxTxAvailable = true;
    }
}
