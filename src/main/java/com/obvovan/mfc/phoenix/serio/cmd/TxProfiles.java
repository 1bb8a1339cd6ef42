package com.obvovan.mfc.phoenix.serio.cmd;

import com.obvovan.mfc.phoenix.XmlBase;
import com.google.api.client.util.Key;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a scan is sent: a CIFS share, an FTP server or a mail.
 */
public class TxProfiles extends XmlBase {
    @Key("Cifs")
    private Cifs cifs;
    @Key("Ftp")
    private Ftp ftp;
    @Key("Smtp")
    private Smtp smtp;

    public Cifs getCifs() {
        return cifs;
    }

    public void setCifs(Cifs value) {
        cifs = value;
    }

    public Ftp getFtp() {
        return ftp;
    }

    public void setFtp(Ftp value) {
        ftp = value;
    }

    public Smtp getSmtp() {
        return smtp;
    }

    public void setSmtp(Smtp value) {
        smtp = value;
    }

    /**
     * Names the destinations that are set.
     */
    public JSONObject toJSONObject() throws JSONException {
        // All three keys are always present; each is true only when that destination is set.
        // Example: only FTP set gives Cifs false, Ftp true, Smtp false.
        JSONObject json = new JSONObject();
        json.put("Cifs", cifs != null);
        json.put("Ftp", ftp != null);
        json.put("Smtp", smtp != null);
        return json;
    }
}
