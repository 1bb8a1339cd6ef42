/*
 * Static helpers over the Gmail API. Each public call builds a new Gmail client from the stored
 * OAuth2 credential and returns null when no credential is available. Otherwise it runs one or
 * more requests and lets IOException from the API propagate. The helpers list messages (every
 * page, or one page chosen by token), fetch one message in a chosen format, list labels sorted by
 * name and read a label's message count. The string constants name header fields, label ids, MIME
 * types and message formats, used as request values and, in GmailListItem, as match keys.
 */
package com.obvovan.mfc.brprint.v2.ui.emailprint;

import android.content.Context;

import com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive.GoogleOAuth2Util;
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
 * Gmail管理ユーティリティ
 */
public final class GmailUtil {

    public static final String ACCOUNT = "Account";

    public static final String MIME_TXT = "text/plain";

    public static final String MIME_HTML = "text/html";

    public static final String MIME_MULTIPART = "multipart/alternative";

    public static final String ID = "Id";

    public static final String TYPE = "Type";

    /**
     * The values GmailListItem stores as its type: received by default, transmitted for messages
     * labelled SENT.
     */
    public static final String TYPE_RECIEVE = "Receive";

    public static final String TYPE_TRANSMIT = "Transmit";

    public static final String FROM = "From";

    public static final String TO = "To";

    public static final String CC = "Cc";

    public static final String BCC = "Bcc";

    public static final String SUBJECT = "Subject";

    public static final String DATE = "Date";

    /**
     * The type Gmail reports for built-in labels, as opposed to user-created ones.
     */
    public static final String SYSTEM_LABEL = "system";

    public static final String SEND_LABEL = "SENT";

    public static final String STARRED_LABEL = "STARRED";

    /**
     * Values for the format parameter of messages.get. minimal gives ids and labels, full adds the
     * parsed payload with headers and bodies, raw gives the whole message as one encoded string,
     * and metadata gives headers without bodies.
     */
    public static final String GET_FORMAT_MINIMAL = "minimal";
    public static final String GET_FORMAT_FULL = "full";
    public static final String GET_FORMAT_RAW = "raw";
    public static final String GET_FORMAT_METADATA = "metadata";


    /**
     * 指定したラベルIDのGmailに属したメール受信リストを取得する。
     *
     * @param context Context
     * @param accountname メールアドレス
     * @param labelIds ラベルID(INBOX, CHAT, DRAFT ...etc)
     * @return メールリスト
     * @throws IOException Google APIのエラー
     */
    public static List<Message> getMessageList(final Context context, final String accountname,
                                               final List<String> labelIds) throws IOException {

        // Returned only when the first response is null; every other path returns allMsg.
        final List<Message> result = new ArrayList<>();

        final Gmail gmail = getGmailService(context, accountname);
        if (gmail == null) {
            return null;
        }

        ListMessagesResponse response;

        if (labelIds == null) {
            // The account name is sent as the userId path value, and a null label list means no
            // label filter.
            response = gmail.users().messages().list(accountname).execute();
        } else {
            response =  gmail.users().messages().list(accountname)
                    .setLabelIds(labelIds).execute();
        }

        if (response == null) {
            return result;
        }

        final List<Message> allMsg = new ArrayList<>();
        // Follows nextPageToken until a page has no token or carries no messages, so a first page
        // with no messages gives an empty list. The label filter is set again on each page request
        // because each list call is built anew; three pages mean three requests and one combined
        // list.
        while (response.getMessages() != null) {
            allMsg.addAll(response.getMessages());
            if (response.getNextPageToken() != null) {
                if (labelIds == null) {
                    response = gmail.users().messages().list(accountname)
                            .setPageToken(response.getNextPageToken()).execute();
                } else {
                    response = gmail.users().messages().list(accountname)
                            .setLabelIds(labelIds)
                            .setPageToken(response.getNextPageToken()).execute();
                }
            } else {
                break;
            }
        }

        return allMsg;
    }

