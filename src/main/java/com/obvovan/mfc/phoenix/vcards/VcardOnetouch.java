/*
 * Adds nothing to VcardSpeed; it only gives that contract a separate type name.
 */
package com.obvovan.mfc.phoenix.vcards;

public interface VcardOnetouch extends VcardSpeed {
}
