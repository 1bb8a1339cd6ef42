/*
 * Turns a source document into page bitmaps with a client adapter chosen by the job ticket's type.
 * Each bitmap URI the output adapter reports is wrapped in a preview item, appended to the
 * destination list, and either passed to a piped virtual printer or marked printable directly. The
 * background step starts the printer, runs the base conversion, then ends the printer. When the
 * task finishes or is cancelled, the printer observer is detached, NFC listening is set back to
 * PrintReady, and either an error dialog is shown or the touch preview gets the printable items.
 * Errors are kept in two slots: the base task's throwable, where the first error wins, and a
 * separate throwable for errors raised inside the observer.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.bbeam.nfc.uty.BBeamControlFragment;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.TheApp;
import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.conv.ClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.CloudConverterTaskBase;
import com.obvovan.mfc.brprint.v2.conv.CloudHttpClient;
import com.obvovan.mfc.brprint.v2.conv.FileOutputAdapter;
import com.obvovan.mfc.brprint.v2.conv.office.OfficeClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfJobTicket;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfLocalAdapterV2;
import com.obvovan.mfc.brprint.v2.conv.pdf.PdfLocalJobTicket;
import com.obvovan.mfc.brprint.v2.conv.text.TextClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.text.TextClientAdapterV2;
import com.obvovan.mfc.brprint.v2.conv.text.TextJobTicket;
import com.obvovan.mfc.brprint.v2.conv.text.TextJobTicketV2;
import com.obvovan.mfc.brprint.v2.conv.web.ImageDivideClientAdapter;
import com.obvovan.mfc.brprint.v2.conv.web.ImageDivideJobTicket;
import com.obvovan.mfc.brprint.v2.dev.vp.PipedVirtualPrinter;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItem;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItemList;
import com.obvovan.mfc.brprint.v2.ui.parts.print.PipedVirtualPrinterTaskBase;
import com.obvovan.mfc.edittor.preview.ScaleMode;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import lombok.Data;
import lombok.NonNull;
import lombok.experimental.Accessors;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;

/**
 * Callers set the destination list, virtual printer, touch preview view, its parameters and the
 * finish listener through the chained setters before the task runs, because onPreExecute and the
 * observer read them through the getters.
 */
class ImagePreviewCloudVPTask extends CloudConverterTaskBase {

  /**
   * デバッグ用タグ
   */
  private static final String TASK_TAG = "" + ImagePreviewCloudVPTask.class.getSimpleName();

  // ///////////////////////////////////////////////////////////////
  // 準備: パラメータ
  // /////////////////////////////////////////////////////////////

  @Data @Accessors(chain = true) static class Params {

    // 保存先ディレクトリ
    private File outDir = Environment.getExternalStorageDirectory();

    /**
     * This list goes to the FileOutputAdapter built in the private constructor; the copy
     * constructor shares this one instance instead of copying it.
     */
    @NonNull
    private List<Uri> outUriList = new ArrayList<>();

    // 変換元ファイルのURI
    @NonNull
    private Uri srcUri = Preconditions.checkNotNull(Uri.parse("file:///for.example.pdf"));

    // 変換元ファイルのMIME
    @NonNull
    private String srcMime = Preconditions.checkNotNull("application/pdf");

    // 文書変換サービス用ジョブチケット情報
    @NonNull
    private CloudConvertJobTicket cloudConvertJobTicket = new CloudConvertJobTicket();

    // web保存用ファイル名
    @NonNull
    private String dlFileNameFormat = "download.%03d.jpg.cache";

