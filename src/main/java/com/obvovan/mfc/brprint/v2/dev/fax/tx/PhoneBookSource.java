/*
 * Turns two sources into lists of FaxTxPhoneBookInfo. One is the phone's contacts, queried row by
 * row and grouped by contact id; the other is a Vcards address book. Both give each entry the
 * display mode and dial prefix set in the constructor. They differ in the pause string they pass:
 * the platform pause constant for contacts, and the caller's symbol for vcards.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.obvovan.mfc.brprint.v2.ui.fax.tx.FaxTxPhoneNumbersActivity;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.phoenix.vcards.Vcard;
import com.obvovan.mfc.phoenix.vcards.Vcards;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the fax number list from the phone's contacts or from the device's address book, one
 * entry per contact with all of its numbers.
 */
public class PhoneBookSource {

    private final FaxTxPhoneNumbersActivity.PhoneBookDispMode mode;
    private final OidFactory.BrDialPrefix dialPrefix;

    public PhoneBookSource(FaxTxPhoneNumbersActivity.PhoneBookDispMode mode, OidFactory.BrDialPrefix dialPrefix) {
        this.mode = mode;
        this.dialPrefix = dialPrefix;
    }

    /**
     * The phone's contacts that have a number, in the order of their display names; a non-empty
     * nameFilter keeps only the names that contain it.
     */
    public ArrayList<FaxTxPhoneBookInfo> fromMobile(Context context, String nameFilter) {
        final String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };
        // With no filter, selection and args stay null and the query returns every phone row.
        String selection = null;
        String[] selectionArgs = null;
        if (nameFilter != null && !nameFilter.isEmpty()) {
            selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?";
            // The filter is bound as a ? argument and wrapped in % so it matches anywhere in the
            // name; for "an" the pattern is %an%.
            selectionArgs = new String[]{"%" + nameFilter + "%"};
        }
        // LinkedHashMap keeps contacts in the order their first row arrived, which follows the
        // query's sort by display name.
        final Map<Long, String> names = new LinkedHashMap<>();
        final Map<Long, ArrayList<String>> numbers = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, selection, selectionArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // When query returns null, the result is an empty list.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    // The provider gives one row per number, so a contact with two numbers comes
                    // twice. Only its first row stores the name (null becomes ""), and every row
                    // adds its number: rows (7, Ann, 111) and (7, Ann, 222) become one entry, 7
                    // with [111, 222].
                    if (!numbers.containsKey(id)) {
                        names.put(id, name == null ? "" : name);
                        numbers.put(id, new ArrayList<String>());
                    }
                    numbers.get(id).add(number);
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        final ArrayList<FaxTxPhoneBookInfo> list = new ArrayList<>();
        for (Map.Entry<Long, ArrayList<String>> entry : numbers.entrySet()) {
            String name = names.get(entry.getKey());
            list.add(new FaxTxPhoneBookInfo(mode, dialPrefix, name, entry.getValue(), name,
                    FaxTxPhoneBookInfo.ANDROID_PAUSE_STRING));
        }
        return list;
    }

    /**
     * The device's address book entries that have a number; pauseSymbol is the device's pause
     * character in those numbers.
     */
    public ArrayList<FaxTxPhoneBookInfo> fromVcards(Vcards vcards, String pauseSymbol) {
        final ArrayList<FaxTxPhoneBookInfo> list = new ArrayList<>();
        // Without a vcard list the result is empty.
        if (vcards.getVcard() == null) {
            return list;
        }
        for (Vcard vcard : vcards.getVcard()) {
            final ArrayList<String> nums = new ArrayList<>();
            if (vcard.getTel() != null) {
                for (Vcard.Tel tel : vcard.getTel()) {
                    String number = tel.getNumber(null);
                    if (number != null && !number.isEmpty()) {
                        nums.add(number);
                    }
                }
            }
            // A vcard left with no non-empty number is skipped, so every entry has at least one
            // number.
            if (nums.isEmpty()) {
                continue;
            }
            list.add(new FaxTxPhoneBookInfo(mode, dialPrefix, vcard.getName(""), nums,
                    vcard.getSortString(""), pauseSymbol));
        }
        return list;
    }
}
