/*
 * Wraps Gmail API calls. Each public static method builds a new Gmail client from the credential
 * that GoogleOAuthHelper.buildCredential supplies, and returns null when there is no credential.
 * Otherwise it runs one request, or a chain of paged requests, against the given user. No state is
 * kept between calls, so every call connects again. Callers must check for null and handle the
 * IOException thrown when a request runs.
 */
package gmail;

import android.content.Context;

import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuthHelper;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Label;
import com.google.api.services.gmail.model.ListLabelsResponse;
import com.google.api.services.gmail.model.ListMessagesResponse;
import com.google.api.services.gmail.model.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Declared final with no fields, so it only holds static helpers.
 */
public final class GmailService {
    /**
     * Builds the client over Android's compatible HTTP transport with Gson JSON parsing, named
     * after the app's package. Null here, when buildCredential yields nothing, is passed back by
     * every caller as its own null result.
     */
    private static Gmail createService(Context context, String accountName) {
        Credential credential = GoogleOAuthHelper.buildCredential(context);
        if (credential == null) {
            return null;
        }

        return
            new Gmail.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName(context.getPackageName())
                .build();
    }

    public static List<Label> listLabels
        ( Context context
        , String userId
        ) throws IOException
    {
        Gmail service = createService(context, userId);
        if (service == null) {
            return null;
        }

        // userId names the mailbox, and the response may carry no labels at all.
        ListLabelsResponse response = service.users().labels().list(userId).execute();
        List<Label> labels = response.getLabels();

        // An account with no labels yields an empty list rather than null, so null from this
        // method only means there was no credential.
        if(labels==null) {
            return new ArrayList<Label>();
        }
        // Sorts in place by name with String.compareTo, which is case-sensitive: "Work" sorts
        // before "inbox" because uppercase letters have lower code points.
        Collections.sort(labels, new Comparator<Label>() {
            @Override
            public int compare(Label o1, Label o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        return labels;
    }

    /**
     * Fetches one page of message stubs, at most maxResults long, optionally narrowed by label
     * IDs.
     */
    public static ListMessagesResponse listMessages
        ( Context context
        , String userId
        , final List<String> labelIds
        , String pageToken
        , long maxResults
        ) throws IOException
    {
        Gmail service = createService(context, userId);
        if (service == null) {
            return null;
        }

        ListMessagesResponse response;
        // A null or empty label list sends no label filter, so messages of every label are listed.
        if ( (labelIds != null) && (labelIds.size() > 0) ) {
            // Any non-null token, even an empty one, is sent as the page token, while null starts
            // from the first page.
            if ( (pageToken != null) && (pageToken.length() >= 0) ) {
                response = service.users().messages().list(userId).setLabelIds(labelIds).setMaxResults(maxResults).setPageToken(pageToken).execute();
            } else {
                response = service.users().messages().list(userId).setLabelIds(labelIds).setMaxResults(maxResults).execute();
            }
        } else {
            if ( (pageToken != null) && (pageToken.length() >= 0) ) {
                response = service.users().messages().list(userId).setMaxResults(maxResults).setPageToken(pageToken).execute();
            } else {
                response = service.users().messages().list(userId).setMaxResults(maxResults).execute();
            }
        }
        // The caller reads getNextPageToken from this response and passes it back to get the next
        // page.
        return response;
    }

    public static Message getMessage
        ( Context context
        , String userId
        , String messageId
        ) throws IOException
    {
        Gmail service = createService(context, userId);
        if (service == null) {
            return null;
        }

        // The "full" format asks for the parsed payload, with headers and body parts.
        return service.users().messages().get(userId, messageId).setFormat("full").execute();
    }

    public static Message getMessageWithHeaders
        ( Context context
        , String userId
        , String messageId
        , String format
        , List<String> metadataHeaders
        ) throws IOException
    {
        Gmail service = createService(context, userId);
        if (service == null) {
            return null;
        }

        // format and metadataHeaders pass straight through. With the "metadata" format, the header
        // list limits which headers come back.
        return service.users().messages().get(userId, messageId)
            .setFormat(format).setMetadataHeaders( metadataHeaders ).execute();
    }

    /**
     * Gathers message stubs from every page by following nextPageToken, sending one request per
     * page; an empty mailbox gives an empty list.
     */
    public static List<Message> listAllMessages
        ( Context context
        , String userId
        , List<String> labelIds) throws IOException
    {
        List<Message> messages = new ArrayList<>();

        ListMessagesResponse response;

        Gmail service = createService(context, userId);
        if (service == null) {
            return null;
        }
        // Only null drops the filter here. An empty list is still passed to setLabelIds, unlike in
        // listMessages.
        if ( null == labelIds ) {
            response = service.users().messages().list(userId).execute();
        } else {
            response = service.users().messages().list(userId).setLabelIds(labelIds).execute();
        }
        if (response == null) {
            return messages;
        }
        messages = new ArrayList<>();
        // A page with no messages ends the loop, and so does a page without a next token. For
        // example, pages of 100, 100 and 37 give a list of 237.
        while (response.getMessages() != null) {
            messages.addAll(response.getMessages());
            if (response.getNextPageToken() != null) {
                String pageToken = response.getNextPageToken();
                // Each follow-up request repeats the label filter so later pages stay in the same
                // filtered set.
                if ( labelIds == null ) {
                    response = service.users().messages().list(userId).setPageToken(pageToken).execute();
                } else {
                    response = service.users().messages().list(userId).setLabelIds(labelIds).setPageToken(pageToken).execute();
                }
            } else {
                break;
            }
        }
        return messages;
    }

    /**
     * Reads the messagesTotal count stored on one label, so counting costs a single lookup instead
     * of paging. The Integer is null if the response leaves that field unset.
     */
    public static Integer getMessagesTotal
        ( Context context
        , String userId
        , String labelId
        ) throws IOException
    {
        Gmail service = createService(context, userId);
        if (service == null) {
            return null;
        }

        Label label = service.users().labels().get(userId, labelId).execute();
        return label.getMessagesTotal();
    }
}
