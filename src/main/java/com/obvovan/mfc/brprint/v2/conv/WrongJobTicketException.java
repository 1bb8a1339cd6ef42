/*
 * CloudClientException holding the expected ticket class and the ticket actually given. Lombok's
 * toString prints both fields, and no getters expose them.
 */
package com.obvovan.mfc.brprint.v2.conv;

import lombok.ToString;

@ToString
public class WrongJobTicketException extends CloudClientException {
    private final Class<? extends CloudConvertJobTicket> desireClass;
    private final CloudConvertJobTicket jobTicket;
    public WrongJobTicketException(Class<? extends CloudConvertJobTicket> desireClass, CloudConvertJobTicket jobTicket) {
        this.desireClass = desireClass;
        this.jobTicket = jobTicket;
    }
}
