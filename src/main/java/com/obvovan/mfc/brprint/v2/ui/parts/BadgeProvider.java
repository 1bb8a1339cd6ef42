/*
 * Contract for objects that supply a badge value on request; NONE is an empty base-class value.
 */
package com.obvovan.mfc.brprint.v2.ui.parts;

/**
 * Provides BadgeValues
 */

public interface BadgeProvider {

    BadgeValues NONE = new BadgeValues();

    BadgeValues onGetBadge();
}
