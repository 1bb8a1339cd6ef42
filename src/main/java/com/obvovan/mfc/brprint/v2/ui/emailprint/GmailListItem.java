/*
 * Turns one Gmail API Message into a flat list item. Label ids set the sent/received type and the
 * star flag, and payload headers fill the date, sender, recipients and subject. Unless only
 * headers are wanted, a depth-limited walk of the MIME part tree then picks out the plain-text and
 * HTML bodies. All values are fixed at construction and read through getters. equals and hashCode
 * use the date, address, subject and body fields, not the id, type or star flag.
 */
package com.obvovan.mfc.brprint.v2.ui.emailprint;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Gmailリスト項目
 */
public class GmailListItem {

    /**
     * ログ用タグ
     */
    private static final String TAG = "GmailListItem";

    /**
     * メールID
     */
    private String mMailId = "";

    /**
     * 日時
     */
    private long mDate = 0;

    /**
     * タイプ
     */
    private String mType = GmailUtil.TYPE_RECIEVE;

    /**
     * 送信者
     */
    private String mFrom = "";

    /**
     * 宛先
     */
    private String mTo = "";

    /**
     * Cc
     */
    private String mCc = "";

    /**
     * Bcc
     */
    private String mBcc = "";

    /**
     * 件名
     */
    private String mSubject = "";

    /**
     * テキスト
     */
    private String mText = "";

    /**
     * HTML
     */
    private String mHtml = "";

    /**
     * Set when STARRED is among the message's label ids.
     */
    private boolean mIsShowStar = false;

    /**
     * When isHeaderOnly is true the parts are never read, so getText and getHtml return empty
     * strings.
     */
    public GmailListItem(final Message _message, final boolean isHeaderOnly) {
        // ID
        if (_message.getId() != null ) {
            // A missing id leaves the empty default.
            mMailId = _message.getId();
        }

        final List<String> labels = _message.getLabelIds();
        if (labels != null) {
            for (final String label : labels) {

                // SENT marks the item as transmitted; labels other than SENT and STARRED are
                // ignored, and messages without SENT stay TYPE_RECIEVE.
                if (GmailUtil.SEND_LABEL.equals(label)) {
                    mType = GmailUtil.TYPE_TRANSMIT;
                    continue;
                }
                if (GmailUtil.STARRED_LABEL.equals(label)) {
                    mIsShowStar = true;
                }
            }
        }

        // ヘッダー
        for (final MessagePartHeader header : _message.getPayload().getHeaders()) {

            final String name = header.getName();
            // nullの場合は空文字にする。
            String value = "";
            if (header.getValue() != null) {
                value = header.getValue();
            }

            // Header names are compared case-sensitively with GmailUtil's constants, so a header
            // named "date" would not match "Date".
            if (GmailUtil.DATE.equals(name)) {

                final Date date;
                // ISO parsing is tried first, and the stored value is milliseconds since the
                // epoch, or 0 when both parsers fail.
                date = BrStorageServiceGeneric.parseIsoDate(value);
                if (date != null) {
                    mDate = date.getTime();
                } else {
                    // Fallback parse with the deprecated Date(String) constructor, which throws
                    // IllegalArgumentException on text it cannot read; the date then stays unset.
                    try {
                        mDate = new Date(value).getTime();
                    } catch (final IllegalArgumentException e) {
                        mDate = 0;
                    }
                }
                continue;
            }

            if (GmailUtil.FROM.equals(name)) {
                mFrom = value;
                continue;
            }

            if (GmailUtil.TO.equals(name)) {
                mTo = value;
                continue;
            }

            if (GmailUtil.CC.equals(name)) {
                mCc = value;
                continue;
            }

            if (GmailUtil.BCC.equals(name)) {
                mBcc = value;
                continue;
            }

            if (GmailUtil.SUBJECT.equals(name)) {
                mSubject = value;
                continue;
            }
            // Stops early once all five text fields are non-empty. Only headers matching none of
            // the names above reach this test, since matched ones continue first, and headers
            // after the break, a Date header among them, are not read.
            if ((0 < mFrom.length()) &&
                    (0 < mTo.length()) &&
                    (0 < mCc.length()) &&
                    (0 < mBcc.length()) &&
                    (0 < mSubject.length())) {
                break;
            }
        }

        if (!isHeaderOnly) {
            // メッセージ本文
            List<MessagePart> messageParts;
            // A message without child parts carries its body on the payload itself, so the payload
            // is wrapped as a one-element list and walked the same way.
            messageParts = _message.getPayload().getParts();
            if (messageParts == null) {
                final MessagePart bodyPatrs = _message.getPayload();
                messageParts = new ArrayList<>();
                messageParts.add(bodyPatrs);
            }
            getMailFromParts(messageParts);
        }

    }


    /**
     * 階層的なメッセージパーツをもとに送信データ抽出
     *
     * 暗黙的にもっとも深い再帰の回数を5回までとし、それを超えるような
     * メッセージパーツになっている場合にはエラーとする。
     *
     * @param parts メッセージパーツ
     */
    private void getMailFromParts(final List<MessagePart> parts) {
        final int MaxRecursiveCount = 5;
        getMailFromParts(parts, MaxRecursiveCount);
    }