    /**
     * 新規インスタンス生成
     * <p/>
     * src のインスタンスと同値・同値ハッシュのインスタンスを生成します。
     *
     * @param src コピー元
     */
    public Params(final Params src) {

      // ジョブチケットはシリアライズによるクローンで複製する

      outDir = null != src.outDir ? new File(src.outDir.getAbsolutePath()) : null;
      // Only this field is assigned by reference, so a copied Params and its source share the same
      // output list, while outDir, srcUri and the ticket get new objects.
      outUriList = src.outUriList;
      srcUri = Uri.parse(src.srcUri.toString());
      srcMime = src.srcMime;
      // SerializationUtils.clone makes a deep copy through Java serialization, so the ticket and
      // everything it holds must be serializable or the copy fails with an exception.
      cloudConvertJobTicket = SerializationUtils.clone(src.cloudConvertJobTicket); // Apache commons-lang
      dlFileNameFormat = src.dlFileNameFormat;
    }

    /**
     * 新規インスタンス生成する
     * <p/>
     *
     * @param src ジョブチケット
     */
    public Params(final CJT.CloudJobTicket src) {
      // The field initializers run before this line, so the default ticket already exists and
      // receives the cloud ticket, while the directory, URI, MIME type and file name format keep
      // their defaults.
      setCloudJobTicket(src);
    }

    /**
     * This writes into the existing ticket object instead of replacing it, and returns this so
     * calls can be chained.
     */
    public Params setCloudJobTicket(final CJT.CloudJobTicket ticket) {
      cloudConvertJobTicket.setCloudJobTicket(ticket);
      return this;
    }
  }

  // ///////////////////////////////////////////////////////////////
  // インスタンス
  // /////////////////////////////////////////////////////////////
  private final android.content.Context context;
  /**
   * The private constructor stores the same activity here and in context; fragmentManager is used
   * both to switch NFC listening mode and to show dialogs.
   */
  private final FragmentActivity activity;
  private final FragmentManager fragmentManager;
  private final Params params;



  // ///////////////////////////////////////////////////////////////
  // ここからはセッターゲッター
  // /////////////////////////////////////////////////////////////

  /**
   * 仮想プリンタ監視オブジェクト
   */
  private ImagePreviewVPTask.VirtualPrintStoredObserver vpObserver = null;

  /**
   * 出力先画像リスト
   */
  private List<ImagePrintPreviewItem> destItemList = null;

  /**
   * 仮想プリンタオブジェクト
   */
  private PipedVirtualPrinter virtualPrinter = null;

  /**
   * タッチプレビューオブジェクト
   */
  private TouchPreviewView touchPreviewView = null;

  /**
   * タッチプレビュー用タッチプレビューパラメータオブジェクト
   */
  private TouchPreviewParams touchPreviewParams = null;

  /**
   * The cloud output observer appends one item to this list for each converted image; when it is
   * null, the items are not collected.
   */
  public List<ImagePrintPreviewItem> getDestItemList() {
    return destItemList;
  }

  public ImagePreviewCloudVPTask setDestItemList(List<ImagePrintPreviewItem> destItemList) {
    this.destItemList = destItemList;
    return this;
  }

  public PipedVirtualPrinter getVirtualPrinter() {
    return virtualPrinter;
  }

  /**
   * With a null printer, each source image is used as its own printable image and the printer
   * start and end steps do nothing.
   */
  public ImagePreviewCloudVPTask setVirtualPrinter(PipedVirtualPrinter virtualPrinter) {
    this.virtualPrinter = virtualPrinter;
    return this;
  }

  public TouchPreviewView getTouchPreviewView() {
    return touchPreviewView;
  }

  /**
   * onPostExecute updates the preview only when this view and the preview parameters are both set.
   */
  public ImagePreviewCloudVPTask setTouchPreviewView(TouchPreviewView touchPreviewView) {
    this.touchPreviewView = touchPreviewView;
    return this;
  }

  public TouchPreviewParams getTouchPreviewParams() {
    return touchPreviewParams;
  }

  /**
   * The item list inside these parameters becomes the target of the printer observer in
   * onPreExecute and is later filtered down to printable items for the preview.
   */
  public ImagePreviewCloudVPTask setTouchPreviewParams(TouchPreviewParams touchPreviewParams) {
    this.touchPreviewParams = touchPreviewParams;
    return this;
  }

  /**
   * フィニッシュリスナー
   */
  private PipedVirtualPrinterTaskBase.OnTaskFinishedListener onFinishedListener;

