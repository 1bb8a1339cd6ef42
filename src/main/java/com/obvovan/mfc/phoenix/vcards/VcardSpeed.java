package com.obvovan.mfc.phoenix.vcards;

/**
 * Marker type with no members, for speed dial records.
 */
public interface VcardSpeed {
}
