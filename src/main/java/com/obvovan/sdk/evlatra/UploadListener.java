/*
 * Single-method callback interface that hands an int progress value to implementers.
 */
package com.obvovan.sdk.evlatra;

public interface UploadListener {
    void onChange(int progress);
}
