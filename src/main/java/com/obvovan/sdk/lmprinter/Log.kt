/*
 * Holds one log record's fields and renders them as a single line, while Level maps numeric ids to
 * severities.
 */
package com.obvovan.sdk.lmprinter

import android.annotation.SuppressLint

class Log (
    /** Time data */
    private val timeStamp: String,

    /** error level */
    private val level: Level,

    /** error content */
    private val errorDescription: String,

    /** error code */
    private val errorCode: Int,

    private val whereCause: String,

    /** identification code */
    private val identificationCode: String

) {

    enum class Level(var iD: Int) {
        Notice(1),

        /** warning */
        Warning(2),

        /** error */
        Error(3);

        companion object {
            @JvmStatic
            fun valueOf(id: Int): Level? {
                // A linear scan over the entries, so an id with no matching level, such as 0 or 4,
                // yields null.
                for (entry in Level.values()) {
                    if (id == entry.iD) {
                        return entry
                    }
                }
                return null
            }
        }
    }

    @SuppressLint("DefaultLocale")
    override fun toString(): String {
        // Fields print as time, cause, level name, code, description, then the identification code
        // in parentheses, for example "t where Error 30203 : msg (id)".
        return String.format(
            "%s %s %s %d : %s (%s)",
            timeStamp,
            whereCause,
            level.name,
            errorCode,
            errorDescription,
            identificationCode
        )
    }

    companion object {

    }
}
