/*
 * Models a badge value as a plain base type with two final-field subtypes: IntValue wraps an int
 * id and StringValue wraps text, each read through a Lombok getter. Shared IntValue constants are
 * built once and reused.
 */
package com.obvovan.mfc.brprint.v2.ui.parts;

import lombok.Getter;

/**
 * Provides various values of Badge
 */

public class BadgeValues {
    /**
     * The getter Lombok generates here is getResId, which is how callers read the id back out.
     */
    public static class IntValue extends BadgeValues {
        @Getter
        private final int resId;

        public IntValue(int resId) {
            this.resId = resId;
        }
    }

    public static class StringValue extends BadgeValues {
        @Getter
        private final String text;

        public StringValue(String text) {
            this.text = text;
        }
    }

    // resource ids
    public static final BadgeValues.IntValue badgeAlert = new BadgeValues.IntValue(2131165909);
    public static final BadgeValues.IntValue badgeInfo = new BadgeValues.IntValue(2131165927);
    public static final BadgeValues.IntValue badgeError = new BadgeValues.IntValue(2131165921);
    public static final BadgeValues.IntValue badgeSuccess = new BadgeValues.IntValue(2131165917);
    public static final BadgeValues.IntValue badgeWarning = new BadgeValues.IntValue(2131165916);
    public static final BadgeValues.IntValue badgeNone = new BadgeValues.IntValue(2131165627);
    public static final BadgeValues.IntValue badgeDisabled = new BadgeValues.IntValue(2131165924);
}
