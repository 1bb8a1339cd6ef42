/*
 * Handover error built from a pull-print JSON response. Detail, message and ustatus are read from
 * it on demand with org.json's opt methods, which return a default, such as 0 for ints, instead of
 * throwing when a key is missing.
 */
package com.obvovan.mfc.handover;

import lombok.Getter;
import lombok.ToString;

import org.json.JSONObject;

@ToString
public class PullPrintResposeException extends HandOverException {

    @Getter
    private final JSONObject responseJsonObject;

    public PullPrintResposeException(JSONObject responseJsonObject) {
        this.responseJsonObject = responseJsonObject;
    }

    public int getDetail() {
        return responseJsonObject.optInt("detail");
    }

    @Override
    public String getMessage() {
        return responseJsonObject.optString("message");
    }

    public int getUstatus() {
        return responseJsonObject.optInt("ustatus");
    }
}
