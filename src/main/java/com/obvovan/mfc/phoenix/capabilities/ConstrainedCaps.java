package com.obvovan.mfc.phoenix.capabilities;

import com.obvovan.mfc.phoenix.capabilities.types.Constrained;

/**
 * A capability that the device may restrict; UNKNOWN means it is not restricted.
 */
public interface ConstrainedCaps extends CapsBase {
    /**
     * Must not return null: ConstrainedHelper calls isUnknown on the result without a check.
     */
    Constrained getConstrained();
}
