package com.obvovan.mfc.brprint.v2.dev.fax;

import java.io.IOException;

import lombok.Getter;

/**
 * The device's fax data can't be read because its password-protected access is not usable; the
 * status says why.
 */
public class AuthPublicException extends IOException {

    private static final long serialVersionUID = 1L;

    @Getter
    private final AuthPublicStatus authPublicStatus;

    /**
     * The status is kept as given, so it is null only if the caller passes null.
     */
    public AuthPublicException(String message, AuthPublicStatus authPublicStatus) {
        super(message);
        this.authPublicStatus = authPublicStatus;
    }
}
