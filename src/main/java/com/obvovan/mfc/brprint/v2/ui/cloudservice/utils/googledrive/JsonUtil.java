package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON reading helper of the OAuth classes in this package.
 */
final class JsonUtil {

    private JsonUtil() {
    }

    /** The string value of the field, or null when the object has no such field. */
    static String getStringIfDefined(JSONObject json, String field) throws JSONException {
        // has is checked first because getString throws JSONException for a missing field.
        return json.has(field) ? json.getString(field) : null;
    }
}
