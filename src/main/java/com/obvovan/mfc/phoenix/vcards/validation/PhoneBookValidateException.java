/*
 * Carries a phone book validation failure. It records the offending value, which part of the data
 * failed (Field) and what kind of failure it was (Detail), alongside the usual message and cause.
 * Each constructor delegates to the five-argument one, so the three extra values are set exactly
 * once and never change after construction.
 */
package com.obvovan.mfc.phoenix.vcards.validation;

public class PhoneBookValidateException extends Exception {

    /**
     * Names the part of the phone book data that failed validation; UNKNOWN is what the
     * no-argument constructor records.
     */
    public enum Field {
        /**
         * 不明
         */
        UNKNOWN,

        /**
         * VcardList
         */
        VcardList,

        /**
         * 名前
         */
        Name,

        /**
         * ソート文字列
         */
        SortString,

        /**
         * 電話番号
         */
        Tel,

        /**
         * メールアドレス
         */
        Email,

        /**
         * ID
         */
        Id,

        /**
         * インデックス
         */
        Index,

        /**
         * 装置
         */
        Model,

        /**
         * 電話帳の種類
         */
        PhoneBookType,

        /**
         * グループのリンク
         */
        GroupLinkAddress,

        /**
         * グループメンバー
         */
        GroupMembers
    }

    /**
     * Classifies the failure for the field named by Field, such as bad data, a value out of range,
     * or a conflict between values.
     */
    public enum Detail {
        /**
         * 不明
         */
        UNKNOWN,

        /**
         * 不正なデータ
         */
        WrongData,

        /**
         * 無視されたデータ
         */
        IgnoredData,

        /**
         * 存在しない項目
         */
        ContentsNeed,

        /**
         * 範囲外
         */
        OutOfRange,

        /**
         * (制限値に対して)多すぎる
         */
        TooMuch,

        /**
         * 整合性ない
         */
        Conflict,

        /**
         * サポートされない
         */
        NoSupport
    }


    /**
     * The value that failed validation, as given by the thrower; it may be null, and the
     * no-argument constructor leaves it null.
     */
    private final Object object;
    private final Field field;
    private final Detail detail;

    /**
     * Leaves both categories as UNKNOWN, with no object, message or cause.
     */
    public PhoneBookValidateException() {
        this(null, Field.UNKNOWN, Detail.UNKNOWN, null, null);
    }

    public Detail getDetail() {
        return detail;
    }

    public Field getField() {
        return field;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Every other constructor ends here, so this is the single place where the three extra fields
     * are assigned.
     */
    public PhoneBookValidateException(
            Object object,
            Field field,
            Detail detail,
            String message,
            Throwable cause) {

        super(message, cause);

        this.object = object;
        this.field = field;
        this.detail = detail;
    }

    /**
     * Same as the full constructor with a null cause.
     */
    public PhoneBookValidateException(
            Object object,
            Field field,
            Detail detail,
            String message) {

        this(object, field, detail, message, null);
    }

    /**
     * Same as the full constructor with no message and no cause.
     */
    public PhoneBookValidateException(
            Object object,
            Field field,
            Detail detail) {

        this(object, field, detail, null, null);
    }
}