  /**
   * The listener is called with false only when the task ends with no error and a non-empty result
   * list; the cancel, error, empty-result and finishing-activity paths never call it.
   */
  public ImagePreviewCloudVPTask setOnFinishedListener(PipedVirtualPrinterTaskBase.OnTaskFinishedListener val) {
    onFinishedListener = val;
    return this;
  }

  /**
   * クラウドファイル変換結果パイプ
   *
   * <p>
   * クラウドのファイル変換結果(FileOutputAdapter)を参照するオブザーバです。
   * 結果は出力先画像リストに追加され、仮想プリンタに渡されます。
   * </p>
   */
  private final Observer cloudFileOutputObserver = new Observer() {
    /**
     * ファイル出力アダプタから update 通知がきたときに呼び出される
     *
     * @param observable コールバック発生元オブジェクト
     * @param obj        通知オブジェクト
     */
    @Override
    public void update(Observable observable, Object obj) {

      // Only Uri notifications are handled; null and any other object type are ignored.
      if (null == obj || !(obj instanceof Uri)) {
        return;
      }

      Uri bitmapImageUri = (Uri) obj;
      // Each converted image becomes a new item whose source bitmap is the reported URI.
      ImagePrintPreviewItem theStore = new ImagePrintPreviewItem(); // アイテム生成
      theStore.setSourceBitmapUri(bitmapImageUri);

      // 出力先画像リストにアイテムを追加する
      List<ImagePrintPreviewItem> infoList = getDestItemList();
      // The item is kept only when a destination list has been set.
      if (null != infoList) {
        infoList.add(theStore);
      }

      PipedVirtualPrinter vp = getVirtualPrinter();
      // Without a printer, the item is marked printable right away, and vpObserver is notified
      // directly so the preview list still receives it.
      if (null == vp) {

        // 仮想プリンタが無い場合はソース画像をそのまま印刷可能画像とする
        theStore.setPrintableBitmapUri(bitmapImageUri);
        if (null != vpObserver) {
          vpObserver.update(observable, theStore);
        }
        return;
      }
      // Each of the three expected failures is logged, stored as the observer error and cancels
      // the task, so onCancelled runs instead of onPostExecute.
      try {

        // 仮想プリンタオブジェクトにアイテムを登録する
        vp.addImage(theStore);
      } catch (FileNotFoundException ex) {
        Log.w(TASK_TAG, "update", ex);
        setObserverThrowable(ex);
        ImagePreviewCloudVPTask.this.cancel(true); // cancel(true) : 終了後に onCancelled が呼び出される
      } catch (OutOfMemoryError ex) {
        Log.w(TASK_TAG, "update", ex);
        setObserverThrowable(ex);
        ImagePreviewCloudVPTask.this.cancel(true); // cancel(true) : 終了後に onCancelled が呼び出される
      } catch (VirtualPrinterException ex) {
        Log.w(TASK_TAG, "update", ex);
        setObserverThrowable(ex);
        ImagePreviewCloudVPTask.this.cancel(true); // cancel(true) : 終了後に onCancelled が呼び出される
      } catch (Throwable ex) {
        // Any other throwable goes to the application's failure handler and does not cancel the
        // task here.
        TheApp.failThrowable(TASK_TAG, ex);
      }
    }
  };

  /**
   * Static default mode shared by all instances; the two-argument constructors pass it along in
   * place of an explicit mode.
   */
  private static int otherFileConvertMode = -1;

  /**
   * インスタンス生成オーバーロード(Fragment 版)
   * <p>
   *
   * @param fragment フラグメントオブジェクト
   * @param params   設定情報
   */
  ImagePreviewCloudVPTask(final Fragment fragment, final Params params) {
    // The fragment must be attached to an activity, or checkNotNull fails before any task state is
    // built.
    this(Preconditions.checkNotNull(fragment.getActivity(), "activity"), params);
  }

