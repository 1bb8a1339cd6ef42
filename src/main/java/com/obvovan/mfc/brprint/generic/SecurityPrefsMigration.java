/*
 * Performs a one-time migration of stored data. It converts the EvernoteService token, clears
 * DropboxService's stored auth, copies the external "settings" directory into the app's settings
 * directory, and deletes external files and cache. A boolean in the
 * "shared_prefs_deal_with_security" preferences marks completion, so later calls return at once.
 */
package com.obvovan.mfc.brprint.generic;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;

import dropbox.session.DropboxService;
import evernote.EvernoteService;

public class SecurityPrefsMigration {
    public static void migrateIfNeeded(Context context) {
        if (context == null) {
            // A null context falls back to the application context from TheApp.
            context = TheApp.getInstance().getContext();
        }
        SharedPreferences settingPref = context.getSharedPreferences("shared_prefs_deal_with_security", 0);
        if (settingPref == null || settingPref.getBoolean("shared_prefs_key_is_fixed", false)) {
            return;
        }
        // The flag is written only after both steps finish. If either step throws, the migration
        // runs again on the next call.
        migrateLegacyData(context);
        migrateExternalDirs(context);
        settingPref.edit().putBoolean("shared_prefs_key_is_fixed", true).apply();
    }


    private static void migrateExternalDirs(Context context) {
        // Copying comes first because the deletes that follow remove the app's external storage
        // the settings were read from.
        FileOperations.copyDirectory(context.getExternalFilesDir("settings"), TheDir.Settings.getDir());
        FileOperations.delete(context.getExternalFilesDir(""));
        FileOperations.delete(context.getExternalCacheDir());
    }

    private static void migrateLegacyData(Context context) {
        EvernoteService.migrateAccessToken(context);
        DropboxService.clearStoredAuth(context);
    }
}