    /**
     * Fetches a single page of at most maxResult messages. Pass a null token for the first page,
     * then the previous response's getNextPageToken() for the next one; a null or empty label list
     * means no label filter.
     */
    public static ListMessagesResponse getListMessagesResponse(final Context context,
            final String accountname,
            final List<String> labelIds,
            final String nextToken,
            final long maxResult) throws IOException {

        final Gmail gmail = getGmailService(context, accountname);
        if (gmail == null) {
            return null;
        }

        if (labelIds == null || labelIds.size() <= 0) {
            if (nextToken == null || 0 > nextToken.length() ) {
                return gmail.users().messages().list(accountname)
                        .setMaxResults(maxResult).execute();
            }
            return gmail.users().messages().list(accountname)
                    .setMaxResults(maxResult)
                    .setPageToken(nextToken).execute();
        }

        if (nextToken == null || 0 > nextToken.length() ) {
            return gmail.users().messages().list(accountname)
                    .setLabelIds(labelIds)
                    .setMaxResults(maxResult)
                    .execute();
        }
        return gmail.users().messages().list(accountname)
                .setLabelIds(labelIds)
                .setMaxResults(maxResult)
                .setPageToken(nextToken).execute();
    }

    /**
     * 指定したメッセージIDのメッセージを取得する。
     *
     * @param context Context
     * @param accountName メールアドレス
     * @param messageId メッセージID
     * @return メールメッセージ
     * @throws IOException Google APIのエラー
     */
    public static Message getMessage(final Context context, final String accountName, final String messageId)
            throws IOException {

        final Gmail gmail = getGmailService(context, accountName);
        if (gmail == null) {
            return null;
        }
        // Full format includes the payload with headers and part bodies, which GmailListItem needs
        // to fill its text and HTML.
        return gmail.users().messages().get(accountName, messageId).setFormat(GET_FORMAT_FULL).execute();
    }

    /**
     * 指定したメッセージIDのメッセージを取得する。
     *
     * @param context       Context
     * @param accountName   アカウント名
     * @param messageId     メッセージID
     * @param format        メッセージの形式
     * @param headers       取得するヘッダーの名前
     * @return オブジェクト
     * @throws IOException Google APIのエラー
     */
    public static Message getMessage(final Context context,
                                     final String accountName,
                                     final String messageId,
                                     final String format,
                                     final List<String> headers)
            throws IOException {

        final Gmail gmail = getGmailService(context, accountName);
        if (gmail == null) {
            return null;
        }
        // headers picks which headers come back; for example, GET_FORMAT_METADATA with FROM,
        // SUBJECT and DATE gives just those headers and no bodies, enough for a header-only
        // GmailListItem.
        return gmail.users().messages().get(accountName, messageId)
                    .setFormat(format)
                    .setMetadataHeaders(headers).execute();
    }

    /**
     * 取得可能なラベル一覧を取得する。
     *
     * @param context Context
     * @param accountName アカウント名
     * @return ラベル一覧
     * @throws IOException Google APIのエラー
     */
    public static List<Label> getLabels(final Context context, final String accountName)
            throws IOException {

        final Gmail gmail = getGmailService(context, accountName);

        if (gmail == null) {
            return null;
        }

        final ListLabelsResponse response;
        response = gmail.users().labels().list(accountName).execute();

        final List<Label> labels = response.getLabels();
        // No labels gives an empty list rather than null, so null from this method only means that
        // no credential was found.
        if (labels == null) {
            return new ArrayList<>();
        }

        // Sorts in place with String.compareTo, which is case-sensitive, so "SENT" comes before
        // "family" because uppercase letters order before lowercase ones.
        Collections.sort(labels, new Comparator<Label>() {
            @Override
            public int compare(final Label lhs, final Label rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        return labels;
    }

    /**
     * 指定ラベルのメッセージ件数を取得する。
     *
     * @param context Context
     * @param accountName アカウント名
     * @param labelId ラベルID
     * @return ラベルが持つメッセージ件数
     * @throws IOException Google APIのエラー
     */
    public static Integer getMessagesTotal(final Context context, final String accountName, final String labelId)
            throws IOException {

        final Gmail gmail = getGmailService(context, accountName);

        if (gmail == null) {
            return null;
        }

        final Label gmailLabel = gmail.users().labels().get(accountName, labelId).execute();
        // The count comes from a labels.get call, and the boxed Integer is null when the response
        // lacks that field.
        return gmailLabel.getMessagesTotal();
    }

    /**
     * Gmailアクセス用interfaceを取得する。
     *
     * @param context Context
     * @param accountName アカウント名
     * @return Gmail
     */
    private static Gmail getGmailService(final Context context, final String accountName) {

        // Without a stored credential no client is built, and every public method above turns that
        // into a null result.
        final Credential credential = GoogleOAuth2Util.getCendential(context);
        if (credential == null) {
            return null;
        }

        // A new client is built per call, with the app's package name sent as the application
        // name.
        return new Gmail.Builder(AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName(context.getPackageName()).build();
    }

    /**
     * コンストラクタ
     */
    private GmailUtil() {
    }
}
