/*
 * Base IOException for handover failures; WifiLocalForegroundControl throws it directly for a
 * missing SSID or a failed network add.
 */
package com.obvovan.mfc.handover;

import java.io.IOException;

public class HandOverIOException extends IOException
{
    public HandOverIOException()
    {
        super();
    }

    public HandOverIOException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public HandOverIOException(String message)
    {
        super(message);
    }

    public HandOverIOException(Throwable cause)
    {
        super(cause);
    }

}
