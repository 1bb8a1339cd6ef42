/*
 * Shows the sub-functions of one function, picked by the UUID in the "extra.uuid" intent extra, as
 * a list of the visible items only. For some connector types, LoadFuncsTask first refreshes the
 * default device's capabilities and fax-receive visibility in the background, then builds the
 * list. Clicks are debounced. A fax-receive item passes a lock check, a storage-permission check
 * and a background memory-mode check before its activity starts, while any other item is treated
 * as FaxTxFunc and started after its lock check. The activity observes every listed function from
 * onResume until onDestroy, and each notification refreshes the list on the UI thread.
 */
package com.obvovan.mfc.brprint.v2.ui.top;

import R.DeviceTypeUtil;
import validation.Checks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvovan.mfc.brprint.PermissionHelper;
import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.bflog.BfirstLogUtils;
import com.obvovan.mfc.brprint.v2.dev.ArrayUuidList;
import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.FuncList;
import com.obvovan.mfc.brprint.v2.dev.func.SubFuncBase;
import com.obvovan.mfc.brprint.v2.ui.base.ActivityBase;
import com.obvovan.mfc.brprint.v2.ui.parts.BadgeProvider;
import com.obvovan.mfc.brprint.v2.ui.parts.DialogAsyncTask;
import com.obvovan.mfc.brprint.v2.ui.parts.TopFuncButton;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.AlertDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ImageDialogFragment;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.ProgressDialogFragment;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.mfcpcontrol.func.OidFactory;
import com.obvovan.mfc.phoenix.capabilities.Capabilities;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class SubFuncActivity extends ActivityBase implements ProgressDialogFragment.CancelCallback, AlertDialogFragment.ItemClickListener, ImageDialogFragment.ResultListener, Observer {
  /**
   * Set in onCreate from the intent; while subFunc stays null, LoadFuncsTask builds no list.
   */
  private UUID funcUuid = null;
  private SubFuncBase subFunc = null;

  /**
   * Created on each unlocked fax-receive click and kept so that onPermissionGranted and
   * onCancelled2 can reach the same task after the permission prompt or dialog returns.
   */
  private CheckFaxMemoryTask pendingCheckTask;

  private final Context context = this;
  ListView listView;

  /**
   * Null until the list is built; onResume, onDestroy and update all skip their observer work
   * while it is null.
   */
  private FuncAdapter adapter;

  private final static class ButtonFuncPair {
    TopFuncButton button;
    FuncBase func;
  }

  /**
   * Runs updateDeviceState off the UI thread behind a cancelable spinner, then builds the adapter
   * from the refreshed visibility.
   */
  private class LoadFuncsTask extends AsyncTaskWithTPE<Void, Void, Void> {
    private final TheApp app = getApplicationContext();
    ProgressDialog progressDialog = new ProgressDialog(SubFuncActivity.this);

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setMessage(getString(R.string.common_main_sub_label_connect));
      progressDialog.setCancelable(true);
      // Cancelling the spinner both stops the task and closes the activity, so the user never sees
      // an empty, unfinished list.
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
          LoadFuncsTask.this.cancel(true);
          finish();
        }
      });
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
      FuncList list = app.getFuncList();
      DeviceBase device = app.getDeviceList().getDefault();
      updateDeviceState(device, list);
      return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
      super.onPostExecute(result);
      // The dialog is dismissed only while the activity is still alive; after finish() the window
      // may already be gone.
      if (!isFinishing()) progressDialog.dismiss();
      if (subFunc == null) return;
      // The predicate keeps only items whose getVisibility() is View.VISIBLE, so an item hidden by
      // updateDeviceState never becomes a row.
      adapter = new FuncAdapter(subFunc.getSubFuncList().subList(new Predicate<FuncBase>() {
        public boolean isVisible(FuncBase input) {
          return input.getVisibility() == View.VISIBLE;
        }

        @Override
        public boolean apply(FuncBase input) {
          return isVisible(input);
        }
      }));
      listView.setAdapter(adapter);
    }
  }

  @SuppressLint("ViewHolder")
  private class FuncAdapter extends BaseAdapter {
    public List<ButtonFuncPair> pairs = new ArrayList<ButtonFuncPair>();
    private final ArrayUuidList<FuncBase> funcs;

    FuncAdapter(ArrayUuidList<FuncBase> funcs) {
      this.funcs = funcs;
    }

    @Override
    public FuncBase getItem(int position) {
      return this.funcs.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getCount() {
      return this.funcs.size();
    }

    /**
     * Reuses a recycled row through its ItemViewHolder tag. Each call rebinds the button and sets
     * the lock icon from the fax-send or fax-receive lock flag; any other function type hides the
     * icon.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ItemViewHolder holder;
      if (convertView == null) {
        convertView = View.inflate(context, R.layout.sub_func_activity_column, null);
        holder = new ItemViewHolder();
        holder.button = Checks.checkNotNull(convertView.findViewById(R.id.icon), "R.id.icon");
        holder.icon = convertView.findViewById(R.id.access_icon);
        convertView.setTag(holder);
      } else {
        holder = (ItemViewHolder) convertView.getTag();
      }

      FuncBase func = getItem(position);
      holder.button.setFunc(func);
      // getView runs many times for the same position during scrolling and refreshes, so addPair
      // drops pairs already recorded.
      if (func instanceof BadgeProvider) {
        ButtonFuncPair pair = new ButtonFuncPair();
        pair.func = func;
        pair.button = holder.button;
        addPair(pair);
      }

      boolean isfaxlock = false;

      if (func instanceof FaxTxFunc) {
        FaxTxFunc ftx = (FaxTxFunc) func;
        isfaxlock = ftx.isMIsFaxTxLocked();
      } else if (func instanceof FaxRxFunc) {
        FaxRxFunc frx = (FaxRxFunc) func;
        isfaxlock = frx.isMIsFaxRxLocked();
      }

      if (isfaxlock) {
        holder.icon.setVisibility(View.VISIBLE);
      } else {
        holder.icon.setVisibility(View.GONE);
      }
      return convertView;
    }

    /**
     * Two pairs match only when both the function and the button are equal, so a recycled button
     * shown for a new function adds a new pair.
     */
    private synchronized void addPair(ButtonFuncPair pair) {
      for (ButtonFuncPair p : pairs)
        if (p.func.equals(pair.func) && p.button.equals(pair.button)) return;
      pairs.add(pair);
    }
  }

  private static class ItemViewHolder {
    TopFuncButton button;
    ImageView icon;
  }

  /**
   * Progress dialog that startFaxRxCheck attaches to each CheckFaxMemoryTask.
   */
  private ProgressDialogFragment createWaitDialog() {
    ProgressDialogFragment.ProgressDialogBuilder builder = new ProgressDialogFragment.ProgressDialogBuilder(context);
    builder.setTitle(R.string.qr_code_scan);
    builder.setMessage(R.string.common_msg_is_loading);
    return builder.build();
  }

  /**
   * Called on LoadFuncsTask's background thread. For a Wi-Fi device with capabilities, the flag is
   * set true when either the fax or the address-book capability is missing, and the device is
   * saved back as the default.
   */
  private void updateDeviceState(DeviceBase device, FuncList list) {
    try {
      if (device instanceof WifiDevice) {
        Capabilities capabilities = device.getPhoenixAdapter().getCapabilities();
        if (capabilities != null) {
          ((WifiDevice) device).setBc4REDFirmUpdate(capabilities.getFax() == null || capabilities.getAddressBook() == null);
          TheApp centralObj = getApplicationContext();
          centralObj.getDeviceList().setDefault(device);
          centralObj.saveSettings();
        }
      }
    } catch (Exception e) {
      /* nop */
    } finally {
      // connectivityを元にファンクションを設定
      for (FuncBase func : list) {
        if (!(func instanceof FaxRxFunc)) continue;
        FaxRxFunc faxFunc = (FaxRxFunc) func;
        faxFunc.updateVisiblity(device);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Portrait is forced unless the resources allow several orientations.
    if (!getResources().getBoolean(R.bool.screen_orientation_multi)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    TheApp app = Checks.requireNonNull(super.getApplicationContext());

    // If the application object is not ready, the activity closes before reading any state.
    if (!TheApp.getInstance().isReady()) {
      finish();
      return;
    }

    funcUuid = (UUID) getIntent().getSerializableExtra("extra.uuid");
    if (funcUuid == null) {
      reportError("no uuid");
      return;
    }

    FuncBase func = app.getFuncList().get(funcUuid);
    // The UUID must name a SubFuncBase, because only that type supplies the sub-function list
    // shown here.
    if (!(func instanceof SubFuncBase)) {
      reportError("wrong uuid class");
      return;
    }
    subFunc = (SubFuncBase) func;

    setContentView(R.layout.sub_func_activity);
    listView = Checks.checkNotNull(super.findViewById(R.id.list), "R.id.list");

    // 接続状態によってはデバイス情報を非同期で取得してからリストを作成する
    if (DeviceTypeUtil.isCdwLaserModel(app.getDeviceList().getDefault().getConnector())) {
      new LoadFuncsTask().execute();
    } else {
      adapter = new FuncAdapter(subFunc.getSubFuncList().subList(new Predicate<FuncBase>() {
        public boolean isVisible(FuncBase input) {
          return input.getVisibility() == View.VISIBLE;
        }

        @Override
        public boolean apply(FuncBase input) {
          return isVisible(input);
        }
      }));
      listView.setAdapter(adapter);
    }

    listView.setOnItemClickListener(itemClickListener);
  }

  private long lastClickTime = 0;  // ミリ秒
  private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // 前回のクリック時刻をチェック
      long elapsedTime = System.currentTimeMillis() - lastClickTime;
      lastClickTime = System.currentTimeMillis();
      // lastClickTime is updated even for ignored taps. For example, taps at 1000, 1300 and 1700
      // ms are 300 and 400 ms apart, so the last two are both dropped. The first tap compares
      // against 0, so its elapsed time is large and it is accepted.
      if (0 < elapsedTime && elapsedTime <= 500) return; // 0.5秒以内のボタン押下は無効

      FuncAdapter adapter = (FuncAdapter) Checks.requireNonNull(parent).getAdapter();
      if (adapter == null) return;

      FuncBase func = adapter.getItem(position);
      if (func instanceof FaxRxFunc) {
        FaxRxFunc ff = (FaxRxFunc) func;
        if (ff.isMIsFaxRxLocked()) {
          String title = getString(R.string.locked);
          String msg = getString(R.string.text_device_locked_content);
          ff.showDeviceFuncLockedDialog(getDialogFragmentManager(), SubFuncActivity.this, title, msg, "fax_rx_locked");
        } else {
          pendingCheckTask = new CheckFaxMemoryTask(ff);
          // If the permission feature is off or the permissions are already granted, the check
          // starts now. Otherwise it starts later through onPermissionGranted, which reuses the
          // pendingCheckTask set just above.
          if (!PermissionHelper.permissionsEnabled || PermissionHelper.checkAndRequestPermissions(SubFuncActivity.this, PermissionHelper.storagePermissions(), 23, 2001)) {
            startFaxRxCheck();
          }
        }
      } else {
        FaxTxFunc ff = (FaxTxFunc) func;
        if (ff.isMIsFaxTxLocked()) {
          String title = getString(R.string.locked);
          String msg = getString(R.string.text_device_locked_content);
          ff.showDeviceFuncLockedDialog(getDialogFragmentManager(), SubFuncActivity.this, title, msg, "fax_tx_locked");
        } else {
          startFuncActivity(func);
        }

      }
      // Logged for every accepted click, including locked ones and fax-receive clicks whose check
      // has not finished.
      BfirstLogUtils.sendTopMenuFunctionInfo(func.getEntryActivityClass());
    }
  };

  private void startFuncActivity(FuncBase func) {
    Intent intent = new Intent();
    intent.setClass(context, func.getEntryActivityClass());
    intent.putExtra("extra.uuid", func.getUuid());
    // Its return comes back through onActivityResult, which re-checks the default device.
    startActivityForResult(intent, 1000);
  }

  /**
   * Needs pendingCheckTask to be non-null, which the fax-receive click branch ensures before any
   * call path reaches here.
   */
  private void startFaxRxCheck() {
    pendingCheckTask.setProgressDialog(createWaitDialog());
    pendingCheckTask.setFragmentManager(getDialogFragmentManager());
    pendingCheckTask.execute();
  }

  class CheckFaxMemoryTask extends DialogAsyncTask<Void, Boolean> {
    private final FaxRxFunc func;

    public CheckFaxMemoryTask(FaxRxFunc func) {
      this.func = func;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      OidFactory.BrSupportedFaxMemoryReceiveMode mode = func.execGetBrCurrentFaxMemoryReceiveMode();
      // Both UNKNOWN and Storage count as usable, so an unreadable mode still lets the user in;
      // any other mode yields false.
      return OidFactory.BrSupportedFaxMemoryReceiveMode.UNKNOWN.equals(mode) || OidFactory.BrSupportedFaxMemoryReceiveMode.Storage.equals(mode);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
      super.onPostExecute(aBoolean);
      // A false or null result shows the how-to-use dialog under the tag that onDialogResult and
      // onItemClick2 match on, instead of opening the receive screen.
      if (aBoolean == null || !aBoolean) {
        DialogFactory.createFaxRxHowToUseDialog(context, SubFuncActivity.this)
            .show(getDialogFragmentManager(), "fax.rx.how.to.use");
      } else {
        startFuncActivity(func);
      }
    }
  }

  @Override
  public void onCancelled2(ProgressDialogFragment dialog) {
    if (pendingCheckTask != null) {
      pendingCheckTask.cancel(true);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    TheApp centralObj = getApplicationContext();
    DeviceBase device = centralObj.getDeviceList().getDefault();
    // If the default device has no fax-send adapter, the activity returns RESULT_CANCELED and
    // closes, yet startTopActivity below still runs.
    if (!device.hasFaxTxAdapter()) {
      setResult(RESULT_CANCELED);
      finish();
    }

    super.startTopActivity(this, false);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  /* Observable対応 */
    if (adapter == null || adapter.getCount() == 0)
      return;
    for (int i = 0; i < adapter.getCount(); i++)
      adapter.getItem(i).deleteObserver(this);

    // Unhooks each recorded row button from its badge-providing function, then forgets the pairs.
    synchronized (adapter.pairs) {
      for (ButtonFuncPair pair : adapter.pairs) {
        pair.func.deleteObserver(pair.button);
      }
      adapter.pairs.clear();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    super.startTopActivity(this, false);
    TheApp centralObj = getApplicationContext();
    DeviceBase device = centralObj.getDeviceList().getDefault();
    if (!device.hasFaxTxAdapter()) {
      // If the activity is already finishing, this returns early, so setResumed and the observer
      // setup below are skipped.
      if (isFinishing()) return;
      setResult(RESULT_CANCELED);
      finish();
    }

    super.setResumed(true);

    /* Observable対応 */
    if (adapter == null || adapter.getCount() == 0) return;
    // Observers are added on every resume while removal happens only in onDestroy.
    for (int i = 0; i < adapter.getCount(); i++)
      adapter.getItem(i).addObserver(this);

  }

  @Override
  public void onDialogResult(ImageDialogFragment fragment, int which) {
    // Only the fax-receive how-to-use dialog is handled: the positive button opens the link from
    // resources, and any other button just dismisses the dialog.
    if ("fax.rx.how.to.use".equals(fragment.getTag())) {
      switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
          Uri uri = Uri.parse(context.getString(R.string.SAR_link_URL));
          startActivity(new Intent(Intent.ACTION_VIEW, uri));
          break;
        case DialogInterface.BUTTON_NEGATIVE:
          fragment.dismiss();
          break;
        default:
          fragment.dismiss();
          break;
      }
    }
  }

  @Override
  public void update(Observable o, Object arg) {
    if (adapter == null) return;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        adapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  public void onItemClick2(AlertDialogFragment fragment, int which) {
    // In this dialog the negative button opens the link. onDialogResult uses the positive
    // button for the same action.
    if (fragment.getTag().equals("fax.rx.how.to.use") && which == DialogInterface.BUTTON_NEGATIVE) {
      Uri uri = Uri.parse(context.getString(R.string.SAR_link_URL));
      startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
  }

  @Override
  public void onPermissionGranted(int requestCode) {
    startFaxRxCheck();
  }
}
