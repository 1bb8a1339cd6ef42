/*
 * JSON bean holding a version string and a PrintTicket; SubmitJob.getTicketJson serializes it.
 */
package com.obvovan.sdk.evlatra;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings(
        value = "URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD",
        justification = "json bean class"
)
public class Ticket {
    public String version;
    public PrintTicket print;
}
