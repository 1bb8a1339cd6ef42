package com.obvovan.mfc.brprint.v2.dev;

import java.util.UUID;

/**
 * An element that is known by its UUID (devices, functions, edit items); ArrayUuidList looks its
 * elements up by it.
 */
public interface ConnectionMonitor {
    /**
     * Must not return null, since ArrayUuidList calls equals on it.
     */
    UUID getUuid();
}
