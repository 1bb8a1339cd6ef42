package startup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records each start of the app in the shared preferences "app_startup": the time of the latest
 * start and the number of starts so far.
 */
public final class AppStartupTracker {

    private AppStartupTracker() {
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_startup", Context.MODE_PRIVATE);
        // apply updates memory at once and writes to disk later, so the next start reads this
        // count.
        prefs.edit()
                .putLong("last_start", System.currentTimeMillis())
                .putInt("start_count", prefs.getInt("start_count", 0) + 1)
                .apply();
    }
}
