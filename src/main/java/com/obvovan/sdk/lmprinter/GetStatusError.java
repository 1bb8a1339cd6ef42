package com.obvovan.sdk.lmprinter;

import java.util.Map;

/**
 * get status error
 * エラー情報
 */
public final class GetStatusError {
    /**
     * Set only by the package-private constructor, so callers outside the package cannot build or
     * change an error.
     */
    private ErrorCode code;

    GetStatusError(ErrorCode code) {
        this.code = code;
    }

    /**
     * get error code
     * エラーコードの取得
     *
     * @return code {@link ErrorCode error code} / エラーコード {@link ErrorCode error code}
     */
    public ErrorCode getCode() {
        return code;
    }

    /**
     * Always returns null; callers must handle a missing suggestion.
     */
    public String getErrorRecoverySuggestion() {
        return null;
    }

    /**
     * Always returns null, not an empty map.
     */
    public Map<Object, Object> getErrorUserInfo() {
        return null;
    }

    /**
     * get status error code
     * エラーコード
     */
    public enum ErrorCode {
        /** no error / 成功 */
        NoError,
        /** printer not found / プリンターが見つからない */
        PrinterNotFound,
        /** timeout / タイムアウト */
        Timeout
    }
}