  /**
   * This overload takes an explicit conversion mode and builds a new HTTP client, just as the
   * activity overload does.
   */
  ImagePreviewCloudVPTask(final Fragment fragment, final Params params, int _otherFileConvertMode) {
    this(
        Preconditions.checkNotNull(fragment.getActivity(), "activity"),
        Preconditions.checkNotNull(fragment.getActivity().getSupportFragmentManager(), "FragmentManager"),
        params,
        new CloudHttpClient(Preconditions.checkNotNull(new DefaultHttpClient())),
        _otherFileConvertMode);
  }

  /**
   * インスタンス生成(FragmentActivity 版)
   *
   * @param activity FragmentActivity オブジェクト
   * @param params   設定情報
   */
  private ImagePreviewCloudVPTask(final FragmentActivity activity, final Params params) {
    // Every task gets its own CloudHttpClient wrapping a new DefaultHttpClient.
    this(
        activity,
        Preconditions.checkNotNull(activity.getSupportFragmentManager(), "FragmentManager"),
        params,
        new CloudHttpClient(Preconditions.checkNotNull(new DefaultHttpClient())),
        otherFileConvertMode);
  }

  /**
   * クライアントアダプタ作成スタティックメソッド
   * <p>
   * 変換対象の文書ファイルの種別に対応したファイル変換オブジェクトを生成します。
   *
   * @return ClientAdapter オブジェクト
   */
  private static ClientAdapter<?> createClientAdapter(Context context, CloudConvertJobTicket ticket, CloudHttpClient cloudHttpClient, int _otherFileConvertMode) {

    // The first matching instanceof wins, so a ticket that matches several types gets the earliest
    // adapter; a ticket matching none, such as the plain default ticket in Params, falls through
    // to the office adapter. Only the PDF and office adapters receive the HTTP client.
    if (ticket instanceof TextJobTicket) {
      return new TextClientAdapter(context);
    } else if (ticket instanceof TextJobTicketV2) {
      return new TextClientAdapterV2(context);
    } else if (ticket instanceof PdfLocalJobTicket) {
      return new PdfLocalAdapterV2(context);
    } else if (ticket instanceof PdfJobTicket) {
      return new PdfClientAdapter(context, cloudHttpClient);
    } else if (ticket instanceof ImageDivideJobTicket) {
      return new ImageDivideClientAdapter(context);
    } else {
      return new OfficeClientAdapter(context, cloudHttpClient);
    }
  }

  /**
   * インスタンス生成プライベートメソッド
   * <p>
   * コンストラクタメソッド
   */
  private ImagePreviewCloudVPTask(
      final FragmentActivity activity,
      final FragmentManager fragmentManager, final Params params,
      final CloudHttpClient cloudHttpClient, int _otherFileConvertMode) {

    // スーパークラスインスタンス生成
    super(activity,
        Preconditions.checkNotNull(params.getSrcUri(), "params.srcUri"),
        Preconditions.checkNotNull(params.getSrcMime(), "params.srcMime"),
        Preconditions.checkNotNull(params.getCloudConvertJobTicket(), "params.jobTicket"),
        new FileOutputAdapter(activity,
            Preconditions.checkNotNull(params.getOutUriList(), "params.outUriList"),
            Preconditions.checkNotNull(params.getOutDir(), "params.outDir"),
            Preconditions.checkNotNull(params.getDlFileNameFormat(), "params.dlFileNameFormat")
        ),
        createClientAdapter(activity,
            Preconditions.checkNotNull(params.getCloudConvertJobTicket(), "params.cloudConvertJobTicket"),
            cloudHttpClient,
            _otherFileConvertMode
        )
    );

    // The output observer is registered only after these fields are set, because its update path
    // reads instance state through the getters.
    this.context = activity;
    this.activity = activity;
    this.fragmentManager = fragmentManager;
    this.params = params;

    // クラウドファイル保存用アダプタの出力を監視するオブザーバを登録する
    this.getOutputAdapter().addObserver(cloudFileOutputObserver);
  }

