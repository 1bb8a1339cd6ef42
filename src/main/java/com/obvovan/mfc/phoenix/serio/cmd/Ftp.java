/*
 * Wraps the FtpParams element of an Ftp destination so TxProfiles can hold it; the getter and
 * setter only store and return it.
 */
package com.obvovan.mfc.phoenix.serio.cmd;

import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

/**
 * Ftp destination of a scan.
 */
public class Ftp extends XmlBase {
    @Key("FtpParams")
    private FtpParams ftpParams;

    public FtpParams getFtpParams() {
        return ftpParams;
    }

    public void setFtpParams(FtpParams value) {
        ftpParams = value;
    }
}
