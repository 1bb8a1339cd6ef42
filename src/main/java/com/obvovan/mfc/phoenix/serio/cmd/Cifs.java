/*
 * Wraps the CifsParams element of a Cifs destination so TxProfiles can hold it; the getter and
 * setter only store and return it.
 */
package com.obvovan.mfc.phoenix.serio.cmd;

import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

/**
 * Cifs destination of a scan.
 */
public class Cifs extends XmlBase {
    @Key("CifsParams")
    private CifsParams cifsParams;

    public CifsParams getCifsParams() {
        return cifsParams;
    }

    public void setCifsParams(CifsParams value) {
        cifsParams = value;
    }
}
