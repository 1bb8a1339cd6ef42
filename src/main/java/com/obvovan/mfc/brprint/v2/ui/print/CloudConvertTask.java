/*
 * Runs an office-file conversion through a cloud converter and keeps a thumbnail list in step with
 * each downloaded page. The constructor checks the required Params and builds a ConversionJob that
 * writes into outDir and fills outUriList. It also builds an OfficeCloudConverter over a
 * CloudHttpClient, then subscribes an observer to the collector. Every notification from that
 * ConversionJob is applied on the UI thread: the first one with settings seeds the thumbs list,
 * and each Uri fills the next empty slot before the adapter is refreshed. When the task ends it
 * shows an error dialog or an empty-result dialog.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.BaseAdapter;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.CloudHttpClient;
import com.obvovan.mfc.brprint.v2.conv.ConversionJob;
import com.obvovan.mfc.brprint.v2.conv.ConvertTask;
import com.obvovan.mfc.brprint.v2.conv.PrinterSettingsInfo;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSetting;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSettingList;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeCloudConverter;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;

import validation.Checks;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Task that converts an office file with the cloud converter.
 */
class CloudConvertTask extends ConvertTask {

    private final static String TAG = "" + CloudConvertTask.class.getSimpleName();

    /**
     * Mutable holder with chained setters; all fields except dlFileNameFormat start null and must
     * be set before the task is built, or the constructor's checks fail.
     */
    @Getter
    @Setter
    @EqualsAndHashCode
    @Accessors(chain = true)
    static class Params {
        File outDir;

        private List<Uri> outUriList;

        private Uri srcUri;

        private String srcMime;

        private CloudConvertJobTicket jobTicket;

        /**
         * Lombok adds a null check to the generated setter; when formatted with an integer, %03d
         * pads to three digits, so 7 gives "index.007.jpg.cache".
         */
        @NonNull
        private String dlFileNameFormat = "index.%03d.jpg.cache";
    }

    /**
     * Pairs one printer setting with the Uri of its downloaded page; a null thumbUri marks a slot
     * that addUriToThumb may still fill.
     */
    @Getter
    @Accessors(chain = true)
    static class ThumbItem {
        private final ExcelPrinterSetting setting;
        @Setter
        private Uri thumbUri = null;

        public ThumbItem(ExcelPrinterSetting setting) {
            this.setting = setting;
        }
    }

    /**
     * Shared with the adapter and mutated only inside the UI-thread runnable; while null, every
     * update is ignored, so it should be set before the conversion reports results.
     */
    @Setter
    @Accessors(chain = true)
    private List<ThumbItem> thumbs;

    @Setter
    @Accessors(chain = true)
    private BaseAdapter adapter;

    /**
     * The fragment must be attached, since a null activity fails the check before any conversion
     * objects are built.
     */
    CloudConvertTask(Fragment fragment, Params params) {
        this(Checks.checkNotNull(fragment.getActivity(), "FragmentActivity"), params);
    }

    private CloudConvertTask(FragmentActivity activity, Params params) {
        this(activity, params, new CloudHttpClient(new DefaultHttpClient()));
    }

    /**
     * Field initializers such as outputObserver run right after super returns, so the observer
     * exists when the body subscribes it.
     */
    private CloudConvertTask(FragmentActivity activity, Params params, CloudHttpClient httpClient) {
        super(activity,
                Checks.checkNotNull(params.getSrcUri(), "params.srcUri"),
                Checks.checkNotNull(params.getSrcMime(), "params.srcMime"),
                Checks.checkNotNull(params.getJobTicket(), "params.jobTicket"),
                new ConversionJob(activity,
                        Checks.checkNotNull(params.getOutUriList(), "params.outUriList"),
                        Checks.checkNotNull(params.getOutDir(), "params.outDir"),
                        Checks.checkNotNull(params.getDlFileNameFormat(), "params.dlFileNameFormat")),
                new OfficeCloudConverter(activity.getBaseContext(), httpClient)
        );
        // context and activity are the same object; activity is needed for runOnUiThread and its
        // fragment manager for the result dialogs.
        context = activity;
        this.activity = activity;
        fragmentManager = Checks.checkNotNull(activity.getSupportFragmentManager(), "FragmentManager");
        this.params = params;

        // add observer to update thumbnails
        getCollector().addObserver(outputObserver);
    }

    private final Observer outputObserver = new Observer() {

        // Fills the first item without a Uri, so pages land in notification order; with three
        // items, the second Uri goes to the second item, and a fourth is logged and dropped.
        private void addUriToThumb(List<ThumbItem> thumbs, Uri uri) {
            for (ThumbItem item : thumbs) {
                if (item.getThumbUri() == null) {
                    item.setThumbUri(uri);
                    return;
                }
            }
            AppLog.warn(TAG, "setToAddIndexUri index thumb overflow " + uri);
        }

        private void addSettingThumbs(List<ThumbItem> list, ExcelPrinterSettingList settingList) {
            for (ExcelPrinterSetting setting : settingList) {
                list.add(new ThumbItem(Checks.requireNonNull(setting)));
            }
        }

        // The Observable is cast to ConversionJob, so notifications from any other observable type
        // would fail here.
        @Override
        public void update(Observable o, final Object arg) {
            AppLog.debug(TAG, "cloudFileOutputObserver#update");
            PrinterSettingsInfo res =
                    ((ConversionJob) Checks.checkNotNull(o, "Observable"))
                            .getLastResult();
            if (res == null) return;
            final ExcelPrinterSettingList settingList = res.getSettings();
            if (settingList == null) return;

            // Reads the list once, so the runnable works on the list that was set when this
            // notification arrived.
            final List<ThumbItem> thumbs = CloudConvertTask.this.thumbs;
            if (thumbs == null) return;

            // change the list and notify the adapter on the UI thread
            CloudConvertTask.this.activity
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean changed = false;
                            // add settings
                            if (thumbs.isEmpty()) {
                                addSettingThumbs(thumbs, settingList.sublist(true));
                                changed = true;
                            }
                            // add index uri to setting thumbs
                            if (arg != null && arg instanceof Uri) {
                                addUriToThumb(thumbs, (Uri) arg);
                                changed = true;
                            }
                            final BaseAdapter adapter = CloudConvertTask.this.adapter;
                            // The adapter is told only when something changed and an adapter has
                            // been set.
                            if (!changed || adapter == null) return;
                            adapter.notifyDataSetChanged();
                        }
                    });

        }
    };

    private final Context context;

    private final FragmentActivity activity;

    private final FragmentManager fragmentManager;

    private final Params params;


    /**
     * Shows an error dialog when the conversion failed or produced no output.
     *
     * @param result converted output; no dialog is shown if it is not empty.
     */
    @Override
    protected void onPostExecute(List<Uri> result) {
        AppLog.debug(TAG,"onPostExecute");
        super.onPostExecute(result);
        Throwable error = getError();
        // The error is checked first, so a failed task shows the error dialog even if some output
        // was produced.
        if (error != null) {
            DialogFactory.newErrorDialog(context, error)
                    .show(fragmentManager, getDialogTag());
            return;
        }
        if (result == null || result.isEmpty()) {
            DialogFactory.newEmptyResultDialog(context)
                    .show(fragmentManager, getDialogTag());
            return;
        }
    }

    @Override
    protected void onCancelled(List<Uri> uriList) {
        AppLog.debug(TAG,"onCancelled");
        super.onCancelled(uriList);
    }
}
