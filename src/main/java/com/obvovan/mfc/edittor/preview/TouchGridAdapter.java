/*
 * Feeds a grid of print items from a TouchPreviewParams source, showing each one as a thumbnail
 * with a checkbox and a 1-based number label. getView reuses row views whose ItemHolder tag binds
 * the item. Binding either shows a bitmap from the retained cache or schedules a
 * ThumbnailLoadTask, which scans the grid's attached rows in the background, decodes each missing
 * thumbnail and hands it back through the UI-thread handler. The holder then fades the image in
 * and places the checkbox at the image's top-right corner. lastChangeTime, compared with each
 * holder's boundTimestamp, forces rows to reload after the item source changes, and onDestroyView
 * stops further loading.
 */
package com.obvovan.mfc.edittor.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.edittor.edit.paper.RectS;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.edittor.util.PrintItem;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Setter;
import com.obvovan.mfc.edittor.R;
import com.obvovan.mfc.brprint.generic.AppLog;

public class TouchGridAdapter extends BaseAdapter implements DestroyableView {
  private static final String LOG_TAG = "" + TouchGridAdapter.class.getSimpleName();

  /**
   * Maps EXIF orientation constants to rotation degrees; get is overridden so any key not stored,
   * including null, returns 0 instead of null.
   */
  @SuppressLint("UseSparseArrays")
  private static Map<Integer, Integer> rotationByOrientation = new HashMap<Integer, Integer>() {
    @Override
    public Integer get(Object key) {
      return containsKey(key) ? super.get(key) : 0;
    }
  };

  static {
    rotationByOrientation.put(ExifInterface.ORIENTATION_NORMAL, 0);
    rotationByOrientation.put(ExifInterface.ORIENTATION_ROTATE_90, 90);
    rotationByOrientation.put(ExifInterface.ORIENTATION_ROTATE_180, 180);
    rotationByOrientation.put(ExifInterface.ORIENTATION_ROTATE_270, 270);
  }

  private final RectS bounds = null;
  private final Resources resources;

  private boolean destroyed;
  private ThumbnailLoadTask thumbnailTask = null;
  private Context context;
  private AbsListView gridView = null;
  /**
   * Starting size only: the constructor replaces it with the screen size, and validateTag
   * refreshes it before a reload. Thumbnails are requested at half of each side.
   */
  private Rect thumbSize = new Rect(0, 0, 400, 800);
  private TouchPreviewParams itemSource;

  /**
   * チェックボックスの状態が変化したときに呼び出されるリスナ
   */
  @Setter
  private CheckedChangeListener listener = null;
  /**
   * Bumped by setItemSource when the source changes; a holder whose boundTimestamp is older
   * reloads its thumbnail on its next bind.
   */
  private long lastChangeTime = System.currentTimeMillis();
  /**
   * Bitmaps kept by URI across row rebinding; retainBitmaps replaces the whole map, and bind
   * checks it before starting a background load.
   */
  private Map<Uri, Bitmap> bitmapCache = new HashMap <Uri, Bitmap>();
  private LayoutInflater inflater;

  /**
   * The no-argument Handler binds to the looper of the thread that builds the adapter, so that
   * thread must have a looper; every runnable posted here touches views and runs on that thread.
   */
  private final Handler handler = new Handler();

  private boolean paused = true;


  public TouchGridAdapter(Context context, TouchPreviewParams itemSource) {
    this.context = context;
    this.resources = context.getResources();
    this.itemSource = itemSource;

    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.thumbSize = BitmapUtils.getScreenSize(context);
  }

