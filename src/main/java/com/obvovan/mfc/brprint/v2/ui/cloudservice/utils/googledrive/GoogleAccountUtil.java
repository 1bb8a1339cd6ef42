package com.obvovan.mfc.brprint.v2.ui.cloudservice.utils.googledrive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvovan.mfc.brprint.v2.ui.cloudservice.common.BrStorageServiceGeneric;

public class GoogleAccountUtil {
    /**
     * Checks if given email of GoogleAccount is linked with device or not.
     *
     * @return <code>true</code> if given email is linked in device, <code>false</code> otherwise.
     */
    public static boolean isGoogleAccountExist(String email, Context context) {
        boolean isExist = false;

        // A null email returns false without querying AccountManager; matching is exact and
        // case-sensitive against every account type on the device, not only Google accounts.
        if (email != null) {
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccounts();
            int cnt = accounts.length;

            for (int index = 0; index < cnt; index++) {
                Account account = accounts[index];
                if (account.name.equals(email)) {
                    isExist = true;
                    break;
                }
            }
            return isExist;
        }

        return false;
    }

    public static void clearGoogleAccountInfo(Context context) {
        SharedPreferences settings = context.getSharedPreferences(GoogleOAuthActivity.PREF_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Clears every key in the Google Drive preferences file, not just the account name.
        editor.clear();
        editor.commit();
    }

    /**
     * When Google Auth login,get the GoogleAccount email
     *
     * @return String accountName (if shared_prefs is null,return "")
     */
    public static String getGoogleAccountName(Context context) {

        // Falls back to an empty string both when the preferences object is null and when no name
        // was stored, so callers cannot tell the two apart.
        String accountName = "";

        SharedPreferences sp = context.getSharedPreferences(GoogleOAuthActivity.PREF_NAME, 0);
        if (sp != null) {
            accountName = sp.getString(BrStorageServiceGeneric.SHARED_PREF_ACCOUNT_NAME, "");
        }
        return accountName;
    }
}
