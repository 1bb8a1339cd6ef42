package com.obvovan.sdk.esprint

import android.content.Context

/**
 * For printer driver installers, download to locations defined as follows.
 * - Android: data/cache/sdk
 */
class SdkCacheLocator {
    companion object {
        /**
         * Get SDK cache directory path
         *
         * @param context
         * Context whose cache directory holds the SDK folder
         */
        @JvmStatic
        fun getSdkPath(context: Context): String {
            // The path is built by plain concatenation, so the returned string never ends with a
            // separator and the folder is not created here.
            return context.cacheDir.path + "/sdk"
        }
    }
}
