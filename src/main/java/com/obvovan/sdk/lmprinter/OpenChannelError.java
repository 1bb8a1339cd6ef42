package com.obvovan.sdk.lmprinter;

import java.util.Map;

/**
 * Open channels error information
 * チャンネルを開く際のエラー情報
 */
public final class OpenChannelError {
    private ErrorCode code;

    /**
     * Package-private, so only code in this package creates these errors.
     */
    OpenChannelError(ErrorCode code) {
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
     * open channel error code
     * チャンネルを開くのエラーコード
     */
    public enum ErrorCode {
        /** no error / 成功 */
        NoError,
        /** fail in open stream for printer / プリンターに対するストリームを開くに失敗 */
        OpenStreamFailure,
        /** timeout / タイムアウト */
        Timeout
    }
}
