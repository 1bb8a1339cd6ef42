/*
 * Records the size of the rejected file and the service's byte limit. Lombok generates the
 * getters, and each setter returns this, so both values can be chained onto a new exception before
 * it is thrown.
 */
package com.obvovan.mfc.brprint.v2.conv;

import lombok.Getter;

/**
 * The source file is larger than the conversion service accepts.
 */
@Getter
public class OutOfFileSizeException extends CloudClientException {

    private static final long serialVersionUID = 1L;

    private long fileSizeByte;
    private long capsSizeByte;

    public OutOfFileSizeException() {
        super("file is larger than the service accepts");
    }

    public OutOfFileSizeException setFileSizeByte(long fileSizeByte) {
        this.fileSizeByte = fileSizeByte;
        return this;
    }

    public OutOfFileSizeException setCapsSizeByte(long capsSizeByte) {
        this.capsSizeByte = capsSizeByte;
        return this;
    }
}
