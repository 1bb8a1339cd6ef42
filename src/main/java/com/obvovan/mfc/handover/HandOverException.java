/*
 * A checked exception for handover failures that, unlike HandOverIOException, sits outside the
 * IOException hierarchy.
 */
package com.obvovan.mfc.handover;

public class HandOverException extends Exception
{
    public HandOverException()
    {
        super();
    }

    public HandOverException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public HandOverException(String message)
    {
        super(message);
    }

    public HandOverException(Throwable cause)
    {
        super(cause);
    }
}