  // ///////////////////////////////////////////////////////////////
  // オブザーバ内エラー
  //
  // オブザーバ内で発生したエラーを、BG処理のエラーとは別に保持する。
  // /////////////////////////////////////////////////////////////

  private Throwable observerThrowable = null;

  /**
   * Errors from the observer are kept apart from the base task's throwable so the cancel path can
   * react to them alone.
   */
  private Throwable getObserverThrowable() {
    return observerThrowable;
  }

  /**
   * Unlike setThrowableIfNull, this overwrites any earlier value, so the last observer error is
   * the one kept.
   */
  private ImagePreviewCloudVPTask setObserverThrowable(final Throwable val) {
    observerThrowable = val;
    return this;
  }


  // ///////////////////////////////////////////////////////////////
  // データ更新
  // /////////////////////////////////////////////////////////////

  /**
   * タスク開始時に呼ばれる
   *
   * <p>
   * 仮想プリンタオブジェクトに渡すアイテムの仮想プリンタオブザーバを作成します。
   * 作成されたオブザーバは仮想プリンタオブジェクトに登録されます。
   * </p>
   */
  @Override
  protected void onPreExecute() {

    // スーパークラスのメソッド呼び出し
    super.onPreExecute();

    // NFC の Enable/Disable を通知
    BBeamControlFragment.setNfcListenMode(fragmentManager, BBeamControlFragmentBase.NfcListenMode.Ignored);

    // 仮想プリンタオブジェクトを取得する
    PipedVirtualPrinter vp = getVirtualPrinter();

    // タッチプレビュー用タッチプレビューパラメータオブジェクトを取得する
    TouchPreviewParams params = getTouchPreviewParams();

    // 出力先画像リストを取得する
    List<ImagePrintPreviewItem> parentDest = getDestItemList();

    // タッチプレビュー用タッチプレビューパラメータオブジェクトから画像リストを取得する
    ImagePrintPreviewItemList dest = null != params ? (ImagePrintPreviewItemList) params.getItemInfoList() : null;

    // 画像リストが取得できた場合
    if (null != dest) {

      // 仮想プリンタオブザーバを作成する
      vpObserver = new ImagePreviewVPTask.VirtualPrintStoredObserver(dest);
    }

    // 仮想プリンタオブジェクトと画像リストが取得できて、
    // 画像リストが出力先画像リストと別のインスタンスの場合
    if (null != vp && null != dest && dest != parentDest) {

      // 仮想プリンタ実行時オブザーバを仮想プリンタオブジェクトに登録する
      vp.addObserver(vpObserver);
    }
  }

  /**
   * クラウド変換実行
   * <p>
   * 仮想プリンタ開始、クラウド変換、仮想プリンタ終了の順で処理を行う。
   * 仮想プリンタの開始に失敗した場合は null を返却する。
   *
   * @param unused バックグランドに渡す必要な情報(カラ)
   * @return Bitmap リスト(Uri)
   */
  @Override
  protected List<Uri> doInBackground(Void... unused) {

    // 仮想プリンタを開始する。失敗した場合には null を返す。
    if (!startVirtualPrinterIfExist()) {
      // When the printer fails to start, conversion is skipped and the start error is already
      // recorded, so onPostExecute shows the error dialog.
      return null;
    }

    // スーパークラスの処理を実行する
    List<Uri> result = super.doInBackground(unused);

    // 仮想プリンタを終了する。失敗した場合でも Bitmap リスト(Uri)を返却する。
    endVirtualPrinterIfExist();

    // The result is returned even if ending the printer failed; that failure is recorded only when
    // no earlier error exists.
    return result;
  }

