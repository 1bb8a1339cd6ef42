/*
 * Outcome of a print submission; Lombok generates toString over the three fields.
 */
package com.obvovan.mfc.brprint.v2.dev.print;

import lombok.ToString;

@ToString
public class ResponseFeed {
    public boolean success;
    public String message;
    public int errorCode;
}
