package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.fax.FaxReceiveMode;

import java.util.Collections;
import java.util.List;

/**
 * Presets for FaxReceiveMode
 */
public final class FaxReceiveModePresets {

    /**
     * FaxReceiveMode with empty list
     */
    public static final List<FaxReceiveMode> empty = Collections.unmodifiableList(Collections.EMPTY_LIST);

}
