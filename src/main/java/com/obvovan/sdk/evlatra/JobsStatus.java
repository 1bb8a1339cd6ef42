/*
 * Lists six job states as plain enum constants, with no fields or behavior.
 */
package com.obvovan.sdk.evlatra;

public enum JobsStatus {
    QUEUED,
    IN_PROGRESS,
    DONE,
    ERROR,
    SUBMITTED,
    HELD
}
