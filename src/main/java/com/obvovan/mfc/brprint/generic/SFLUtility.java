/*
 * Copies the six function-lock values from an SflFeatures at construction. Gson reads and writes
 * the @Expose fields under the names given in @SerializedName, and Lombok supplies getters only.
 */
package com.obvovan.mfc.brprint.generic;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * The saved form (settings/sfl.json) of the device's function lock: whether it is on, and which
 * functions the user may use.
 */
@Getter
public class SFLUtility {

    @Expose @SerializedName("sfl") private boolean sfl;
    @Expose @SerializedName("printable") private boolean printable;
    @Expose @SerializedName("scannable") private boolean scannable;
    @Expose @SerializedName("copiable") private boolean copiable;
    @Expose @SerializedName("faxtxable") private boolean faxtxable;
    @Expose @SerializedName("faxrxable") private boolean faxrxable;

    /**
     * With no argument, the values come from SflFeatures.getInstance(). Gson can also use this
     * constructor and then overwrite the fields with the saved values.
     */
    public SFLUtility() {
        this(SflFeatures.getInstance());
    }

    public SFLUtility(SflFeatures features) {
        this.sfl = features.isSflEnabled();
        this.printable = features.isPrintAvailable();
        this.scannable = features.isScanAvailable();
        this.copiable = features.isCopyAvailable();
        this.faxtxable = features.isFaxTxAvailable();
        this.faxrxable = features.isFaxRxAvailable();
    }
}