    /**
     * 階層的なメッセージパーツをもとに送信データを抽出
     * @param parts メッセージパーツ
     * @param recursiveTime 残りの再帰回数
     */
    private void getMailFromParts(final List<MessagePart> parts, final int recursiveTime) {

        final String MULTI_PART = "multipart/";
        final String MULTI_PART_TXT = "text/plain";
        final String MULTI_PART_HTML = "text/html";

        for (final MessagePart part : parts) {
            String mimeType = part.getMimeType();
            if (mimeType == null) {
                mimeType = "";
            }

            // Body data is kept exactly as the API returns it, and nothing here decodes it.
            String body = part.getBody().getData();
            if (body == null) {
                body = "";
            }

            // The limit is checked per part, so an empty list at 0 passes. Trace: the top list
            // runs at 5 and nested multipart lists at 4, 3, 2 and 1; a multipart inside the list
            // at 1 gives a list at 0 whose first part reports through TheApp.failThrowable, and
            // only that inner list stops while the outer loops carry on.
            if (recursiveTime <= 0) {
                TheApp.failThrowable(TAG,
                        new RuntimeException("The messageParts of gmail is wrong, recursion has beyond the safe count."));
                return;
            }

            // Every multipart type is descended into.
            // Later parts overwrite earlier text or html bodies.
            if (mimeType.startsWith(MULTI_PART)) {
                final List<MessagePart> multiParts = part.getParts();
                if (multiParts != null) {
                    getMailFromParts(multiParts, recursiveTime - 1);
                }
            }

            if (MULTI_PART_TXT.equals(mimeType)) {
                mText = body;
                continue;
            }

            if (MULTI_PART_HTML.equals(mimeType)) {
                mHtml = body;
                continue;
            }

            // Only parts that are neither text/plain nor text/html reach this test, such as a
            // multipart after its walk; once both bodies are set, the remaining sibling parts are
            // skipped.
            if ((0 < mText.length()) && (0 < mHtml.length())) {
                break;
            }
        }
    }

    /**
     * equals
     *
     * @param o object
     * @return equal
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return Boolean.FALSE;
        }
        if (!(o instanceof GmailListItem)) {
            return Boolean.FALSE;
        }
        // getDate returns a boxed Long, which unboxes for the == comparison with the primitive
        // mDate. Two items with equal headers and bodies are equal even when their mail ids
        // differ.
        final boolean isEqual = (mDate == ((GmailListItem) o).getDate())
                && mFrom.equals(((GmailListItem) o).getFrom())
                && mTo.equals(((GmailListItem) o).getTo())
                && mCc.equals(((GmailListItem) o).getCc())
                && mBcc.equals(((GmailListItem) o).getBcc())
                && mSubject.equals(((GmailListItem) o).getSubject())
                && mText.equals(((GmailListItem) o).getText())
                && mHtml.equals(((GmailListItem) o).getHtml());
        return isEqual ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * @return hashCode
     */
    @Override
    public int hashCode() {
        // Sums the hashes of the same eight fields that equals compares, so equal items hash
        // alike; the date is hashed through its decimal string, so 0 hashes as "0".
        return String.valueOf(mDate).hashCode() + mFrom.hashCode() + mTo.hashCode()
                + mCc.hashCode() + mBcc.hashCode() + mSubject.hashCode()
                + mText.hashCode() + mHtml.hashCode();
    }

    /**
     * メールIDの取得
     * @return メールID
     */
    public final String getMailId() {
        return mMailId;
    }

    /**
     * 日付の取得
     * @return 日付
     */
    public final Long getDate() {
        // Boxed from the primitive, and 0 when no Date header could be parsed.
        return mDate;
    }

    /**
     * タイプの取得
     * @return タイプ
     */
    public final String getType() {
        // GmailUtil.TYPE_TRANSMIT for messages labelled SENT, otherwise GmailUtil.TYPE_RECIEVE.
        return mType;
    }

    /**
     * 送信者の取得
     * @return 送信者
     */
    public final String getFrom() {
        return mFrom;
    }

    /**
     * 宛先の取得
     * @return 宛先
     */
    public final String getTo() {
        return mTo;
    }

    /**
     * Ccの取得
     * @return Cc
     */
    public final String getCc() {
        return mCc;
    }

    /**
     * Bccの取得
     * @return Bcc
     */
    public final String getBcc() {
        return mBcc;
    }

    /**
     * 件名の取得
     * @return 件名
     */
    public final String getSubject() {
        return mSubject;
    }

    /**
     * テキストの取得
     * @return テキスト
     */
    public final String getText() {
        return mText;
    }

    /**
     * HTMLの取得
     * @return HTML
     */
    public final String getHtml() {
        return mHtml;
    }

    public final boolean getIsShowStar() {
        return mIsShowStar;
    }

}
