/*
 * Converts an Excel document with CloudConvertTask and lets the user pick one sheet from a list of
 * names and thumbnails. onActivityCreated parses and validates the fragment arguments into
 * PrintArguments, hands one empty list and its adapter to the task, and starts it. Rows appear
 * only as that shared list is filled. A tap reads the task's last result, enables the tapped sheet
 * in the task's OfficeJobTicket, and either opens PrintPreviewActivity or, when started from fax
 * send, returns the ticket to the caller and finishes. Cancelling the progress dialog or
 * dismissing an alert finishes the host, and onDestroy cancels a running task.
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
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.MimeTypes;
import com.obvovan.mfc.brprint.v2.conv.PrinterSettingsInfo;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSetting;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSettingList;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeJobTicket;
import com.obvovan.mfc.brprint.v2.ui.base.BaseFragment;
import com.obvovan.mfc.brprint.v2.ui.filer.FilerMainActivity;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.cardinalsolutions.android.arch.autowire.AndroidLayout;
import com.cardinalsolutions.android.arch.autowire.AndroidView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import validation.Checks;

@AndroidLayout(R.layout.pms_print_preview_sheet_2)
public class SheetPickerFragment extends BaseFragment implements ProgressDialogFragment.CancelCallback, AlertDialogFragment.DismissListener {

    private static final String TAG = "" + SheetPickerFragment.class.getSimpleName();

    /**
     * Passed to the task as its dialog tag, so the progress dialog it shows is registered under
     * this name.
     */
    private static final String DIALOG_TAG = "tag.dialog.cloudconvert" + SheetPickerFragment.class.getSimpleName();

    /**
     * The key is built from ImagePreviewFragment's class name, so callers must use these constants
     * rather than keys derived from this class; PrintArguments reads the MIME type and content Uri
     * under them.
     */
    public static final String EXTRA_TYPE = "extra." + ImagePreviewFragment.class.getName() + ".type";

    public static final String EXTRA_DATA = "extra." + ImagePreviewFragment.class.getName() + ".data";

    /**
     * Evaluated once at class load. It is the output directory for every conversion except fax
     * send, which uses the fax directory instead.
     */
    private static final File outDir = Checks.checkNotNull(TheDir.PrintFunc.getDir(), "outDir");

    @AndroidView(R.id.list)
    private ListView listView;

    private FragmentManager fragmentManager;
    private FragmentActivity hostActivity;
    /**
     * Starts as an all-default instance so the click listener has something to read even if
     * argument parsing in onActivityCreated throws before replacing it.
     */
    private PrintArguments params = new PrintArguments();

    /**
     * Kept so the cancel callback and onDestroy can stop the conversion. The click listener casts
     * it to CloudConvertTask, which is the only type ever assigned here.
     */
    private AsyncTaskWithTPE<?, ?, ?> task = null;

    /**
     * Runs when the progress dialog is cancelled. The field is cleared before cancel so onDestroy
     * does not cancel the same task again, then the host activity finishes; nothing happens if it
     * is already finishing.
     */
    @Override
    public void onCancelled2(@NonNull ProgressDialogFragment progress) {

        final Activity a = Checks.requireNonNull(this.hostActivity);

        if (a.isFinishing()) {
            return;
        }

        final AsyncTaskWithTPE<?, ?, ?> t = this.task;
        if (t != null && !t.isCancelled()) {
            this.task = null;
            t.cancel(true);
        }

        a.finish();
    }

    /**
     * Any alert shown for this fragment ends the screen when dismissed, unless the activity is
     * already finishing.
     */
    @Override
    public void onDismissed(@NonNull AlertDialogFragment progress) {

        final Activity a = Checks.requireNonNull(this.hostActivity);

        if (a.isFinishing()) {
            return;
        }

        a.finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> listView, View itemView, int pos, long rowId) {

            final FragmentActivity a = SheetPickerFragment.this.hostActivity;
            // Null when onActivityCreated failed before starting the task or after the task was
            // cancelled, so taps then do nothing.
            final CloudConvertTask t = (CloudConvertTask) SheetPickerFragment.this.task;

            // 終了済みなら抜ける
            if (a == null || a.isFinishing() || t == null) {
                return;
            }

            // タスクからPrinterSettingsInfoを取得
            final PrinterSettingsInfo p = t.getCollector().getLastResult();
            if (p == null) {
                return;
            }

            // 設定を取得
            final ExcelPrinterSettingList settingList = p.getSettings();
            if (settingList == null) {
                return;
            }

            // 選択したシートを有効にする
            settingList.selectEnableSheet(pos, true);

            // 設定をセット
            final OfficeJobTicket ticket = (OfficeJobTicket) t.getTicket();
            ticket.setExcelPrinterSettingList(settingList);

            // Intentを作成
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            final Uri uri;
            // Only fax send on API 28 or lower wraps the source file path in a FileProvider
            // content Uri with a read grant. For example, fax send on API 29, or any print flow,
            // passes the task's Uri unchanged.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && params.fromFaxSend) {
                uri = FileProvider.getUriForFile(a, "com.obvovan.mfc.brprint.fileProvider", new File(t.getUri().getPath()));
                intent.setDataAndType(uri, t.getMimeType());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(t.getUri(), t.getMimeType());
            }
            intent.putExtra(PrintPreviewActivity.EXTRA_OFFICE_JOB_TICKET, ticket);
            intent.putExtra("extra.uuid", params.getUuid());
            intent.putExtra(PrintPreviewActivity.EXTRA_FROM_SHARE, params.isPreview());
            intent.putExtra(PrintPreviewActivity.EXTRA_SERVICE_ID, params.getPosition());
            // Fax send hands the ticket back under a second key with the DOCUMENT_OFF_RESULT code
            // and closes this screen. A print flow instead opens the preview and keeps this list
            // open for another pick.
            if (params.fromFaxSend) {
                intent.putExtra("extra.officejobticket", ticket);
                a.setResult(FilerMainActivity.ResultCodeFrom.DOCUMENT_OFF_RESULT.getCode(), intent);
                a.finish();
            } else {
                intent.setClass(a, PrintPreviewActivity.class);
                a.startActivity(intent);
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity a = Checks.checkNotNull(super.getActivity(), "activity");
        this.hostActivity = a;
        this.fragmentManager = a.getSupportFragmentManager();

        a.setTitle(R.string.title_print_2);

        try {

            // Throws IllegalArgumentException for missing arguments, a bad UUID, a non-Excel MIME
            // type or a missing Uri. The catch below logs it, leaving task null and the list
            // empty.
            final PrintArguments params = PrintArguments.fromArguments(this);
            this.params = params;

            final List<CloudConvertTask.ThumbItem> items = new ArrayList<>();
            final SheetAdapter adapter = new SheetAdapter(a, items);
            Checks.requireNonNull(listView).setAdapter(adapter);
            Checks.requireNonNull(listView).setOnItemClickListener(itemClickListener);

            // Fax send writes its converted pages into the fax transmit directory, while every
            // other flow uses outDir.
            final File out = params.fromFaxSend ? TheDir.FaxTxFunc.getDir() : outDir;

            // Downloaded pages are named from the format with a three-digit index, so page 7
            // becomes index.007.jpg.cache. The ticket requests 150 dpi on both axes.
            final CloudConvertTask.Params p = new CloudConvertTask.Params()
                    .setDlFileNameFormat("index.%03d.jpg.cache")
                    .setOutDir(out)
                    .setOutUriList(new ArrayList<Uri>())
                    .setSrcMime(params.getMimeType())
                    .setSrcUri(params.getDataUri())
                    .setJobTicket(new OfficeJobTicket().setXdpi(150).setYdpi(150));
            // execute() returns the task itself, so the field holds the running instance that the
            // cancel paths stop.
            this.task = new CloudConvertTask(this, p)
                    .setThumbs(items)
                    .setAdapter(adapter)
                    .setProgressDialog(DialogFactory.createCloudConvertProgressDialog(a))
                    .setFragmentManager2(fragmentManager)
                    .setDialogTag(DIALOG_TAG)
                    .execute();

        } catch (IllegalArgumentException e) {

            TheApp.logFragmentFailure(this, "argument error", e);

        } catch (NullPointerException e) {

            TheApp.logFragmentFailure(this, "argument not found", e);

        } catch (Throwable e) {

            TheApp.logThrowable(TAG, e);

        }

    }

    /**
     * Cancels a task that is still running so it does not keep working after the fragment is gone.
     * Clearing the field first also stops the listener from using it.
     */
    @Override
    public void onDestroy() {

        final AsyncTaskWithTPE<?, ?, ?> t = this.task;

        if (t != null && !t.isCancelled()) {
            this.task = null;
            t.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Reads the list given by the fragment directly rather than a copy, so getCount reflects
     * whatever the task has added at the time of each call.
     */
    private static class SheetAdapter extends BaseAdapter {

        private final Context context;

        private final List<CloudConvertTask.ThumbItem> items;

        SheetAdapter(@NonNull Context context, @NonNull List<CloudConvertTask.ThumbItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public CloudConvertTask.ThumbItem getItem(int pos) {
            // A null entry fails here with a message such as "getItem(3" for position 3, instead
            // of failing later in getView.
            return Checks.checkNotNull(items.get(pos), "getItem(" + pos);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, @Nullable View converView, ViewGroup parent) {

            // A fresh row is inflated only when no recycled view is passed in. Its holder is
            // created once and stored as the view tag, so recycled rows skip the findViewById
            // lookups.
            View v = converView;
            if (v == null) {
                v = Checks.requireNonNull(View.inflate(context, R.layout.pms_print_preview_sheet_row, null));
                v.setTag(new SheetViewHolder(context, v));
            }

            SheetViewHolder h = (SheetViewHolder) v.getTag();

            // Guards against positions beyond the current list size, in which case the view is
            // returned without being filled.
            if (pos < getCount()) {

                CloudConvertTask.ThumbItem t = getItem(pos);

                ExcelPrinterSetting p = Checks.checkNotNull(t.getSetting(), "ExcelPrinterSetting " + pos);
                h.title.setText(p.getSheetName());

                // The thumbnail is decoded and scaled to fit 200 by 200 each time the row is
                // bound. If the Uri is null or loading throws IOException, the image view is not
                // updated, so a recycled row keeps the image it last showed.
                Uri u = t.getThumbUri();
                if (u != null) {

                    try {
                        Bitmap b = BitmapUtils.loadScaledBitmap(context, u, 200, 200);
                        h.thumbnail.setImageBitmap(b);
                    } catch (IOException e) {
                        AppLog.error(TAG, "loadBitmap err pos=" + pos, e);
                    }
                }

            }

            return v;
        }

        private static class SheetViewHolder {

            final ImageView thumbnail;

            final TextView title;

            public SheetViewHolder(@NonNull Context context, @NonNull View v) {
                this.thumbnail = Checks.checkNotNull(v.findViewById(R.id.image), "R.id.image");
                this.title = Checks.checkNotNull(v.findViewById(R.id.text), "R.id.text");
            }
        }
    }

    /**
     * Holds the validated fragment arguments. Lombok generates getters for all fields except
     * fromFaxSend, which the enclosing fragment reads directly.
     */
    private static class PrintArguments {

        @Getter
        private String mimeType;

        @Getter
        private UUID uuid;

        @Getter
        private Uri dataUri;

        @Getter
        private boolean preview = false;

        private boolean fromFaxSend = false;

        @Getter
        private int position = -1;

        /**
         * The UUID is checked first, then optional flags default to false, false and -1 when
         * absent, and validate runs last, so any failure surfaces as IllegalArgumentException.
         */
        public static PrintArguments fromArguments(Fragment fragment) {

            final PrintArguments a = new PrintArguments();

            final Bundle args = fragment.getArguments();
            if (args == null) {
                throw new IllegalArgumentException("getArguments()=null");
            }

            final Serializable o = args.getSerializable("extra.uuid");
            if (o == null || !(o instanceof UUID)) {
                throw new IllegalArgumentException("getSerializable( EXTRA_SERIALIZE_UUID )=null or wrong");
            }
            a.preview = args.getBoolean(PrintPreviewActivity.EXTRA_FROM_SHARE, false);
            a.fromFaxSend = args.getBoolean("isFromFaxSendActivity", false);
            a.position = args.getInt(PrintPreviewActivity.EXTRA_SERVICE_ID, -1);

            a.uuid = (UUID) o;
            a.mimeType = args.getString(EXTRA_TYPE);
            a.dataUri = args.getParcelable(EXTRA_DATA);

            validate(a);

            return a;
        }

        /**
         * The MIME type must be one of the Excel types and the data Uri must be present. The UUID
         * check repeats the earlier one and cannot fail for arguments parsed by fromArguments.
         */
        private static void validate(@NonNull PrintArguments p) {

            if (!MimeTypes.EXCEL_MIME_TYPES.contains(p.mimeType)) {
                throw new IllegalArgumentException("wrong mime=" + p.mimeType);
            }

            if (p.dataUri == null) {
                throw new IllegalArgumentException("EXTRA_M_DATA uri not have ");
            }

            if (p.uuid == null) {
                throw new IllegalArgumentException("EXTRA_SERIALIZE_UUID func uuid not have ");
            }
        }
    }

}
