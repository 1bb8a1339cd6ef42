/*
 * Response to get.assoc.result; WlanSetupUtil.AssocResult.getAssocResult turns assocResult into an
 * enum.
 */
package com.obvovan.mfc.brprint.v2.dev.setup;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

@ToString
public class GetAssocResultResponse extends BaseResponse {
    /**
     * The status of the connection.
     */
    @SerializedName("assoc.result")
    public int assocResult;
}
