/*
 * Builds a work path: the "sdk" subfolder of the context's cache directory.
 */
package com.obvovan.sdk.esprint

import android.content.Context

class ESPrintUtil {
    companion object {
        @JvmStatic
        fun getWorkPath(context: Context): String {
            return context.cacheDir.path + "/sdk"
        }
    }
}
