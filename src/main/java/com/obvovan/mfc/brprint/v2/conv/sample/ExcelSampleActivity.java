/*
 * Converts a fixed spreadsheet from the external storage root in two stages and shows each stage
 * in the same list view. The first ExcelConvertTask uses OfficeCloudConverter, and its observer
 * fills an ExcelSheetAdapter from the returned setting list. Clicking a row cancels the current
 * task and passes the row position to selectEnableSheet. It then stores the setting list in the
 * reused job ticket and starts a new task with OfficePageCloudConverter. The activity's task field
 * marks the current run: observer updates from any other task are dropped, and onPreExecute clears
 * the adapter so each run builds its own.
 */
package com.obvovan.mfc.brprint.v2.conv.sample;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.v2.conv.CloudClientException;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertApi;
import com.obvovan.mfc.brprint.v2.conv.CloudHttpClient;
import com.obvovan.mfc.brprint.v2.conv.ConvertTask;
import com.obvovan.mfc.brprint.v2.conv.ConversionJob;
import com.obvovan.mfc.brprint.v2.conv.PrinterSettingsInfo;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSetting;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSettingList;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeCapability;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeCloudConverter;
import com.obvovan.mfc.brprint.v2.conv.office.OfficePageCloudConverter;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeJobTicket;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.util.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.HttpException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

import static validation.Checks.requireNonNull;

public class ExcelSampleActivity extends AppCompatActivity {

    private static final String TAG = ExcelSampleActivity.class.getSimpleName();

    /**
     * The current conversion. Each restarting click replaces it, and the observer compares against
     * it to tell the current run from replaced ones.
     */
    private AsyncTaskWithTPE<?, ?, ?> task = null;

    private final Context context = this;

    private ListView listView;

