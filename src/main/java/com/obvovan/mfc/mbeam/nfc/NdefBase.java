/*
 * Holds the optional record id shared by the parsed NDEF element types and renders it as indented
 * JSON, which subclasses extend in their own toString.
 */
package com.obvovan.mfc.mbeam.nfc;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * {@link NdefList}&lt;NdefBase&gt; の要素の基底クラス
 * </pre>
 */
public abstract class NdefBase {
    private String id;
    public String getId() { return id; }

    /**
     * Decodes the raw id bytes via NdefPayloadUtils.toAscii and stores null in place of a null or
     * empty result, so getId never returns "".
     */
    @NonNull
    protected NdefBase setId(@NonNull byte[] value) {
        String id = NdefPayloadUtils.toAscii(value);
        this.id = (id == null || id.isEmpty()) ? null : id;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", getId());
            return json.toString(2);
        } catch (JSONException e) {
            return "{ \"" + getClass().getSimpleName() + "\" : \"" + super.toString() + "\" }";
        }
    }

}
