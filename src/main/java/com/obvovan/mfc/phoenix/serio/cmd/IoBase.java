package com.obvovan.mfc.phoenix.serio.cmd;

import com.obvovan.mfc.phoenix.XmlBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the I/O commands registered in a Serio session.
 */
public class IoBase extends XmlBase {

    /**
     * Returns a new empty object on each call; none of the commands here override it.
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject();
    }
}
