/*
 * Enumerates channel credential kinds; the only constant is PrinterAdminPassword.
 */
package com.obvovan.sdk.lmprinter;

public final class ChannelCredential {
    public enum Type {
        PrinterAdminPassword,
    }
}
