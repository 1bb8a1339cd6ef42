/*
 * Maps transfer-protocol keywords (SMTP, CIFS, FTP) to constants with UNKNOWN as the lookup
 * default; constant names are mixed case while the keywords are upper case, e.g. Cifs prints as
 * "bdi:CIFS".
 */
package com.obvovan.mfc.phoenix.capabilities.types;

import collectionutil.EnumLookup;

public enum ImageFileTransferProtocol {

    UNKNOWN(""),
    Smtp("bdi:SMTP"),
    Cifs("bdi:CIFS"),
    Ftp("bdi:FTP");

    private final String nameValue;
    ImageFileTransferProtocol(String nameValue) {
        this.nameValue = nameValue;
    }

    static ImageFileTransferProtocol nameValueOf(String s) {
        return EnumLookup.valueOfOrDefault(values(), s, UNKNOWN);
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    @Override
    public String toString() {
        return nameValue;
    }

    public ImageFileTransferProtocol[] withoutValues() {
        return EnumLookup.removeValue(values(), this);
    }

}
