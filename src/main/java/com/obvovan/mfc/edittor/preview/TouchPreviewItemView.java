/*
 * Shows one page of a touch preview: a frame holding a thumbnail, a page-number label and a check
 * box, inflated when the view is built. Building the view captures the screen size and starts a
 * background load, which shows only the page number until a bitmap arrives and then fades the
 * image in and reveals the check box. Ticking the box writes the state back into the print item,
 * dims unchecked thumbnails and forwards the change to the listener. A data-set change cancels and
 * restarts the load, while detaching from the window cancels it, marks the view detached and
 * recycles the loaded bitmap.
 */
package com.obvovan.mfc.edittor.preview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.edittor.edit.paper.PaperViewInfo;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.edittor.util.PrintItem;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Getter;
import lombok.Setter;
import com.obvovan.mfc.edittor.R;
import com.obvovan.mfc.brprint.generic.AppLog;

/**
 * プレビューアイテム
 */
public class TouchPreviewItemView extends FrameLayout implements
        CompoundButton.OnCheckedChangeListener {

    private static final String LOG_TAG = "h";

    // コンテキスト
    private final Context context;

    // プレビューアイテム表示
    private ImageView thumbnailView;

    // レイアウトレイヤ（プレビュー・ページ番号）
    private TextView pageLabel;

    // プレビューアイテム選択
    private CheckBox checkBox;

    // プレビューアイテム情報
    @Setter
    private PrintItem itemInfo = null;

    // ページ番号
    @Getter
    @Setter
    private int pageno = -1;

    /**
     * The load in flight or last run; onChanged replaces it and onDetachedFromWindow cancels and
     * clears it, so a newer load supersedes an older one.
     */
    @Getter
    private AsyncTaskWithTPE<?, ?, ?> task = null;

    // ビュー離脱フラグ
    private boolean detached = false;

    // 色フィルター
    @Getter
    @Setter
    private ColorFilter colorFilter = null;

    // データセットリスナー
    @Getter
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();

            // Cancelling first keeps an older load from delivering after the new one, and the
            // cancelled task's onCancelled raises its decode cancel flag.
            AsyncTaskWithTPE<?, ?, ?> task = TouchPreviewItemView.this.task;
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }

            // Started with execute(), not on a dedicated single-thread executor as in initViews.
            TouchPreviewItemView.this.task = new LoadPreviewBitmapTask().execute();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    // チェック変更リスナー
    @Setter
    private CheckedChangeListener previewOnCheckedChangeListener = null;

    private Bitmap bitmap = null;

    // 描写領域
    private Rect pageRect;

    private final TouchPreviewParams params;

    /**
     * コンストラクタです。
     *
     * @param context   コンテキスト
     * @param pageinfo  プレビューアイテム情報
     * @param pageno    ページ番号
     * @param params    TouchPreviewParams
     */
    public TouchPreviewItemView(final Context context, final PrintItem pageinfo, final int pageno,
			final TouchPreviewParams params) {
		super(context);

		this.context = context;
		this.itemInfo = pageinfo;
		this.pageno = pageno;
		this.params = params;

		// Its longer side sets the decode bound; decodeBitmap re-reads it from the background
		// thread while reloading.
		pageRect = BitmapUtils.getScreenSize(context);

		initViews();
    }

    /**
     * ビューのリソースを初期化します。
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.edittor_touchpager_item, this);

        thumbnailView = (ImageView) view.findViewById(R.id.image);
		pageLabel = (TextView) view.findViewById(R.id.text);
		checkBox = (CheckBox) view.findViewById(R.id.checkbox);

		// Missing child views or a null item stop setup here, so no listener is set and no load
		// starts.
		if(thumbnailView == null || pageLabel == null || checkBox == null
				|| itemInfo == null) {
			return;
		}

        // The icon is decoded only for its width, which fixes the check box width.
        Bitmap dmy = BitmapFactory.decodeResource(getResources(), R.drawable.document_ic_check);
        int width = dmy.getWidth();

        checkBox.setWidth(width);

        checkBox.setChecked(itemInfo.isChecked());
        // A zero filter clears the tint; an unchecked item gets a translucent grey filter so it
        // looks dimmed, and onCheckedChanged applies the same two values.
        if (itemInfo.isChecked()) {
            thumbnailView.setColorFilter(0);
        } else {
            thumbnailView.setColorFilter(0xaa808080);
        }
        // CD label images lose their background colour and padding; decodeBitmap also never
        // upscales them.
        if (itemInfo.isCdLabelImage()) {
            thumbnailView.setBackgroundColor(Color.TRANSPARENT);
            thumbnailView.setPadding(0, 0, 0, 0);
        }
        checkBox.setOnCheckedChangeListener(this);

		// プレビュー画像読み込み
		// Start lengthy operation in a background thread
		ExecutorService executor = Executors.newSingleThreadExecutor();
		task = new LoadPreviewBitmapTask().executeOnExecutor(executor);
		// shutdown lets the task already submitted run to its end and then lets the executor's
		// thread finish, so each view leaves no idle thread behind.
		executor.shutdown();
    }


	/**
	 * onPreExecute shows only the page number, doInBackground retries decodeBitmap until it gets a
	 * real bitmap, and onPostExecute swaps the image in.
	 */
	private class LoadPreviewBitmapTask extends AsyncTaskWithTPE<Void, Void, Bitmap> {
		/**
		 * Handed to the load adapter; onCancelled sets its cancel flag so a decode using these
		 * options can stop early.
		 */
		private final BitmapFactory.Options mOpts = new BitmapFactory.Options();
		private final int minSide = 100;
		private final int maxSide = 500;

		/**
		 * Requests a square bound of the screen's longer side, so a 1080x1920 screen asks for
		 * 1920x1920, then upscales a result smaller than that bound on both axes.
		 */
		private Bitmap decodeBitmap(PrintItem item) {
			// 画像読み込み（縮小読み込み）
			try {
				TouchPreviewParams params = TouchPreviewItemView.this.params;
				final int side = Math.max(pageRect.width(), pageRect.height());
				Bitmap bitmap;
				if (params != null) {
					bitmap = params.getPreviewBitmapLoadAdapter().loadBitmap(
							context, item, side, side, mOpts);
				} else {
					bitmap = item.getPrintableBitmap(
							context, side, side);
				}
				// 縮小率
				if (side > bitmap.getWidth() && side > bitmap.getHeight() && !item.isCdLabelImage()) {
					// 画像データ再構築
					float ratio = BitmapUtils.fitRatio(pageRect, bitmap);
					// Above a ratio of 1.5 the screen size is re-read and the item reloaded up to
					// 10 times until the ratio drops below 1.5; after 10 tries the last reload is
					// used anyway.
					if (ratio > 1.5) {
						// 拡大して あふれた 再読み込み
						Bitmap reloaded = null;
						int cnt = 0;
						while (cnt < 10) {
							cnt++;
							pageRect = BitmapUtils.getScreenSize(context);
							final int _side = Math.max(pageRect.width(), pageRect.height());
							if (params != null) {
								reloaded = params.getPreviewBitmapLoadAdapter().loadBitmap(
										context, item, _side, _side, mOpts);
							} else {
								reloaded = item.getPrintableBitmap(
										context, _side, _side);
							}
							ratio = BitmapUtils.fitRatio(pageRect, reloaded);
							if (ratio < 1.5) {
								break;
							}
						}
						Bitmap _bmp = BitmapUtils.scaleBitmap(
								reloaded,
								new PointF(
										ratio * 1.5f,
										ratio * 1.5f));
						// The caller receives only the scaled bitmap, so both loaded bitmaps are
						// recycled.
						bitmap.recycle();
						reloaded.recycle();
						return _bmp;
					}
					// The scale is the fit ratio times 1.5 on both axes, so a ratio of 1.2 gives
					// 1.8.
					Bitmap _bmp = BitmapUtils.scaleBitmap(
							bitmap,
							new PointF(
									ratio * 1.5f,
									ratio * 1.5f));
					bitmap.recycle();
					return _bmp;
				}

				return bitmap;
			} catch (IOException ioex) {
				// Returning the shared dummy makes doInBackground wait and try again.
				return PaperViewInfo.BM_DUMMY;
			} catch (Throwable th) {
				// Any other throwable, errors included, is logged with the page number and
				// likewise leads to a retry.
				String msg = LoadPreviewBitmapTask.class.getSimpleName() + "#doInBackground impossible error pageno=" + pageno;
				AppLog.error(LOG_TAG, msg, th);
				return PaperViewInfo.BM_DUMMY;
			}
		}

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Only a decode given these options can see the flag; the default adapter ignores
            // them.
            mOpts.mCancel = true;
        }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			thumbnailView.setVisibility(View.GONE);
			checkBox.setVisibility(View.GONE);
			pageLabel.setVisibility(View.VISIBLE);
			// A pageno of -1 leaves the label text as it was; otherwise the label shows the
			// 1-based number, so pageno 0 shows "1".
			if (pageno != -1) {
				pageLabel.setText(String.format("%d", pageno + 1));
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (TouchPreviewItemView.this.detached) {
				// ビューが切り離されていたら
				return PaperViewInfo.BM_DUMMY;
			}

			final PrintItem item = TouchPreviewItemView.this.itemInfo;
			if (item == null) {
				return PaperViewInfo.BM_DUMMY;
			}

		    Bitmap dummyRet = PaperViewInfo.BM_DUMMY;

		    int cntRtry = 0;
		    // Up to 100 attempts with a 500 ms wait after each failure, so a load that never
		    // succeeds gives up after about 50 seconds with the dummy; cancellation is checked
		    // before every attempt.
		    while (cntRtry < 100) {
		        if (this.isCancelled()) {
		            // 処理が中断される場合はダミー画像のまま処理終了
		            return dummyRet;
		        }
		        dummyRet = decodeBitmap(item);
		        if (PaperViewInfo.BM_DUMMY.equals(dummyRet)) {
		            // 読み込み失敗時 リトライ
		            AppLog.warn(LOG_TAG, "loading fail retry wait cnt=" + cntRtry);
		            // wait needs this task's monitor and acts as a 500 ms pause; an interruption
		            // only ends the pause early.
		            synchronized (this) {
		                try {
                            wait(500);
                        } catch (InterruptedException e) {
                            // なにもしない
                        }
                    }
		            cntRtry++;
		        } else {
		            break;
		        }
		    }
			return dummyRet;
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			super.onPostExecute(bm);

			// A null result leaves the page-number layout in place; any other result, the dummy
			// included, is shown.
			if (bm == null) {
				// CANCELは何もしない
			} else {
				// completed
				// onPreExecuteのレイアウト設定を変えておく
				pageLabel.setVisibility(View.GONE);

				// FadeInAnimationをつける
				Animation anim = new AlphaAnimation(0f, 1f);
				// The fade-in lasts half of AnimationConfig.durationMs.
				anim.setDuration(AnimationConfig.durationMs / 2);
				thumbnailView.setAnimation(anim);

				thumbnailView.setVisibility(View.VISIBLE);
				thumbnailView.setImageBitmap(bm);
				// Kept so onDetachedFromWindow can release it.
				bitmap = bm;
				// This reads the outer view's params field; a view built with null params shows
				// the check box, as params do by default.
				checkBox.setVisibility(params != null ? params.getCheckboxVisibility() : View.VISIBLE);

			}
		}
	}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDetachedFromWindow() {
        AppLog.debug(LOG_TAG, "onDetachedFromWindow(#pageno=" + pageno);
        super.onDetachedFromWindow();
        // 処理中の場合は中断する
        AsyncTaskWithTPE<?, ?, ?> task = this.task;
        if (task != null && !task.isCancelled()) {
            // 処理実行中の場合
            task.cancel(true);
        }
        this.task = null;

        // Any load started after this point returns the dummy at once.
        detached = true;
        thumbnailView.setImageBitmap(null);
        if (bitmap != null && bitmap != PaperViewInfo.BM_DUMMY) {
        	// Only the bitmap kept from the last finished load is recycled here, never the shared
        	// BM_DUMMY; the image view was already cleared, so it never draws a recycled bitmap.
        	bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new state is written into the shared PrintItem before the tint is chosen from it and
        // the listener is told.
        PrintItem item = itemInfo;
        if (item != null) {
            item.setChecked(isChecked);
            if (itemInfo.isChecked()) {
                thumbnailView.setColorFilter(0);
            } else {
                thumbnailView.setColorFilter(0xaa808080);
            }
            // The listener comes from the Lombok setter and may still be null here.
            TouchPreviewView.notifyChecked(this.previewOnCheckedChangeListener,
                    itemInfo, isChecked);
        }
    }

    /**
     * Both scale overrides only delegate to FrameLayout.
     */
    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
    }

}
