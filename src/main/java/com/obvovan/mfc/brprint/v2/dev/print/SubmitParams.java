/*
 * Input to a print submission: a job ticket plus the content to print. Lombok setters return this
 * for chaining.
 */
package com.obvovan.mfc.brprint.v2.dev.print;

import com.obvovan.mfc.gcp.descriptor.CJT;
import com.google.api.client.http.HttpContent;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class SubmitParams {
    public CJT.CloudJobTicket cloudJobTicket;
    public HttpContent content;
}
