/*
 * Final class that declares no members, so it carries nothing.
 */
package com.obvovan.mfc.brprint.v2.ui.base;

public final class EmptyMarker {
}
