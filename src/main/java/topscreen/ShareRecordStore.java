package topscreen;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the devices (model name and serial number) whose information the user was already
 * asked to share, so that the support page opens only once per device. open returns the one
 * store; close releases it.
 */
public final class ShareRecordStore {
    private static final String PREFS_NAME = "shared_prefs_share_record";
    private static final String KEY_RECORDS = "records";

    private static ShareRecordStore instance;

    private final SharedPreferences prefs;

    private ShareRecordStore(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context builds the store; contexts passed in later calls are ignored.
     */
    public static synchronized ShareRecordStore open(Context context) {
        if (instance == null) {
            instance = new ShareRecordStore(context);
        }
        return instance;
    }

    public static synchronized void close() {
        // Only drops the shared reference. The next open builds a new store, and stores already
        // handed out keep working.
        instance = null;
    }

    private static String key(String modelName, String serialNo) {
        // Model "M" with serial "S" gives "M\nS".
        return modelName + "\n" + serialNo;
    }

    public synchronized boolean contains(String modelName, String serialNo) {
        return prefs.getStringSet(KEY_RECORDS, new HashSet<String>()).contains(key(modelName, serialNo));
    }

    public synchronized void add(String modelName, String serialNo) {
        // Copied, because the set returned by getStringSet must not be modified.
        final Set<String> records = new HashSet<>(prefs.getStringSet(KEY_RECORDS, new HashSet<String>()));
        // Writes only when the key is new.
        if (records.add(key(modelName, serialNo))) {
            prefs.edit().putStringSet(KEY_RECORDS, records).apply();
        }
    }

    /** How many devices of this model have a record. */
    public synchronized int count(String modelName) {
        int n = 0;
        for (String record : prefs.getStringSet(KEY_RECORDS, new HashSet<String>())) {
            // The newline keeps model "A" from counting records of model "AB".
            if (record.startsWith(modelName + "\n")) {
                n++;
            }
        }
        return n;
    }
}
