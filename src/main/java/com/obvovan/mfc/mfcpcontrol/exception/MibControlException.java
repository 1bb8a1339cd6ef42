package com.obvovan.mfc.mfcpcontrol.exception;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A MIB read or write that failed: no answer, an error status, a missing object or a value that
 * cannot be converted. The OID and the address, when known, are kept for the message. Being an
 * IOException, it is handled wherever the device's other I/O failures are.
 */
public class MibControlException extends IOException {
    private String oidString;
    private InetAddress inetAddress;

    public MibControlException() {
        super();
    }

    public MibControlException(String message) {
        super(message);
    }

    public MibControlException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getOidString() {
        return oidString;
    }

    /**
     * Returns this, so the OID can be attached inside the throw, as in new
     * MibControlException(message).setOidString(oid).
     */
    public MibControlException setOidString(String oidString) {
        this.oidString = oidString;
        return this;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    /**
     * Returns this, so it chains with setOidString in one throw expression.
     */
    public MibControlException setInetAddress(InetAddress inetAddress) {
        this.inetAddress = inetAddress;
        return this;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (oidString != null) {
            message += " oid=" + oidString;
        }
        if (inetAddress != null) {
            message += " address=" + inetAddress.getHostAddress();
        }
        return message;
    }
}