  /**
   * 仮想プリンタ開始処理
   * <p>
   * 仮想プリンタが存在しない場合はなにもしない。
   * 仮想プリンタが存在する場合には、仮想プリンタスレッドを開始する。
   * </p>
   *
   * @return 成功したら true
   */
  private boolean startVirtualPrinterIfExist() {
    // 仮想プリンタオブジェクトを取得する
    PipedVirtualPrinter vp = getVirtualPrinter();

    // 仮想プリンタオブジェクトが取得できない場合
    if (null == vp) {

      // 何もしないで終了する（true）
      return true;
    }

    // 仮想プリンタを開始する*************************
    try {
      // Only OutOfMemoryError, VirtualPrinterException and FileNotFoundException are caught and
      // recorded; any other throwable propagates out of doInBackground.
      vp.startPrinter();
      return true;
    } catch (OutOfMemoryError ex) {
      setThrowableIfNull(ex);
    } catch (VirtualPrinterException ex) {
      setThrowableIfNull(ex);
    } catch (FileNotFoundException ex) {
      setThrowableIfNull(ex);
    }
    // Reached only after one of the caught errors has been recorded.
    return false;
  }

  /**
   * 仮想プリンタ終了処理
   * <p>
   * 仮想プリンタが存在しない場合はなにもしない。
   * 仮想プリンタが存在する場合には、仮想プリンタスレッドを終了する。
   * </p>
   *
   * @return 成功したら true
   */
  private boolean endVirtualPrinterIfExist() {
    // 仮想プリンタオブジェクトを取得する
    PipedVirtualPrinter vp = getVirtualPrinter();

    // 仮想プリンタオブジェクトが取得できない場合
    if (null == vp) {

      // 何もしないで終了する（true）
      return true;
    }

    // 仮想プリンタを終了する*************************
    try {
      // Ending the printer catches and records the same three error types as starting it.
      vp.endPrinter();

      return true;
    } catch (OutOfMemoryError ex) {
      setThrowableIfNull(ex);
    } catch (VirtualPrinterException ex) {
      setThrowableIfNull(ex);
    } catch (FileNotFoundException ex) {
      setThrowableIfNull(ex);
    }
    return false;
  }

  /**
   * 未設定時のみのエラー設定
   * <p>
   * 第1引数のオブジェクトをエラーとして設定します。
   * すでにエラーが設定されている場合、なにもしません。
   *
   * @param cause 設定するオブジェクト
   */
  private void setThrowableIfNull(Throwable cause) {
    // The first error wins: if startPrinter records a FileNotFoundException, a later
    // VirtualPrinterException from endPrinter is dropped.
    if (null == getThrowable()) {
      super.setThrowable(cause);
    }
  }


  // ///////////////////////////////////////////////////////////////
  // キャンセル用
  // /////////////////////////////////////////////////////////////

  @Override protected void onCancelled(List<Uri> result) {

    // スーパークラスの処理を実行する
    super.onCancelled(result);

    // 仮想プリンタオブザーバを外す *************************
    PipedVirtualPrinter vp = getVirtualPrinter();
    // The observer is detached and then cleared so a later notification from the printer cannot
    // reach a finished task.
    if (null != vp) {

      if (null != vpObserver) {
        vp.deleteObserver(vpObserver);
      }
    }
    vpObserver = null;

    // NFC の Enable/Disable を通知
    BBeamControlFragment.setNfcListenMode(fragmentManager, BBeamControlFragmentBase.NfcListenMode.PrintReady);

    // オブザーバ内でエラーが発生した場合
    Throwable e = getObserverThrowable();

    // メモリ不足の場合のみエラーダイアログを表示する
    if (null != e && (e instanceof OutOfMemoryError)) {
      // On cancellation, only an OutOfMemoryError from the observer produces a dialog; the other
      // observer errors and the base throwable end the task without one.
      DialogFactory.createCloudConvertError(context, e).show(fragmentManager, getDialogTag());
    }
  }

  // ///////////////////////////////////////////////////////////////
  // 終了処理
  // /////////////////////////////////////////////////////////////

