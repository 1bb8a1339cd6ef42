package com.obvovan.mfc.phoenix.capabilities;

/**
 * Serio commands a device accepts; a command it lacks is null.
 */
public interface SerioCapabilities {
    /**
     * Only the constraint and JSON form of copy can be read through this type.
     */
    ConstrainedCaps getCopy();
}