  @Override
  public int getCount() {
    return this.itemSource.getItemInfoList().size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Inflates one row and stores its views in a new ItemHolder set as the view tag, which getView
   * and the loader later read back. The checkbox gets the width of the check icon, which is
   * decoded here only to measure it, and the holder itself listens for checkbox changes.
   */
  @SuppressLint ("InflateParams")
  private View createItemView(Context context, ViewGroup viewGroup) {
    // layoutファイルから新しいViewを作成
    final View view = inflater.inflate(R.layout.edittor_touchgrid_item, null);
    final ItemHolder holder = new ItemHolder();

    holder.itemView = view;
    holder.thumbnail = (ImageView) view.findViewById(R.id.touchgrid_item_image);
    holder.checkBox = (CheckBox) view.findViewById(R.id.touchgrid_item_checkbox);
    holder.label = (TextView) view.findViewById(R.id.touchgrid_item_text);
    holder.shownBitmap = null;
    holder.pendingBitmap = null;
    holder.exifOrientation = ExifInterface.ORIENTATION_NORMAL;

    Resources res = context.getResources();
    Bitmap checkBitmap = BitmapFactory.decodeResource(res, R.drawable.document_ic_check);
    int checkWidth = checkBitmap.getWidth();

    if (holder.checkBox != null) {
      holder.checkBox.setWidth(checkWidth);
      holder.checkBox.setOnCheckedChangeListener(holder);
    }

    view.setTag(holder);
    return view;
  }


  /**
   * Computes margins that pin the checkbox to the top-right corner of the image as fitted inside
   * parentView, scaling by the smaller of the height and width ratios. For example, a 300x400
   * parent with no padding and a 600x400 image gives rh=1 and rw=0.5. The fitted image is then
   * 300x200, the top margin is (400-200)/2=100, and the right margin is 0 plus checkboxMarge. With
   * no drawable, or when the available space is zero, only half the padding and margins are used.
   */
  private FrameLayout.LayoutParams computeThumbnailLayout(View parentView, FrameLayout.LayoutParams params, ImageView thumbnail) {
    Context context = this.context;
    int checkboxMarge = context.getResources().getDimensionPixelSize(R.dimen.touch_grid_checkbox_margetop);

    FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(thumbnail.getLayoutParams());
    double verticalMargin = tp.topMargin + thumbnail.getPaddingTop() + tp.bottomMargin + thumbnail.getPaddingBottom();
    double horizontalMargin = tp.leftMargin + tp.rightMargin + thumbnail.getPaddingLeft() + thumbnail.getPaddingRight();
    double parentHeight = parentView.getHeight();
    double parentWidth = parentView.getWidth();
    double vh = parentHeight - verticalMargin;
    double vw = parentWidth - horizontalMargin;

    // 画像が未設定の場合は余白のみで配置する
    if (thumbnail.getDrawable() == null) {
      params.setMargins(0, (int) (verticalMargin / 2), (int) (horizontalMargin / 2) + checkboxMarge, 0);
      return params;
    }

    double ih = thumbnail.getDrawable().getIntrinsicHeight();
    double iw = thumbnail.getDrawable().getIntrinsicWidth();
    double rh = vh / ih;
    double rw = vw / iw;
    if (isApproxEqual(rh, rw)) {
      boolean fitZero = isApproxEqual(rw, 0);
      if (fitZero) {
        params.setMargins(0, (int) (verticalMargin / 2), (int) (horizontalMargin / 2) + checkboxMarge, 0);
        return params;
      }
    }

    double ratio = rh < rw ? rh : rw;
    long fitHeight;
    long fitWidth;
    // When rh and rw are equal, ratio matches rh, so this height-bound branch is taken.
    if (isApproxEqual(ratio, rh)) {
      fitHeight = Math.round(vh);
      fitWidth = Math.round(iw * rh);
    } else {
      fitHeight = Math.round(ih * rw);
      fitWidth = Math.round(vw);
    }

    params.setMargins(0, (int) ((parentHeight - fitHeight) / 2), (int) ((parentWidth - fitWidth) / 2) + checkboxMarge, 0);
    return params;
  }


  /**
   * Uses an absolute tolerance of 1e-8, not a relative one.
   */
  private boolean isApproxEqual(double d1, double d2) {
    return Math.abs(d1 - d2) < 0.00000001;
  }

  /**
   * A new task is needed only when none exists, the current one is cancelled, or it has already
   * entered doInBackground and may have passed the newly bound row; a task still waiting will see
   * the row when it scans. The check is repeated inside the posted runnable because several binds
   * can queue runnables before any of them runs, and only the first should replace the task.
   */
  private void startLoadingThumbnails() {
    if (destroyed){
      return;
    }
    if (thumbnailTask==null || thumbnailTask.isCancelled() || thumbnailTask.started.get()) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (destroyed || !(thumbnailTask==null || thumbnailTask.isCancelled() || thumbnailTask.started.get())) {
            return;
          }
          if (thumbnailTask != null) {
            thumbnailTask.cancelTask();
          }
          thumbnailTask = (ThumbnailLoadTask) new ThumbnailLoadTask().execute();
        }
      });
    }
  }

  /**
   * Background loader whose single pass decodes thumbnails for the rows attached to gridView when
   * it runs; rows bound later rely on startLoadingThumbnails creating another task. rotateMatrix
   * and decodeOptions are reused for every row in the pass.
   */
  private class ThumbnailLoadTask extends AsyncTaskWithTPE <Void, ItemHolder, Void> {

    private final String logTag = ThumbnailLoadTask.class.getSimpleName();

    private Matrix rotateMatrix = new Matrix();
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Set at the start of doInBackground and read from the UI thread, hence atomic.
     */
    private AtomicBoolean started = new AtomicBoolean();

    /**
     * Walks the grid's attached children, stops once the task is cancelled, and returns how many
     * rows got a bitmap posted.
     */
    private int validateVisibleTags() {
      int cnt = 0;
      int visibleChildCount = gridView != null ? gridView.getChildCount() : 0;
      for (int cIdx = 0; cIdx < visibleChildCount; cIdx++) {
        if (!ThumbnailLoadTask.this.isCancelled()) {
          View child = gridView.getChildAt(cIdx);
          Object _tag = (child != null) ? child.getTag() : null;
          if (_tag != null && _tag instanceof ItemHolder) {
            ItemHolder tag = (ItemHolder) _tag;
            if (validateTag(tag)) {
              cnt++;
            }
          }
        } else {
          break;
        }
      }
      return cnt;
    }

    /**
     * Returns false without loading when the row already has a shown or pending bitmap. A decode
     * is tried up to three times while it throws OutOfMemoryError; an IOException or any other
     * error gives up at once, and a null result also gives false. The URI is captured before
     * loading, so a row recycled meanwhile for another URI is not given this bitmap.
     */
    private boolean validateTag(ItemHolder tag) {
      final Uri loadUri = tag.uri;
      if (tag.shownBitmap != null) {
        return false;
      }
      if (tag.pendingBitmap != null) {
        return false;
      }

      Bitmap bitmap = null;
      for (int cnt = 0; cnt < 3; cnt++) {
        try {
          bitmap = itemSource.getPreviewBitmapLoadAdapter().loadBitmap(TouchGridAdapter.this.context, tag.item, thumbSize.width() / 2, thumbSize.height() / 2, decodeOptions);
          break;
        } catch (OutOfMemoryError e) {
          AppLog.warn(logTag, "validateTag() OOM!! cnt=" + cnt, e);
        } catch (IOException e) {
          return false;
        } catch (Throwable e) {
          AppLog.warn(logTag, "validateTag() unknown err!! cnt=" + cnt, e);
          return false;
        }
      }
      if (bitmap == null) {
        return false;
      }

      // Looks up the rotation for the row's EXIF orientation; a value not in the map yields 0, and
      // the bitmap is then used as decoded.
      Integer orientationInt = rotationByOrientation.get(tag.exifOrientation);
      int orientation = orientationInt != null ? orientationInt.intValue() : 0;

      if (orientation != 0) {
        rotateMatrix.setRotate(orientation);
        Bitmap modBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
        if (modBitmap == null) {
          return false;
        }
        // createBitmap may return the source itself, and only a distinct copy lets the source be
        // recycled.
        if (modBitmap != bitmap) {
          bitmap.recycle();
          bitmap = modBitmap;
        }
      }

      // The reload follows the same three-attempt rules as the first decode, and its result
      // replaces the earlier bitmap.
      if ((bitmap.getWidth() < tag.itemView.getWidth() || bitmap.getHeight() < tag.itemView.getHeight())) {
        //回転してサイズが合わなければもう一度読み込む
        thumbSize = BitmapUtils.getScreenSize(TouchGridAdapter.this.context);
        for (int cnt = 0; cnt < 3; cnt++) {
          try {
            bitmap = itemSource.getPreviewBitmapLoadAdapter().loadBitmap(TouchGridAdapter.this.context, tag.item, thumbSize.width() / 2, thumbSize.height() / 2, decodeOptions);
            break;
          } catch (OutOfMemoryError e) {
            AppLog.warn(logTag, "validateTag() OOM!! cnt=" + cnt, e);
          } catch (IOException e) {
            return false;
          } catch (Throwable e) {
            AppLog.warn(logTag, "validateTag() unknown err!! cnt=" + cnt, e);
            return false;
          }
        }
      }

      // The bitmap is set on the holder and shown on the UI thread, only if the row still holds the
      // URI it was loaded for.
      final ItemHolder holder = tag;
      final Bitmap loaded = bitmap;
      handler.post(new Runnable() {
        @Override
        public void run() {
          // The shownBitmap check also skips a row that a cache hit filled in the meantime.
          if (!destroyed && loadUri != null && loadUri.equals(holder.uri) && holder.shownBitmap == null) {
            holder.pendingBitmap = loaded;
            holder.showPendingBitmap();
          }
        }
      });
      return true;
    }

    /**
     * Cancels with interruption and sets mCancel on the Options object shared with every
     * loadBitmap call, which is the BitmapFactory flag for abandoning a decode; a second call
     * after cancellation does nothing.
     */
    public void cancelTask() {
      if(super.isCancelled()){
        return;
      }
      super.cancel(true);
      ThumbnailLoadTask.this.decodeOptions.mCancel = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
      // Marked before scanning, so that startLoadingThumbnails knows rows bound from now on may be
      // missed and a fresh task is needed.
      started.set(true);
      try {
        validateVisibleTags();
      } catch (Throwable e) {
        String msg = ThumbnailLoadTask.class.getSimpleName() + "#doInBackground impossible error";
        AppLog.error(logTag, msg);
      }
      return null;
    }

    /**
     * On the UI thread, shows each passed holder that has a pending bitmap and none shown.
     */
    @Override
    protected void onProgressUpdate(ItemHolder... tags) {
      for (ItemHolder tag : tags) {
        if (tag.hasPendingBitmap()) {
          tag.showPendingBitmap();
        }
      }
    }
  }

  /**
   * Per-row state kept as the row view's tag and reused as the grid recycles rows, so uri, item
   * and position describe the latest bind. pendingBitmap holds a loaded image not yet displayed,
   * and shownBitmap holds the displayed one.
   */
  class ItemHolder implements CompoundButton.OnCheckedChangeListener {
    Uri uri;
    Bitmap shownBitmap;
    Bitmap pendingBitmap;
    /**
     * File modification time recorded when the URI was assigned; bind compares it to detect a
     * rewritten file at the same URI.
     */
    long lastModified = -1;
    /**
     * The adapter's lastChangeTime at this holder's last reload, or -1 before any reload.
     */
    long boundTimestamp = -1;

    TextView label;
    ImageView thumbnail;
    CheckBox checkBox;

    long exifOrientation;

    View itemView;
    PrintItem item;
    int position;

    /**
     * Treats the URI's path as a local file. File.lastModified gives 0 for a file that does not
     * exist, and a runtime failure such as a null path gives -1.
     */
    private long fileLastModified(Uri uri) {
      try {
        File file = new File(uri.getPath());
        return file.lastModified();
      } catch (RuntimeException e) {
        return -1;
      }
    }

    Uri getUri() {
      return uri;
    }


    public int getPosition() {
      return position;
    }

    boolean hasPendingBitmap() {
      return pendingBitmap != null && shownBitmap == null;
    }

    /**
     * 読み込み済みのビットマップをフェードインで表示します.
     */
    void showPendingBitmap() {
      if (pendingBitmap == null) {
        return;
      }
      // computeThumbnailLayout reads itemView's width and height, so the row should already be
      // laid out; without a thumbnail view, only the fields move from pending to shown.
      if (thumbnail != null) {
        Animation alphaIn = new AlphaAnimation(0.0f, 1.0f);
        alphaIn.setDuration(AnimationConfig.durationMs);
        thumbnail.setAnimation(alphaIn);
        thumbnail.setImageBitmap(pendingBitmap);
        thumbnail.setVisibility(View.VISIBLE);

        label.setVisibility(View.GONE);
        checkBox.setVisibility(itemSource.getCheckboxVisibility());

        // レイアウトを計算
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(checkBox.getLayoutParams());
        lp = computeThumbnailLayout(itemView, lp, thumbnail);
        lp.gravity = android.view.Gravity.RIGHT | android.view.Gravity.TOP;
        checkBox.setLayoutParams(lp);
      }

      shownBitmap = pendingBitmap;
      pendingBitmap = null;
    }

    /**
     * Shows a cached bitmap at once, wrapped in a RecyclingBitmapDrawable and without a fade.
     * Unlike showPendingBitmap, it does not reposition the checkbox; it requests a new layout of
     * the row instead.
     */
    void setBitmap(Bitmap bitmap) {
      pendingBitmap = bitmap;
      if (thumbnail != null) {
        RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(resources, pendingBitmap);
        thumbnail.setImageDrawable(drawable);
        thumbnail.setVisibility(View.VISIBLE);
        label.setVisibility(View.GONE);
        checkBox.setVisibility(itemSource.getCheckboxVisibility());

        itemView.requestLayout();
        itemView.invalidate();
      }
      shownBitmap = pendingBitmap;
      pendingBitmap = null;
    }

    /**
     * uri を割り当ててビットマップの保持状況をクリアします
     */
    void resetForUri(Uri _uri) {
      shownBitmap = null;
      pendingBitmap = null;
      uri = _uri;
      lastModified = fileLastModified(uri);

      // Thumbnail and checkbox stay hidden until a bitmap arrives; the label's visibility is left
      // as it was.
      if (thumbnail != null) {
        thumbnail.setVisibility(View.GONE);
        thumbnail.setImageBitmap(null);
        checkBox.setVisibility(View.GONE);
      }
    }


    /**
     * The label shows position plus one, so position 0 reads "1".
     */
    public void setPosition(int position) {
      this.position = position;

      if (label != null) {
        String text = String.valueOf(position + 1);
        label.setText(text);
      }
    }

    /**
     * Stores the item before calling setChecked, so a listener call triggered by setChecked writes
     * the item's own state back. Unchecked items get a semi-transparent gray filter over the
     * thumbnail. The thumbnail is reset and reloaded when the URI differs from the held one, the
     * file's modification time changed, or the source changed since the last load; otherwise only
     * a row with no image yet is reloaded. A null URI leaves the image as it is. A reload uses the
     * cache first and otherwise starts the background loader.
     */
    public void bind(PrintItem itemInfo) {
      item = itemInfo;
      if(checkBox != null) {
        checkBox.setChecked(itemInfo.isChecked());
        if( itemInfo.isChecked() ){
          thumbnail.setColorFilter(Color.TRANSPARENT);
        }else {
          thumbnail.setColorFilter(0xAA808080);
        }
      }

      Uri iconUri = itemInfo.getPrintableBitmapUri();

      if (
          (iconUri != null && !iconUri.equals(getUri()))
              || (iconUri != null && fileLastModified(iconUri) != lastModified)
              || (iconUri != null && lastChangeTime > boundTimestamp)) {
        boundTimestamp = lastChangeTime;
        resetForUri(iconUri);

        Bitmap cachedBitmap = bitmapCache.get(iconUri);
        if (cachedBitmap != null) {
          setBitmap(cachedBitmap);
        } else {
          startLoadingThumbnails();
        }
      } else if (thumbnail.getDrawable() == null) {
        if (iconUri != null) {
          boundTimestamp = lastChangeTime;
          resetForUri(iconUri);

          Bitmap cachedBitmap = bitmapCache.get(iconUri);
          if (cachedBitmap != null) {
            setBitmap(cachedBitmap);
          } else {
            startLoadingThumbnails();
          }
        }
      }
    }

    /**
     * Writes the new state to the bound item, updates the gray filter the same way bind does, and
     * passes the change on through TouchPreviewView.notifyChecked; with no item bound, nothing
     * happens.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (item != null) {
      item.setChecked(isChecked);
      if(item.isChecked()){
        thumbnail.setColorFilter(Color.TRANSPARENT);
      }else{
        thumbnail.setColorFilter(0xAA808080);
      }
      TouchPreviewView.notifyChecked(listener, item, isChecked);
    }
  }
  }

  @Override
  public PrintItem getItem(int position) {
    Preconditions.checkElementIndex(position, this.itemSource.getItemInfoList().size());
    return Preconditions.checkNotNull(this.itemSource.getItemInfoList().get(position));
  }

  /**
   * Records parent as the grid the loader scans, so the adapter must be attached to an
   * AbsListView. Recycled rows keep their holder, so setPosition and bind overwrite the previous
   * item's state.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    AppLog.debug(LOG_TAG, "getView( " + position);
    gridView = (AbsListView) parent;

    if (convertView == null) {
      convertView = createItemView(this.context, parent);
    }
    ItemHolder tag = (ItemHolder) convertView.getTag();
    PrintItem item = getItem(position);
    tag.setPosition(position);
    tag.bind(item);
    if(item.isCdLabelImage()){
      // CDラベルの場合は背景色を透明にする
      tag.thumbnail.setBackgroundColor(0x00000000);
    }

    return convertView;
  }

  /**
   * Once destroyed is set, startLoadingThumbnails and the queued UI runnables do nothing, and a
   * running task is cancelled.
   */
  @Override
  public void onDestroyView() {
    destroyed = true;
    if (this.thumbnailTask != null && !this.thumbnailTask.isCancelled()) {
      this.thumbnailTask.cancelTask();
    }
  }


  /**
   * Only records the flag, under the adapter's lock.
   */
  public synchronized void setPaused(boolean paused) {
    AppLog.debug(LOG_TAG, "pause " + paused);
    this.paused = paused;
  }

  /**
   * Always starts a new cache, which stays empty when enabled is false. Otherwise, each attached
   * child of parent whose ItemHolder has a shown bitmap adds it under its URI, so rows bound later
   * to the same URI show it without decoding.
   */
  public void retainBitmaps(ViewGroup parent, boolean enabled) {
    bitmapCache = new HashMap<Uri, Bitmap>();
    if (enabled) {
      for (int cIdx = 0; cIdx < parent.getChildCount(); cIdx++) {
        View child = parent.getChildAt(cIdx);
        Object _tag = child != null ? child.getTag() : null;
        if (child != null && _tag != null && _tag instanceof ItemHolder) {
          ItemHolder tag = (ItemHolder) _tag;
          Bitmap shownBitmap = tag.shownBitmap;
          if (shownBitmap != null) {
            bitmapCache.put(tag.uri, shownBitmap);
          }
        }
      }
    }
  }

  /**
   * Calls equals on the new source, so the source must not be null. A different source bumps
   * lastChangeTime, which makes every row reload its thumbnail on its next bind even if its URI is
   * unchanged. The adapter is returned for chaining.
   */
  public TouchGridAdapter setItemSource(TouchPreviewParams itemSource) {
    if( !itemSource.equals(this.itemSource) ) {
      lastChangeTime = System.currentTimeMillis();
    }
    this.itemSource = itemSource;
    return this;
  }
}