  /**
   * タスク終了時に呼ばれる
   *
   * <p>
   * 仮想プリンタオブジェクトからオブザーバを取り外します。
   * エラーが無く画像が取得できた場合は、印刷可能な画像のリストをタッチプレビューに設定します。
   * </p>
   *
   * @param destUriList クラウド変換して取得したBitmapのUri
   */
  @Override
  protected void onPostExecute(List<Uri> destUriList) {

    // スーパークラスの処理を実行する
    super.onPostExecute(destUriList);

    // NFC の Enable/Disable を通知
    BBeamControlFragment.setNfcListenMode(fragmentManager, BBeamControlFragmentBase.NfcListenMode.PrintReady);

    // 仮想プリンタオブザーバを外す *************************
    PipedVirtualPrinter vp = getVirtualPrinter();
    // The observer is detached and cleared here too, just as in onCancelled, because only one of
    // the two callbacks runs.
    if (null != vp) {

      if (null != vpObserver) {
        vp.deleteObserver(vpObserver);
      }
    }
    vpObserver = null;

    // 親(アクティビティ)が終了処理を開始している場合は、何もしない
    if (activity.isFinishing()) {
      // Once the activity is finishing, no dialog is shown, the preview is not touched and the
      // listener is not called.
      return;
    }

    // getThrowable を優先し、無ければオブザーバ内のエラーを使う
    // (どちらもエラーが発生した場合、片一方だけ通知する)
    Throwable e = getThrowable() != null ? getThrowable() : getObserverThrowable();

    // エラーが発生した場合
    if (null != e) {

      // クラウドエラーダイアログを表示する
      DialogFactory.createCloudConvertError(context, e).show(fragmentManager, getDialogTag());

      // エラーが発生していないが、BitMapが0っぽい場合
    } else {

      // A run with no error but a null or empty result shows the no-image dialog and does not call
      // the listener.
      if (null == destUriList || destUriList.isEmpty()) {

        DialogFactory.createCloudConvertNoImageError(context).show(fragmentManager, getDialogTag());

      } else {

        // タッチプレビュー用のパラメータを取得する
        TouchPreviewParams params = getTouchPreviewParams();

        // タッチプレビューを取得する *************************
        TouchPreviewView v = getTouchPreviewView();

        // タッチプレビューとタッチプレビュー用のパラメータが取得できた場合
        if (null != v && null != params) {

          // パラメータから画像リストを取得する
          List<ImagePrintPreviewItem> parentDest = params.getItemInfoList();

          // タッチプレビューを更新する
          params.setItemInfoList(sublistPrintable(parentDest)); // プレビューは印刷可能画像をつかうようにする
          // The view gets the filtered parameters, its scale mode is reset to UNKNOWN, and it is
          // invalidated so it redraws with the new images.
          v.setParams(params);
          v.setViewMode(ScaleMode.UNKNOWN);
          v.invalidate();
        }
        // The listener is called in this branch even when the view or its parameters were missing
        // and the preview was not updated.
        if (null != onFinishedListener) {
          onFinishedListener.onFinished(false);
        }
      }
    }
  }

  /**
   * Builds the list the preview shows: only items that already have a printable bitmap, so images
   * the printer has not yet produced are left out.
   */
  private List<ImagePrintPreviewItem> sublistPrintable(final List<ImagePrintPreviewItem> parentDest) {
    ImagePrintPreviewItemList choiceList = new ImagePrintPreviewItemList();
    for (ImagePrintPreviewItem one : parentDest) {
      if (one.hasPrintableBitmap()) {
        choiceList.add(one);
      }
    }
    // With 5 items of which 3 are printable, a new 3-item list is returned; when all 5 are
    // printable, the original list instance is returned unchanged.
    return choiceList.size() != parentDest.size() ? choiceList : parentDest;
  }



  // /////////////////////////////////////////////////////////////
  // ユーティリティ
  // /////////////////////////////////////////////////////////////

  /**
   * null 安全な参照
   *
   * @param <V>      保管する値の型
   * @param value    参照する変数
   * @param safeness null のときの保管値
   * @return value が null でなければ自分自身、null の場合は safeness
   */
  private static <V> V notNull(final V value, final V safeness) {
    // Returns value unless it is null; for example, notNull(null, dir) returns dir.
    return null != value ? value : safeness;
  }

}
