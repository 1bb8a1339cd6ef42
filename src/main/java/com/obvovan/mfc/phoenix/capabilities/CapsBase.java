package com.obvovan.mfc.phoenix.capabilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of the device capabilities that can be written out as JSON.
 */
public interface CapsBase {
    JSONObject toJSONObject() throws JSONException;
}
