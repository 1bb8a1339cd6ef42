/*
 * Runs a cloud conversion of a fixed document from the external storage root and lists the
 * resulting page images. onCreate chooses a PDF ticket and CloudPdfClient when the looked-up MIME
 * type is application/pdf, and otherwise an Office ticket and OfficePageCloudConverter. It then
 * starts a CloudConvertTask. The task's observer watches its ConversionJob collector: on the first
 * non-null result it installs a CloudPageAdapter, and later results only refresh that adapter.
 * When the run ends, an alert dialog reports the image count or the error, and back navigation
 * cancels the running task.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.v2.conv.CloudClientException;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertApi;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.CloudHttpClient;
import com.obvovan.mfc.brprint.v2.conv.ConvertCapability;
import com.obvovan.mfc.brprint.v2.conv.ConvertTask;
import com.obvovan.mfc.brprint.v2.conv.ConversionJob;
import com.obvovan.mfc.brprint.v2.conv.PrinterSettingsInfo;
import com.obvovan.mfc.brprint.v2.conv.office.OfficePageCloudConverter;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeJobTicket;
import com.obvovan.mfc.brprint.v2.conv.pdf.CloudPdfClient;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfJobTicket;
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

public class CloudSampleActivity extends AppCompatActivity {

    private static final String TAG = CloudSampleActivity.class.getSimpleName();

    /**
     * Holds the running conversion. cancelAndExit casts it to CloudConvertTask, so only that type
     * belongs here.
     */
    private AsyncTaskWithTPE<?, ?, ?> task = null;

    private final Context context = this;

    private ListView listView;

    /**
     * On API level 36 and above, back navigation reaches cancelAndExit through an
     * OnBackInvokedCallback registered with priority 0. Lower levels reach it through the
     * onBackPressed override.
     */
    private void registerBackCallback() {
        final int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= 36) {
            OnBackInvokedCallback callback = () -> cancelAndExit();
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, callback);
        }
    }

    private void cancelAndExit() {
        // cancel(true) also allows the worker thread to be interrupted; a null task is skipped.
        CloudConvertTask task = (CloudConvertTask) this.task;
        if (task != null) {
            task.cancel(true);
        }
        // Only at API level 36 and above, where this method is the registered callback, does it
        // hand over to the superclass back handling itself.
        final int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= 36) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        cancelAndExit();
        super.onBackPressed();
    }

    /**
     * Created by the task's observer on the first non-null result and reused afterwards. While it
     * is null, the list view has no adapter from this run.
     */
    private BaseAdapter adapter = null;

    /**
     * Field initializers run while the activity is constructed, so this manager is fetched before
     * onCreate and then passed to the task through setFragmentManager2.
     */
    private final FragmentManager supportFragmentManager = requireNonNull(getSupportFragmentManager());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerBackCallback();

        setContentView(R.layout.list_view);
        listView = (ListView) findViewById(R.id.list_view);
        // This cache directory becomes the output directory of the task's ConversionJob.
        File dstDir = requireNonNull(getExternalCacheDir());

        File file = new File(Environment.getExternalStorageDirectory().getPath(), "20pages.docx");

        // The type comes from two lookups: getMimeTypeFromName on the file name, then that value
        // used as a key into EXTENSION_TO_MIME.
        String mimeType = MimeTypes.EXTENSION_TO_MIME.get(MimeTypes.getMimeTypeFromName(file.getName()));
        Uri uri = Uri.fromFile(file);

        CloudConvertJobTicket jobTicket;
        CloudConvertApi<? extends ConvertCapability> api;

        // Only the exact string application/pdf takes the PDF path; any other value goes to the
        // Office ticket and page converter.
        if ("application/pdf".equals(mimeType)) {
            jobTicket = new PdfJobTicket();
            api = new CloudPdfClient(context, new CloudHttpClient(new DefaultHttpClient()));
        } else {
            jobTicket = new OfficeJobTicket();
            api = new OfficePageCloudConverter(context, new CloudHttpClient(new DefaultHttpClient()));
        }
        // The value returned by execute() is stored so that back handling can cancel the task
        // later.
        task = new CloudConvertTask(dstDir, requireNonNull(uri), requireNonNull(mimeType), jobTicket, api).execute();
    }

    /**
     * Connects a ConvertTask to this activity's UI. It supplies a progress dialog with the
     * horizontal style disabled and a ConversionJob that collects page URIs. It then observes that
     * collector to drive the list and reports the outcome in alert dialogs.
     */
    private class CloudConvertTask extends ConvertTask {

        public CloudConvertTask(File file, Uri uri, String mimeType, CloudConvertJobTicket jobTicket, CloudConvertApi<? extends ConvertCapability> api) {
            // The ConversionJob starts with an empty URI list, the output directory and the
            // printf-style pattern download.%03d.jpg.cache. Formatted with index 7, that pattern
            // gives download.007.jpg.cache.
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

            // Java runs the observer field initializer right after the super constructor returns,
            // before this body, so the observer is already non-null here.
            getCollector().addObserver(observer);
        }

        /**
         * View changes are posted through runOnUiThread, but the adapter field is assigned at once
         * on the calling thread. A second notification therefore takes the refresh branch even if
         * the first post has not run yet.
         */
        private final Observer observer = new Observer() {
            @Override
            public void update(Observable o, final Object arg) {
                ConversionJob collector = getCollector();
                PrinterSettingsInfo lastResult = collector.getLastResult();
                if (lastResult == null) {
                    return;
                }
                final BaseAdapter a = adapter;
                if (a == null) {
                    // The result's getId() value becomes the row count, so there can be more rows
                    // than URIs. With getId() 20 and 5 URIs, rows 5 to 19 show only captions.
                    final BaseAdapter created = new CloudPageAdapter(collector.getUris(), lastResult.getId());
                    adapter = created;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ListView b = listView;
                            if (b != null) {
                                b.setAdapter(created);
                            }
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        a.notifyDataSetChanged();
                    }
                });
            }
        };

        /**
         * Client errors are shown by their numeric code; a code of 3 gives the message ERROR
         * code=3.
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
            // The superclass handling runs first; then getError chooses between the success
            // dialogs and the error dialogs.
            super.onConvertFinished(pages);
            Throwable e = getError();
            if (e == null) {
                // A run with no error but a null or empty page list is reported as ERROR3.
                // Otherwise the count is shown, so 20 pages give all 20 images.
                if (pages == null || pages.isEmpty()) {
                    new AlertDialogFragment.AlertDialogBuilder(context)
                            .setTitle("ERROR3")
                            .setMessage("no pdf image")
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
            // Rethrowing the stored throwable lets the catch clauses choose a dialog by type. Only
            // CloudClientException gets the error-code message, and the closing Throwable clause
            // catches whatever is left, so nothing escapes this method.
            try {
                throw e;
            } catch (CloudClientException ex) {
                showClientError(new AlertDialogFragment.AlertDialogBuilder(context), ex).build().show(fragmentManager, tag);
            } catch (IOException ex) {
                showGenericError(new AlertDialogFragment.AlertDialogBuilder(context), ex).build().show(fragmentManager, tag);
            } catch (HttpException ex) {
                showGenericError(new AlertDialogFragment.AlertDialogBuilder(context), ex).build().show(fragmentManager, tag);
            } catch (JSONException ex) {
                showGenericError(new AlertDialogFragment.AlertDialogBuilder(context), ex).build().show(fragmentManager, tag);
            } catch (Exception ex) {
                showGenericError(new AlertDialogFragment.AlertDialogBuilder(context), ex).build().show(fragmentManager, tag);
            } catch (Throwable ex) {
                showGenericError(new AlertDialogFragment.AlertDialogBuilder(context), ex).build().show(fragmentManager, tag);
            }
        }
    }

    /**
     * Lists pageCount rows over a URI list that can be shorter than that count.
     */
    private class CloudPageAdapter extends BaseAdapter {
        private final List<Uri> pages;
        private final int pageCount;

        public CloudPageAdapter(List<Uri> pages, int pageCount) {
            this.pages = pages;
            this.pageCount = pageCount;
        }

        @Override
        public Uri getItem(int position) {
            // Positions past the end of the URI list return null instead of throwing, and getView
            // then clears the image.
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
            // The list view's recycled rows are reused; a new icon_cell is inflated only when
            // convertView is null.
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
                    // Each thumbnail is decoded by BitmapUtils.loadScaledBitmap with 200 and 200
                    // as the size arguments.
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

}
