/*
 * Signals that a handover step ran past its time limit; as a HandOverIOException subclass, it is
 * caught by handlers of the base type.
 */
package com.obvovan.mfc.handover;

public class HandOverTimeOutException extends HandOverIOException
{
    public HandOverTimeOutException()
    {
        super();
    }

    public HandOverTimeOutException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public HandOverTimeOutException(String message)
    {
        super(message);
    }

    public HandOverTimeOutException(Throwable cause)
    {
        super(cause);
    }
}
