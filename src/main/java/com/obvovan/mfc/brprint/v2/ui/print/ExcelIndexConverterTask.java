/*
 * Runs a cloud conversion of a spreadsheet into per-sheet index images and keeps a caller-supplied
 * list of ExcelIndexItem rows in step with the output. The constructor checks Params, builds the
 * FileOutputAdapter and ExcelIndexClientAdapter for the base task, and registers an observer on
 * the output adapter. Each notification fills the empty row list from the document's printer
 * settings, gives an arriving Uri to the first row without one, and posts a redraw of the list
 * adapter to the UI thread. destItemList and listAdapter must be set before notifications arrive;
 * when they are null, updates are skipped or not redrawn.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.BaseAdapter;

import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.CloudConverterTaskBase;
import com.obvovan.mfc.brprint.v2.conv.CloudHttpClient;
import com.obvovan.mfc.brprint.v2.conv.DocumentInfo;
import com.obvovan.mfc.brprint.v2.conv.FileOutputAdapter;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelIndexClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSetting;
import com.obvovan.mfc.brprint.v2.conv.office.ExcelPrinterSettingList;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.impl.client.DefaultHttpClient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Accessors(chain = true)
class ExcelIndexConverterTask extends CloudConverterTaskBase {

	private static final String TASK_TAG = "" + ExcelIndexConverterTask.class.getSimpleName();

	/**
	 * The same list instance must be handed to the list adapter, because the observer adds rows
	 * and sets their Uris in place; while null, every notification returns early.
	 */
	@Getter @Setter private List<ExcelIndexItem> destItemList;

	/**
	 * Redrawn after each change; when null, rows still change but nothing is redrawn.
	 */
	@Getter @Setter private BaseAdapter listAdapter;

	// 参照される monitor は WeakReference じゃないので注意
	private final Observer cloudFileOutputObserver = new Observer() {
		@Override
		public void update(Observable monitor, Object data) {
			Log.i(TASK_TAG, "cloudFileOutputObserver#update");
			// The cast holds because the observer is registered only on the output adapter in the
			// constructor; any other Observable would throw ClassCastException.
			final FileOutputAdapter outputAdapter = (FileOutputAdapter) Preconditions.checkNotNull(monitor, "Observable");

			final DocumentInfo docInfo = outputAdapter.getDocumentInfo();
			if (docInfo == null) {
				return;
			}
			final ExcelPrinterSettingList excelPrinterSettingsList = docInfo.getExcelPrinterSettingsList();
			if (excelPrinterSettingsList == null) {
				return;
			}

			// Read into a local once, so a change to the field during this callback does not
			// affect this pass.
			final List<ExcelIndexItem> _destItemList = destItemList;
			if (_destItemList == null) {
				return;
			}
			boolean refresh = false;

			// Rows are built only while the list is empty, so later notifications do not add the
			// sheets a second time.
			if (_destItemList.isEmpty()) {
				// excelの場合,1つのファイルを複数ワークシートに分割する
				setToDestItemlist(_destItemList, excelPrinterSettingsList.sublist(true));
				refresh = true;
			}

			// 通知のあったスレッド(どこ?)で、画面の準備もできてないのにファイルだけ出力されたタイミング
			// null が設定される可能性があるから注意
			if (data != null && data instanceof Uri) {
				setToAddIndexUri(_destItemList, (Uri) data);
				refresh = true;
			}

			// update may run off the UI thread, so notifyDataSetChanged is posted to it, and only
			// when rows were added or a Uri was set.
			final BaseAdapter adapter = listAdapter;
			if (refresh && adapter != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}

		// Adds one row per setting in iteration order; a null setting throws from checkNotNull.
		private void setToDestItemlist(final List<ExcelIndexItem> _destItemList,
		                               final ExcelPrinterSettingList excelPrinterSettingsList) {
			for (ExcelPrinterSetting excelPrinterSetting : excelPrinterSettingsList) {
				_destItemList.add(new ExcelIndexItem(Preconditions.checkNotNull(excelPrinterSetting)));
			}
		}

		// Uris are taken in arrival order: with 3 rows, the first three Uris fill rows 0 to 2, and
		// a fourth finds no free row and is only logged.
		private void setToAddIndexUri(final List<ExcelIndexItem> _destItemList, final Uri uri) {
			for (ExcelIndexItem item : _destItemList) {
				if (item.getUri() == null) {
					item.setUri(uri);
					return;
				}
			}
			Log.w(TASK_TAG, "setToAddIndexUri index thumb overflow " + uri);
		}
	};

	private final Context context;
	private final FragmentActivity activity;
	private final FragmentManager fragmentManager;
	private final Params params;

	ExcelIndexConverterTask(@NonNull Fragment fragment, @NonNull Params params) {
		this(Preconditions.checkNotNull(fragment.getActivity(), "FragmentActivity"), params);
	}

	private ExcelIndexConverterTask(@NonNull FragmentActivity fragmentActivity, @NonNull Params params) {
		this(fragmentActivity, params, new CloudHttpClient(new DefaultHttpClient()));
	}

	/**
	 * Each required Params field is checked here, so a null throws before the base task exists;
	 * the observer is registered last, after activity is assigned, since it uses activity.
	 */
	private ExcelIndexConverterTask(@NonNull final FragmentActivity fragmentActivity, @NonNull Params params, @NonNull CloudHttpClient httpClient) {
		super(fragmentActivity,
				Preconditions.checkNotNull(params.getSrcUri(), "params.srcUri"),
				Preconditions.checkNotNull(params.getSrcMime(), "params.srcMime"),
				Preconditions.checkNotNull(params.getCloudConvertJobTicket(), "params.jobTicket"),
				new FileOutputAdapter(fragmentActivity,
						Preconditions.checkNotNull(params.getOutUriList(), "params.outUriList"),
						Preconditions.checkNotNull(params.getOutDir(), "params.outDir"),
						Preconditions.checkNotNull(params.getDlFileNameFormat(), "params.dlFileNameFormat")
				),
				new ExcelIndexClientAdapter(fragmentActivity.getBaseContext(), httpClient));
		this.context = fragmentActivity;
		this.activity = fragmentActivity;
		this.fragmentManager = Preconditions.checkNotNull(fragmentActivity.getSupportFragmentManager(), "FragmentManager");
		this.params = params;

		super.getOutputAdapter().addObserver(cloudFileOutputObserver);
	}

	@Override
	protected void onCancelled(final List<Uri> uriList) {
		Log.i(TASK_TAG, "onCancelled");
		super.onCancelled(uriList);
	}

	/**
	 * Runs after the base handling: a stored Throwable shows the conversion error dialog,
	 * otherwise a null or empty Uri list shows the no-image dialog, both under the task's dialog
	 * tag.
	 */
	@Override
	protected void onPostExecute(final List<Uri> uriList) {
		Log.i(TASK_TAG, "onPostExecute");
		super.onPostExecute(uriList);

		final Throwable throwable = getThrowable();
		if (throwable != null) {
			DialogFactory.createCloudConvertError(context, throwable).show(fragmentManager, getDialogTag());
		} else {
			if (uriList == null || uriList.isEmpty()) {
				DialogFactory.createCloudConvertNoImageError(context).show(fragmentManager, getDialogTag());
			}
		}
	}

	@Getter
	@Accessors(chain = true)
	static class ExcelIndexItem {
		/**
		 * Stays null until the observer gives this row a converted image.
		 */
		@Setter private Uri uri = null;
		@Getter @NonNull private final ExcelPrinterSetting excelPrinterSetting;
		public ExcelIndexItem(ExcelPrinterSetting excelPrinterSetting) {
			this.excelPrinterSetting = excelPrinterSetting;
		}
	}

	/**
	 * 生成時に確定する渡す変数.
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
		private CloudConvertJobTicket cloudConvertJobTicket;
		/**
		 * Default output name pattern; %03d pads a number to three digits, as in
		 * index.007.jpg.cache for 7.
		 */
		@lombok.NonNull private String dlFileNameFormat = "index.%03d.jpg.cache";

		public Params() {
		}
	}

}
