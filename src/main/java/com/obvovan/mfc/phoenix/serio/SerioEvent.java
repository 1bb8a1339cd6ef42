/*
 * Maps a session event fetch: the session id, the job received and job done events, and a list of
 * error events, each with a command id and a message. The session id and job events are read as
 * they are, while getReceivedEventList turns each error into a SerioEventException for the
 * session's listener.
 */
package com.obvovan.mfc.phoenix.serio;

import com.obvovan.mfc.phoenix.XmlBase;
import com.obvovan.mfc.phoenix.serio.event.SerioEventException;
import com.google.api.client.util.Key;
import com.google.api.client.xml.XmlNamespaceDictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Event" part of a session event fetch: job progress and the errors the device reports.
 */
public class SerioEvent extends XmlBase {
    public static final XmlNamespaceDictionary NAMESPACE_DICTIONARY = new XmlNamespaceDictionary();
    static {
        NAMESPACE_DICTIONARY.set("", "");
    }

    /**
     * One event of a command.
     */
    public static class Event extends XmlBase {
        /**
         * Stays -1 when the element is absent, and then shows as command_id=-1 in the error text.
         */
        @Key("CommandId")
        private int commandId = -1;

        @Key("Message")
        private String message;
    }

    @Key("SessionId")
    private int sessionId = -1;

    @Key("JobReceivedEvent")
    private Event jobReceivedEvent;

    @Key("JobDoneEvent")
    private Event jobDoneEvent;

    @Key("ErrorEvent")
    private List<Event> errorEventList;

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int value) {
        sessionId = value;
    }

    public Event getJobReceivedEvent() {
        return jobReceivedEvent;
    }

    public Event getJobDoneEvent() {
        return jobDoneEvent;
    }

    /**
     * Each reported error as an exception for the session's listener; never null.
     */
    public List<SerioEventException> getReceivedEventList() {
        final List<SerioEventException> result = new ArrayList<SerioEventException>();
        if (errorEventList != null) {
            for (Event event : errorEventList) {
                // Builds the text from the command id and message, e.g. id 3 with message "Jam"
                // gives "command_id=3 Jam"; a missing message appears as "null".
                result.add(new SerioEventException("command_id=" + event.commandId + " " + event.message));
            }
        }
        return result;
    }
}
