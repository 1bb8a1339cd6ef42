/*
 * Lists the worksheets of a spreadsheet with thumbnails and passes the chosen sheet on to
 * printing, or back to a fax-sending caller. onActivityCreated reads and checks the fragment
 * arguments, creates the row list and adapter, and starts an ExcelIndexConverterTask that fills
 * both. The task is kept in a field so that destroy, progress cancel and item click can reach it.
 * A click marks the sheet in the document settings, stores them in the job ticket, and either
 * returns a result to the caller or starts PrintPreviewActivity. Cancelling the progress dialog or
 * dismissing an alert finishes the activity.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.CloudBase;
import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.conv.DocumentInfo;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSetting;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSettingList;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeJobTicket;
import com.obvovan.mfc.brprint.v2.ui.base.FragmentBase;
import com.obvovan.mfc.brprint.v2.ui.filer.FilerMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.util.BitmapUtil;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@AndroidLayout(R.layout.v2_print_excel_list)
public class ExcelIndexFragment extends FragmentBase
        implements AlertDialogFragment.OnDismissListener, ProgressDialogFragment.OnCancelListener {

    private static final String TAG = "" + ExcelIndexFragment.class.getSimpleName();
    /**
     * Handed to the task so that its progress and error dialogs are shown under one
     * FragmentManager tag.
     */
    private static final String FMTAG_DIALOG_CLOUD_CONVERTER_TASK = "tag.dialog.cloudconvert" + ExcelIndexFragment.class.getSimpleName();

    public static final String EXTRA_OFFICE_JOB_TICKET = "extra.officejobticket";
    public static final String EXTRA_SERIALIZE_UUID = "extra.uuid";

    /**
     * Keys built from ImagePreviewFragment's class name; fromArguments reads the source MIME type
     * and Uri under them.
     */
    public static final String EXTRA_M_TYPE = "extra." + ImagePreviewFragment.class.getName() + ".type";
    public static final String EXTRA_M_DATA = "extra." + ImagePreviewFragment.class.getName() + ".data";

    /**
     * Resolved once when the class is initialised; a null directory makes checkNotNull throw at
     * that point. Used as the output folder unless the caller is fax sending.
     */
    private static final File OUT_DIR = Preconditions.checkNotNull(TheDir.PrintFunc.getDir(), "outDir");

    private FragmentActivity activity;
    private FragmentManager fragmentManager;
    @AndroidView(R.id.list_view)
    private ListView listView;

    /**
     * Starts with defaults (flags false, service id -1, no Uri or UUID) until onActivityCreated
     * replaces it with the parsed arguments.
     */
    private MyArguments myArguments = new MyArguments();

    /**
     * Declared with the generic type, but onItemClick casts it to ExcelIndexConverterTask, the
     * only kind assigned here.
     */
    private AsyncTaskWithTPE<?, ?, ?> task = null;

    @Override
    protected void onCreateViewAfterAutowire(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        this.activity = Preconditions.checkNotNull(super.getActivity(), "activity");
        this.fragmentManager = activity.getSupportFragmentManager();

        activity.setTitle(com.obvovan.mfc.brprint.R.string.activity_sheet_select);
        try {
            final MyArguments myArguments = MyArguments.fromArguments(this);
            this.myArguments = myArguments;

            // Shared by the adapter and the task: the task adds rows and sets their Uris, the
            // adapter only reads them.
            final ArrayList<ExcelIndexConverterTask.ExcelIndexItem> destItemList = new ArrayList<>();
            final LocalListAdapter listAdapter = new LocalListAdapter(activity, destItemList);
            Preconditions.checkNotNull(listView).setAdapter(listAdapter);
            Preconditions.checkNotNull(listView).setOnItemClickListener(onItemClickListener);

            final File outDir;
            // Fax-sending callers get their index images written to the fax transfer directory
            // instead of OUT_DIR.
            if (myArguments.isFromFaxSendActivity) {
                outDir = TheDir.FaxTxFunc.getDir();
            } else {
                outDir = OUT_DIR;
            }

            // The name pattern repeats the Params default; the job ticket asks for 150 dpi both
            // ways.
            final ExcelIndexConverterTask.Params params = new ExcelIndexConverterTask.Params()
                    .setDlFileNameFormat("index.%03d.jpg.cache")
                    .setOutDir(outDir)
                    .setOutUriList(new ArrayList<Uri>())
                    .setSrcMime(myArguments.getMime())
                    .setSrcUri(myArguments.getSrcUri())
                    .setCloudConvertJobTicket(new OfficeJobTicket().setXdpi(150).setYdpi(150));

            // The setters chain through Lombok accessors, and the field holds what execute
            // returns, which onItemClick later casts back to ExcelIndexConverterTask.
            this.task = new ExcelIndexConverterTask(this, params)
                    .setDestItemList(destItemList)
                    .setListAdapter(listAdapter)
                    .setDialogFragment(DialogFactory.createOfficeConvertDialog(activity))
                    .setFragmentManager(fragmentManager)
                    .setDialogTag(FMTAG_DIALOG_CLOUD_CONVERTER_TASK)
                    .execute();

        } catch (IllegalArgumentException e) {
            // IllegalArgumentException comes from MyArguments when the bundle, UUID, MIME type or
            // Uri is missing or wrong.
            TheApp.failIntentArgument(this, "argument error", e);

        } catch (NullPointerException e) {
            // A NullPointerException, as from a failed null check on the list view or a Params
            // field, is reported as a missing argument.
            TheApp.failIntentArgument(this, "argument not found", e);

        } catch (Throwable e) {
            // Any other failure during setup goes to the generic handler.
            TheApp.failThrowable(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        // The field is cleared before cancel, so later callbacks find no task; an already
        // cancelled task is left alone.
        final AsyncTaskWithTPE<?, ?, ?> task = this.task;
        if (task != null && !task.isCancelled()) {
            this.task = null;
            task.cancel(true); // mayInterruptIfRunning
        }
        super.onDestroy();
    }


    @Override
    public void onCancel(@NonNull ProgressDialogFragment dialogFragment) {

        // Nothing is done if the activity is already finishing; otherwise the running task is
        // cancelled and the activity closes.
        final Activity activity = Preconditions.checkNotNull(this.activity);
        if (activity.isFinishing()) {
            return;
        }

        final AsyncTaskWithTPE<?, ?, ?> task = this.task;
        if (task != null && !task.isCancelled()) {
            this.task = null;
            task.cancel(true); // mayInterruptIfRunning
        }
        activity.finish();
    }

    @Override
    public void onDismiss(@NonNull AlertDialogFragment dialogFragment) {

        // Any alert dismissal, such as the task's conversion error dialogs, closes the activity
        // unless it is already finishing.
        final Activity activity = Preconditions.checkNotNull(this.activity);
        if (activity.isFinishing()) {
            return;
        }
        activity.finish();
    }


    private static class MyArguments {
        private boolean isFromShare = false;
        private boolean isFromFaxSendActivity = false;
        /**
         * Stays -1 when the caller gives no service id.
         */
        private int serviceId = -1;

        public String getMime() {
            return mime;
        }

        public UUID getUuid() {
            return uuid;
        }

        private String mime;

        private UUID uuid;

        private Uri srcUri;

        public Uri getSrcUri() {
            return srcUri;
        }

        public boolean isFromShare() {
            return isFromShare;
        }

        public int getServiceId() {
            return serviceId;
        }

        @NonNull
        public static MyArguments fromArguments(@NonNull final Fragment fragment) {
            final MyArguments param = new MyArguments();
            final Bundle args = fragment.getArguments();
            if (args == null) {
                throw new IllegalArgumentException("getArguments()=" + null);
            } else {
                final Serializable serializable = args.getSerializable(EXTRA_SERIALIZE_UUID);
                if (serializable != null && (serializable instanceof UUID)) {
                    param.isFromShare = args.getBoolean(PrintPreviewActivity.EXTRA_O_FROM_SHARE, false);
                    param.isFromFaxSendActivity = args.getBoolean("isFromFaxSendActivity", false);
                    param.serviceId = args.getInt(PrintPreviewActivity.EXTRA_O_SERVICE_ID, -1);
                    param.uuid = (UUID)serializable;
                    param.mime = args.getString(EXTRA_M_TYPE);
                    param.srcUri = args.getParcelable(EXTRA_M_DATA);
                    validate(param);
                } else {
                    throw new IllegalArgumentException("getSerializable( EXTRA_SERIALIZE_UUID )=null or wrong");
                }
            }

            return param;
        }

        /**
         * The MIME type must be in CloudBase.EXCELMIMES and the source Uri must be present; each
         * failure throws IllegalArgumentException with the reason.
         */
        private static void validate(@NonNull MyArguments param) {
            if (!CloudBase.EXCELMIMES.contains(param.mime)) {
                throw new IllegalArgumentException("wrong mime="+param.mime);
            }
            if (param.srcUri == null) {
                throw new IllegalArgumentException("EXTRA_M_DATA uri not have ");
            }
            if (param.uuid == null) {
                throw new IllegalArgumentException("EXTRA_SERIALIZE_UUID func uuid not have ");
            }
        }
    }

    private static class LocalListAdapter extends BaseAdapter {
        private final Context context;
        private final List<ExcelIndexConverterTask.ExcelIndexItem> list;

        LocalListAdapter(@NonNull Context context, @NonNull List<ExcelIndexConverterTask.ExcelIndexItem> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // Follows the shared list, so rows appear as the task adds them.
            return list.size();
        }

        @Override
        public ExcelIndexConverterTask.ExcelIndexItem getItem(final int position) {
            return Preconditions.checkNotNull(list.get(position), "getItem(" + position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, @Nullable final View convertView, final ViewGroup parent) {


            final View view;
            // A reused row keeps the ViewHolder attached when it was first inflated.
            if (convertView != null) {
                view = convertView;
            } else {
                view = Preconditions.checkNotNull(View.inflate(context, R.layout.v2_print_excel_list_item, null));
                view.setTag(new ViewHolder(context, view));
            }

            final ViewHolder holder = (ViewHolder) view.getTag();

            // Guards against a position past the current list size; such a row is returned without
            // setting text or image.
            if (position < getCount()) {
                final ExcelIndexConverterTask.ExcelIndexItem item = getItem(position);
                final ExcelPrinterSetting excelPrinterSetting = Preconditions.checkNotNull(item.getExcelPrinterSetting(), "ExcelPrinterSetting " + position);
                holder.textView.setText(excelPrinterSetting.getSheetName());

                final Uri uri = item.getUri();
                // Rows without a Uri yet show only the sheet name; the bitmap is loaded at a 200
                // by 200 bound on each getView, and an IOException is logged and leaves the image
                // unset.
                if (uri != null) {
                    try {
                        final Bitmap bitmap = BitmapUtil.loadBitmap(context, uri, 200, 200);
                        holder.imageView.setImageBitmap(bitmap);

                    } catch (IOException e) {
                        Log.w(TAG, "loadBitmap err pos=" + position, e);
                    }
                }
            }
            return view;
        }

        private static class ViewHolder {
            final ImageView imageView;
            final TextView textView;

            public ViewHolder(@NonNull Context context, @NonNull View view) {
                // Lookups are done once per inflated row and cached for reuse.
                this.imageView = Preconditions.checkNotNull(view.findViewById(R.id.image), "R.id.image");
                this.textView = Preconditions.checkNotNull(view.findViewById(R.id.text), "R.id.text");
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {

            // Clicks are ignored while the activity is gone or finishing, or when no task exists.
            final Activity activity = ExcelIndexFragment.this.activity;
            final ExcelIndexConverterTask task = (ExcelIndexConverterTask) ExcelIndexFragment.this.task;


            if (activity == null || activity.isFinishing() || task == null) {
                return;
            }

            // Until the conversion has produced document settings, a click does nothing.
            final DocumentInfo docInfo = task.getOutputAdapter().getDocumentInfo();
            if (docInfo == null) {
                return;
            }
            final ExcelPrinterSettingList excelPrinterSettingsList = docInfo.getExcelPrinterSettingsList();
            if (excelPrinterSettingsList == null) {
                return;
            }
            // The clicked row position is passed as the sheet index to select.
            excelPrinterSettingsList.selectEnableSheet(pos, true);

            // The task was built with an OfficeJobTicket in onActivityCreated, so the cast holds;
            // the ticket then carries the updated settings.
            final OfficeJobTicket jobTicket = (OfficeJobTicket) task.getJobTicket();
            jobTicket.setExcelPrinterSettingList(excelPrinterSettingsList);

            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            //FaxSendから呼ばれた場合は、FileProvider経由のuriに読み取り権限を付けて渡します。
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && myArguments.isFromFaxSendActivity){
                final File file = new File(task.getSrcUri().getPath());
                Uri contentUri = FileProvider.getUriForFile(
                        activity,
                        "com.obvovan.mfc.brprint.fileProvider",
                        file);

                intent.setDataAndType(contentUri, task.getSrcMime());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(task.getSrcUri(), task.getSrcMime());
            }

            // The job ticket, UUID, share flag and service id are passed to the next screen.
            intent.putExtra(PrintPreviewActivity.EXTRA_O_OFFICE_JOB_TICKET, jobTicket);
            intent.putExtra(EXTRA_SERIALIZE_UUID, myArguments.getUuid());
            intent.putExtra(PrintPreviewActivity.EXTRA_O_FROM_SHARE, myArguments.isFromShare());
            intent.putExtra(PrintPreviewActivity.EXTRA_O_SERVICE_ID, myArguments.getServiceId());
            //FaxSendとの連携用パラメータを設定します。
            if (myArguments.isFromFaxSendActivity) {
                intent.putExtra(EXTRA_OFFICE_JOB_TICKET, jobTicket);
                activity.setResult(FilerMainActivity.ResultCodeFrom.DOCUMENT_OFF_RESULT.getCode(), intent);
                activity.finish();
            } else {
                intent.setClass(activity, PrintPreviewActivity.class);
                activity.startActivity(intent);
            }
        }
    };
}
