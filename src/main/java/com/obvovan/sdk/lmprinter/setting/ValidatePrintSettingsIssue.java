/*
 * Bundles a rank, a message and an integer code into one record that only code in this package can
 * construct.
 */
package com.obvovan.sdk.lmprinter.setting;

public final class ValidatePrintSettingsIssue {

    public enum Rank {
        Error,
        Warning,
        Notice
    }

    private Rank rank;
    private String message;
    private int code;

    ValidatePrintSettingsIssue(Rank rank, String message,int code) {
        this.rank = rank;
        this.message = message;
        this.code = code;
    }
}
