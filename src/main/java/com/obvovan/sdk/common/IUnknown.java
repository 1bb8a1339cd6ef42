package com.obvovan.sdk.common;

/**
 * Base of the SDK's interfaces: an object hands out the interface named by a string, or null when
 * it does not offer it.
 */
public interface IUnknown {
    /**
     * Callers must check for null before casting the result.
     */
    IUnknown queryInterface(String interfaceName);
}
