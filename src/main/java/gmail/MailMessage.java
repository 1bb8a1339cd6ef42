/*
 * Turns a Gmail API Message into plain strings for display. The constructor reads label IDs for
 * direction and starring, copies the Date, From, To, Cc, Bcc and Subject headers, and, unless
 * empty is true, walks the body parts to pick out text/plain and text/html data. Bodies are kept
 * as the part's data string without decoding. Every string field starts as "", so no getter
 * returns null. Equality and hashing use the date, header and body strings, but not id, direction
 * or star.
 */
package gmail;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MailMessage {
    private String id;
    private long date;
    private String direction;
    private String from;
    private String to;
    private String cc;
    private String bcc;
    private String subject;
    private String plainBody;
    private String htmlBody;
    private boolean starred;

    /**
     * With empty set to true, body parsing is skipped and both bodies stay "", for callers that
     * only need headers.
     */
    public MailMessage(Message mailMessage, boolean empty) {
        id =
            mailMessage.getId() == null
            ? ""
            : mailMessage.getId();
        date = 0;
        direction = "Receive";
        from = "";
        to = "";
        cc = "";
        bcc = "";
        subject = "";
        plainBody = "";
        htmlBody = "";
        starred = false;

        // SENT sets direction to "Transmit" and STARRED sets the star; other labels leave the
        // defaults.
        List<String> labelIds=mailMessage.getLabelIds();
        if(labelIds!=null) {
            for(String labelId : labelIds) {
                if("SENT".equals(labelId)) {
                    direction = "Transmit";
                }else
                if("STARRED".equals(labelId)) {
                    starred = true;
                }
            }
        }

        List<MessagePartHeader> headers = mailMessage.getPayload().getHeaders();
        for ( MessagePartHeader header: headers ) {
            String key = header.getName();
            String value = header.getValue();
            if (value == null) {
                value = "";
            }

            if ( "Date".equals(key)) {
                // When the shared parser returns null, the deprecated Date(String) constructor is
                // the fallback; on text it cannot read the date stays unset.
                Date d = BrStorageServiceGeneric.parseIsoDate(value);
                if (d == null) {
                    try {
                        d = new Date(value);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                }
                // Stored in milliseconds since the epoch; 0 remains when no Date header could be
                // read.
                date = d.getTime();
            } else if ( "From".equals(key)) {
                from = value;
            } else if ("To".equals(key)) {
                to = value;
            } else if ("Cc".equals(key)) {
                cc = value;
            } else if ("Bcc".equals(key)) {
                bcc = value;
            } else if ("Subject".equals(key)) {
                subject = value;
            } else if ((from.length() > 0)
                    && (to.length() > 0)
                    && (cc.length() > 0)
                    && (bcc.length() > 0)
                    && (subject.length() > 0) ) {
                break;
            }
        }
        // A single-part message has no parts list, so the payload itself is scanned as the one
        // part.
        if (!empty) {
            List<MessagePart> mailParts = mailMessage.getPayload().getParts();
            if (mailParts == null) {
                MessagePart mailPart = mailMessage.getPayload();
                mailParts = new ArrayList<MessagePart>();
                mailParts.add(mailPart);
            }
            parseParts(mailParts);
        }
    }

    private void parseParts(List<MessagePart> parts) {
        // Nested multipart parts are followed at most five levels deep.
        parseBodies(parts, 5);
    }

    /**
     * The top level runs with 5, and each multipart nesting lowers safeCount by one. A part list
     * five nestings down therefore runs with 0, and it logs and stops instead of reading.
     */
    private void parseBodies(List<MessagePart> messageParts, int safeCount) {
        for (MessagePart part: messageParts) {
            String mimeType = part.getMimeType();
            if (mimeType == null) {
                mimeType = "";
            }
            String body = part.getBody().getData();
            if (body == null) {
                body = "";
            }

            if (safeCount <= 0) {
                Throwable exception = new RuntimeException("The messageParts of gmail is wrong, recursion has beyond the safe count.");
                TheApp.logThrowable("GmailListItem", exception);
                break;
            }

            // Nested multipart parts of every type are searched recursively.
            if (mimeType.startsWith("multipart/")) {
                List<MessagePart> bodyParts = part.getParts();
                if (bodyParts != null) {
                    parseBodies(bodyParts, safeCount-1);
                }
            }
            // Later matching parts overwrite earlier ones, so with two text/plain parts the last
            // one read is kept. Once both bodies are set, a part of any other type ends the loop,
            // including a multipart part after its recursion.
            if ("text/plain".equals(mimeType)) {
                plainBody = body;
            } else
            if ("text/html".equals(mimeType)) {
                htmlBody = body;
            } else
            if ((plainBody.length() > 0) && (htmlBody.length() > 0)) {
                break;
            }
        }
    }

    public final String getBcc() {
        return bcc;
    }

    public final String getCc() {
        return cc;
    }

    /**
     * Autoboxes the stored millisecond value; 0 means no readable Date header.
     */
    public final Long getDate() {
        return date;
    }

    public final String getFrom() {
        return from;
    }

    public final String getHtmlBody() {
        return htmlBody;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if ( !(obj instanceof MailMessage)) {
            return false;
        }

        MailMessage objMM = (MailMessage)obj;

        // It's not necessary to compare all member variables. It's suffice.
        return ((date == objMM.getDate())
                && from.equals(objMM.getFrom())
                && to.equals(objMM.getTo())
                && cc.equals(objMM.getCc())
                && bcc.equals(objMM.getBcc())
                && subject.equals(objMM.getSubject())
                && plainBody.equals(objMM.getPlainBody())
                && htmlBody.equals(objMM.getHtmlBody())
        );
    }

    public final boolean isStarred() {
        return starred;
    }

    /**
     * Sums the hashes of the same fields that equals compares, so equal messages hash alike; the
     * date is hashed through its decimal string.
     */
    @Override
    public int hashCode() {
        // It's not necessary to compute all member variables.
        return String.valueOf(date).hashCode()
            + from.hashCode()
            + to.hashCode()
            + cc.hashCode()
            + bcc.hashCode()
            + subject.hashCode()
            + plainBody.hashCode()
            + htmlBody.hashCode();
    }

    public final String getId() {
        return id;
    }

    public final String getSubject() {
        return subject;
    }

    public final String getPlainBody() {
        return plainBody;
    }

    public final String getTo() {
        return to;
    }

    public final String getDirection() {
        return direction;
    }
}