    /**
     * From API level 36 back navigation reaches cancelAndExit through a priority-0
     * OnBackInvokedCallback; below that, through the onBackPressed override.
     */
    private void registerBackCallback() {
        final int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= 36) {
            OnBackInvokedCallback callback = () -> cancelAndExit();
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, callback);
        }
    }

    private void cancelAndExit() {
        // Cancelling with true also allows the worker thread to be interrupted; a null task is
        // skipped.
        ExcelConvertTask task = (ExcelConvertTask) this.task;
        if (task != null) {
            task.cancel(true);
        }
        final int SDK_INT = Build.VERSION.SDK_INT;
        // At API level 36 and above this method is the registered callback, so it calls the
        // superclass back handling itself.
        if (SDK_INT >= 36) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        cancelAndExit();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerBackCallback();

        setContentView(R.layout.list_view);

        listView = (ListView) findViewById(R.id.list_view);

        // Without this listener no row click could start the page stage.
        if (listView != null) {
            listView.setOnItemClickListener(itemClickListener);
        }

        File dstDir = requireNonNull(getExternalCacheDir());

        File file = new File(Environment.getExternalStorageDirectory().getPath(), "CJTthink.xlsx");

        String mimeType = MimeTypes.EXTENSION_TO_MIME.get(MimeTypes.getMimeTypeFromName(file.getName()));
        Uri uri = Uri.fromFile(file);

        // This single ticket is carried into every later run, because the click listener takes it
        // back from the task with getTicket.
        OfficeJobTicket jobTicket = new OfficeJobTicket();
        CloudConvertApi<OfficeCapability> api = new OfficeCloudConverter(context, new CloudHttpClient(new DefaultHttpClient()));

        // The first conversion uses OfficeCloudConverter, which makes the observer build a
        // per-sheet list. A later click restarts with OfficePageCloudConverter and a page list.
        task = new ExcelConvertTask(dstDir, requireNonNull(uri), requireNonNull(mimeType), jobTicket, api).execute();
    }

    /**
     * Shared by both stages. It is null until the current run's first accepted notification, and
     * onPreExecute resets it to null.
     */
    private BaseAdapter adapter = null;

    /**
     * Fetched while the activity is constructed and passed to every task, including restarts,
     * through setFragmentManager2.
     */
    private final FragmentManager supportFragmentManager = requireNonNull(getSupportFragmentManager());

    /**
     * A restart happens only when the current task is an ExcelConvertTask whose collector holds a
     * last result with a non-null setting list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AsyncTaskWithTPE<?, ?, ?> task = ExcelSampleActivity.this.task;
            if (task != null) {
                if (task instanceof ExcelConvertTask) {
                    // The old task is cancelled before the checks below. A click that finds no
                    // result or no settings therefore stops the conversion without starting
                    // another.
                    task.cancel(true);
                    ExcelConvertTask convertTask = (ExcelConvertTask) task;
                    File dstDir = requireNonNull(context.getExternalCacheDir());
                    PrinterSettingsInfo printerSettingsInfo = convertTask.getCollector().getLastResult();
                    if (printerSettingsInfo != null) {
                        ExcelPrinterSettingList settings = printerSettingsInfo.getSettings();
                        if (settings != null) {
                            // The clicked row position goes to selectEnableSheet with true. That
                            // same setting list object is then stored in the ticket taken from the
                            // old task.
                            settings.selectEnableSheet(position, true);
                            OfficeJobTicket jobTicket = (OfficeJobTicket) convertTask.getTicket();
                            jobTicket.setExcelPrinterSettingList(settings);
                            // The new task keeps the old URI, MIME type and ticket but uses an
                            // OfficePageCloudConverter with a fresh HTTP client. Assigning it to
                            // task makes it the run the observer accepts.
                            ExcelConvertTask ct = new ExcelConvertTask(dstDir, convertTask.getUri(), convertTask.getMimeType(), jobTicket, new OfficePageCloudConverter(context, new CloudHttpClient(new DefaultHttpClient())));
                            ExcelSampleActivity.this.task = ct.execute();
                        }
                    }
                }
            }
        }
    };

    /**
     * A ConvertTask tied to this activity. It feeds the shared adapter from its collector, reports
     * the outcome in alert dialogs, and clears the list before it runs.
     */
    private class ExcelConvertTask extends ConvertTask {

        /**
         * Each task, restarts included, gets its own ConversionJob with an empty URI list, writing
         * into the same cache directory with the same name pattern.
         */
        public ExcelConvertTask(File file, Uri uri, String mimeType, OfficeJobTicket jobTicket, CloudConvertApi<OfficeCapability> api) {
            super(context
                    , new ProgressDialogFragment.ProgressDialogBuilder(context) {
                        @Override
                        public void configure() {
                            setTitle("Create Index");
                            setMessage("converting...");
                            setHorizontalStyleDisabled(true);
                        }
                    }.build()
                    , uri, mimeType, jobTicket
                    , new ConversionJob(context, new ArrayList<Uri>(), file, "download.%03d.jpg.cache")
                    , api);
            setFragmentManager2(supportFragmentManager);

            // The observer field is initialized right after the super constructor returns, so it
            // is non-null when registered here.
            getCollector().addObserver(observer);
        }

        private final Observer observer = new Observer() {
            @Override
            public void update(Observable o, final Object arg) {
                ConversionJob collector = getCollector();
                PrinterSettingsInfo lastResult = collector.getLastResult();
                if (lastResult == null) {
                    return;
                }
                ExcelPrinterSettingList settingList = lastResult.getSettings();
                if (settingList == null) {
                    return;
                }
                final ExcelConvertTask self = ExcelConvertTask.this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ignoring any task but the current one keeps a replaced sheet run from
                        // installing its adapter after the page run has cleared the list.
                        if (ExcelSampleActivity.this.task != self) {
                            return;
                        }
                        final BaseAdapter a = adapter;
                        // The adapter kind follows this task's API. An OfficeCloudConverter gives
                        // one row per entry of the enabled sublist; any other API gives page rows
                        // counted by the result's getId() value.
                        if (a == null) {
                            if (getApi() instanceof OfficeCloudConverter) {
                                adapter = new ExcelSheetAdapter(collector.getUris(), settingList);
                            } else {
                                adapter = new ExcelPageAdapter(collector.getUris(), lastResult.getId());
                            }
                            final BaseAdapter finalA = adapter;
                            final ListView b = listView;
                            if (b != null) {
                                b.setAdapter(finalA);
                            }
                            return;
                        }
                        // Later notifications from the same run only refresh the adapter built by
                        // the first one.
                        a.notifyDataSetChanged();
                    }
                });
            }
        };

        /**
         * Client errors show their numeric code; a code of 3 gives ERROR code=3.
         */
        private AlertDialogFragment.AlertDialogBuilder showClientError(AlertDialogFragment.AlertDialogBuilder b, CloudClientException e) {
            int errorCode = e.getErrorCode();
            b.setTitle(e.getClass().getSimpleName());
            b.setMessage("ERROR code=" + errorCode);
            return b;
        }

        /**
         * The title is the simple class name and the message is the throwable's toString.
         */
        private AlertDialogFragment.AlertDialogBuilder showGenericError(AlertDialogFragment.AlertDialogBuilder b, Throwable t) {
            b.setTitle(t.getClass().getSimpleName());
            b.setMessage("" + t.toString());
            return b;
        }

        @Override
        protected void onProgress(List<Uri> pages) {
            super.onProgress(pages);
        }

        @Override
        protected void onConvertFinished(List<Uri> pages) {
            super.onConvertFinished(pages);
            Throwable e = getError();
            if (e == null) {
                // A run with no error but no pages is reported as ERROR3. Otherwise the count
                // appears, so 12 pages give all 12 images.
                if (pages == null || pages.isEmpty()) {
                    new AlertDialogFragment.AlertDialogBuilder(context)
                            .setTitle("ERROR3")
                            .setMessage("no image")
                            .build().show(fragmentManager, tag);
                } else {
                    int size = pages.size();
                    new AlertDialogFragment.AlertDialogBuilder(context)
                            .setTitle("COMPLETED")
                            .setMessage(String.format("all %d images", size))
                            .build().show(fragmentManager, tag);
                }
                return;
            }
            // The rethrow sorts the stored throwable into the catch clauses. Only
            // CloudClientException shows its code, and the closing Throwable clause catches
            // anything left.
            try {
                throw e;
            } catch (CloudClientException ex) {
                showClientError(new AlertDialogFragment.AlertDialogBuilder(context), ex).build().show(fragmentManager, tag);
            } catch (IOException ex) {
                showGenericError(new AlertDialogFragment.AlertDialogBuilder(context), ex).build().show(fragmentManager, tag);
            } catch (org.apache.http.HttpException ex) {
                showGenericError(new AlertDialogFragment.AlertDialogBuilder(context), ex).build().show(fragmentManager, tag);
            } catch (JSONException ex) {
                showGenericError(new AlertDialogFragment.AlertDialogBuilder(context), ex).build().show(fragmentManager, tag);
            } catch (Exception ex) {
                showGenericError(new AlertDialogFragment.AlertDialogBuilder(context), ex).build().show(fragmentManager, tag);
            } catch (Throwable ex) {
                showGenericError(new AlertDialogFragment.AlertDialogBuilder(context), ex).build().show(fragmentManager, tag);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing both the field and the list view makes the next accepted notification take
            // the observer's creation branch instead of refreshing the previous run's adapter.
            adapter = null;
            final ListView b = listView;
            if (b != null) {
                b.setAdapter(null);
            }
        }
    }

    /**
     * Page rows for the restarted run. The row count is the getId() value given at creation, while
     * images come from the URI list as far as it reaches.
     */
    private class ExcelPageAdapter extends BaseAdapter {
        private final List<Uri> pages;
        private final int pageCount;

        public ExcelPageAdapter(List<Uri> pages, int pageCount) {
            this.pages = pages;
            this.pageCount = pageCount;
        }

        @Override
        public Uri getItem(int position) {
            // Rows without a URI yet return null, and getView then clears the image.
            if (position < pages.size()) {
                return requireNonNull(pages.get(position));
            }
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A new icon_cell is inflated only when the list view offers no recycled row.
            if (convertView == null) {
                view = requireNonNull(View.inflate(context, R.layout.icon_cell, null));
            } else {
                view = convertView;
            }
            ImageView i = view.findViewById(R.id.cell_icon);
            TextView t = view.findViewById(R.id.cell_caption);
            try {
                Uri uri = getItem(position);
                if (uri != null) {
                    i.setImageBitmap(BitmapUtils.loadScaledBitmap(context, uri, 200, 200));
                } else {
                    i.setImageBitmap(null);
                }
            } catch (IOException e) {
            }
            // Captions count from zero, so the first row reads page 0.
            t.setText("page " + position);
            return view;
        }
    }

    /**
     * One row per entry of the setting list's sublist(true), which is computed once when the
     * adapter is built.
     */
    private class ExcelSheetAdapter extends BaseAdapter {
        private final ExcelPrinterSettingList settingList;
        private final ExcelPrinterSettingList enabledSettings;
        private final List<Uri> pages;

        public ExcelSheetAdapter(List<Uri> pages, ExcelPrinterSettingList settingList) {
            this.settingList = settingList;
            this.enabledSettings = settingList.sublist(true);
            this.pages = pages;
        }

        @Override
        public ExcelPrinterSetting getItem(int position) {
            // Positions index the sublist, so row 0 is the sublist's first entry.
            return requireNonNull(enabledSettings.get(position));
        }

        @Override
        public int getCount() {
            return enabledSettings.size();
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = requireNonNull(View.inflate(context, R.layout.icon_cell, null));
            } else {
                view = convertView;
            }
            ImageView i = view.findViewById(R.id.cell_icon);
            TextView t = view.findViewById(R.id.cell_caption);

            // Row n shows the n-th URI when one exists. With three rows and one URI, only row 0
            // gets a thumbnail.
            if (position < pages.size()) {
                try {
                    Uri uri = pages.get(position);
                    i.setImageBitmap(BitmapUtils.loadScaledBitmap(context, uri, 200, 200));
                } catch (IOException e) {
                }
            }

            // The caption is the sheet name of the sublist entry at this row.
            t.setText(getItem(position).getSheetName());

            return view;
        }
    }

}
