/*
 * Declares a final class with no members.
 */
package com.obvovan.mfc.handover;

public final class HandOverConstants {
}
