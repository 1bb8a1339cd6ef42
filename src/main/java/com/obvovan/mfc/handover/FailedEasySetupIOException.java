/*
 * An IOException in the handover hierarchy that can carry an MBeamHoEvent.EasySetupError.
 */
package com.obvovan.mfc.handover;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Raised when the easy setup fails; carries the reported setup error.
 */
@Getter
@Accessors(chain = true)
public class FailedEasySetupIOException extends HandOverIOException
{
    public FailedEasySetupIOException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * The setter is chained, so a caller can attach the error inline and return the exception, as
     * in throw new FailedEasySetupIOException(msg).setError(e).
     */
    @Setter
    private MBeamHoEvent.EasySetupError error;

    public FailedEasySetupIOException(String message)
    {
        super(message);
    }

    public FailedEasySetupIOException(Throwable cause)
    {
        super(cause);
    }
}
