/*
 * Counts, on a background thread, the share records stored for one model and writes the result to
 * the app log; nothing is returned.
 */
package topscreen;

import android.content.Context;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;

/**
 * Logs, off the main thread, whether the current device's information was already shared (see
 * ShareRecordStore).
 */
public class ShareLogTask extends AsyncTaskWithTPE<Void, Void, Void> {
    private static final String TAG = ShareLogTask.class.getSimpleName();

    private final Context context;
    private final String modelName;

    public ShareLogTask(Context context, String modelName) {
        // Only the application context is kept, so a running task holds no activity.
        this.context = context.getApplicationContext();
        this.modelName = modelName;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final int shared = ShareRecordStore.open(context).count(modelName);
        AppLog.info(TAG, "device " + modelName + ": " + (shared > 0 ? "shared (" + shared + ")" : "not shared"));
        return null;
    }
}
