/*
 * Shows one page of a touch preview pager as a frame inflated from a layout that holds a
 * page-number text, a thumbnail image and a checkbox tied to a preview item's checked state.
 * Construction inflates the views and starts a background load task. While the task runs, only the
 * page number is visible; when it finishes, the bitmap fades in and the checkbox appears. Checkbox
 * toggles write back to the item, switch the image's colour filter and notify a listener. A data
 * set observer restarts the load on change, and detaching cancels the task and recycles the shown
 * bitmap.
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
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.mfc.edittor.R;
import com.obvovan.mfc.edittor.edit.Log;
import com.obvovan.mfc.edittor.edit.paper.PaperViewInfo;
import com.obvovan.mfc.edittor.edit.util.AsyncTaskWithTPE;
import com.obvovan.mfc.edittor.util.BitmapUtil;
import com.obvovan.mfc.edittor.util.PreviewItemInterface;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TouchPagerItemView extends FrameLayout
        implements
        CompoundButton.OnCheckedChangeListener,
        ScaleViewInterface {
    private static final String TAG = TouchPagerItemView.class.getSimpleName();
    /**
     * Page number sentinel meaning no number label is shown.
     */
    private static final int INVALID = -1;


    private final Context context;
    private final TouchPreviewParams params;
    private ImageView imageView;
    private TextView textView;
    private CheckBox checkBox;
    private PreviewItemInterface itemInfo = null;
    private int pageno = INVALID;
    private AsyncTaskWithTPE<?, ?, ?> task = null;
    /**
     * Set once on detach and never cleared; any load task started after that returns BM_DUMMY
     * without loading.
     */
    private boolean trueIfCalledOnDestroyView = false;
    private ColorFilter colorFilter = null;

    /**
     * Read on the UI thread at construction and reassigned from the background reload loop, so
     * later loads use the latest display size.
     */
    private Rect displayRect;

    public TouchPagerItemView(Context context, PreviewItemInterface itemInfo, int pageno, TouchPreviewParams params) {
        super(context);
        this.context = context;
        this.itemInfo = itemInfo;
        this.pageno = pageno;
        this.params = params;
        this.displayRect = BitmapUtil.getDisplayRectSize(context);
        init();
    }


    public void setItemInfo(PreviewItemInterface itemInfo) {
        this.itemInfo = itemInfo;
    }

    public int getPageno() {
        return pageno;
    }

    public void setPageno(int pageno) {
        this.pageno = pageno;
    }

    public AsyncTaskWithTPE<?, ?, ?> getTask() {
        return task;
    }

    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }



    /**
     * Restarts loading whenever the observed data changes: any live task is cancelled first so its
     * result and the new one do not both land, then a fresh task runs through plain execute rather
     * than the single-thread pool used by init.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            //Viewの再描画（Taskの再起動）
            final AsyncTaskWithTPE<?, ?, ?> currentTask = task;
            if (currentTask != null && !currentTask.isCancelled()) {
                currentTask.cancel(true);
            }
            task = new TouchPagerLoadTask().execute();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }

    };

    public DataSetObserver getDataSetObserver() {
        return dataSetObserver;
    }

    private PreviewOnCheckedChangeListener previewOnCheckedChangeListener = null;
    public void setPreviewOnCheckedChangeListener(PreviewOnCheckedChangeListener previewOnCheckedChangeListener) {
        this.previewOnCheckedChangeListener = previewOnCheckedChangeListener;
    }

    /**
     * If any view or the item is missing, returns before the listener is attached and before any
     * task is started, leaving task null.
     */
    private void init() {

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.edittor_touchpager_item, this);
        imageView = (ImageView) view.findViewById(R.id.image);
        textView = (TextView) view.findViewById(R.id.text);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        if(imageView == null
                || textView == null
                || checkBox == null
                || itemInfo == null) {
            // failed to create item
            return;
        }

        // The checkbox is given the width of the check drawable, decoded here only to read its
        // width.
        Bitmap checkBoxBM = BitmapFactory.decodeResource(getResources(), R.drawable.document_ic_check);
        final int checkBoxWidth = checkBoxBM.getWidth();
        checkBox.setWidth(checkBoxWidth);

        // Initial state mirrors the item; this runs before the listener is set, so it does not
        // call onCheckedChanged or notify anyone.
        checkBox.setChecked(itemInfo.isChecked());

        if (itemInfo.isChecked()) {
            imageView.setColorFilter(Color.TRANSPARENT);
        } else {
            imageView.setColorFilter(-1434419072);
        }

        // CD label thumbnails are shown without background and padding
        if (itemInfo.isCdLabelImage()) {
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setPadding(0, 0, 0, 0);
        }

        checkBox.setOnCheckedChangeListener(this);

        // Each item gets its own one-thread executor; shutdown right after submitting lets that
        // one task finish and then frees the thread.
        ExecutorService threadPool = Executors.newSingleThreadExecutor();
        task = new TouchPagerLoadTask().executeOnExecutor(threadPool);
        threadPool.shutdown();
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // Ignores toggles when the item is missing, leaving the image filter unchanged.
        if (itemInfo == null) {
            return;
        }
        itemInfo.setChecked(isChecked);

        if (itemInfo.isChecked()) {
            imageView.setColorFilter(Color.TRANSPARENT);
        } else {
            imageView.setColorFilter(-1434419072);
        }
        // Passes the possibly null listener along with the item and the new state after the item
        // has been updated.
        TouchPreviewView.tryCallOnClickChanged(this.previewOnCheckedChangeListener, itemInfo, isChecked);
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow(#pageno=" + pageno);

        super.onDetachedFromWindow();

        // Copied to a local so the null check and cancel act on the same task reference.
        final AsyncTaskWithTPE<?, ?, ?> currentTask = task;
        if (currentTask != null && !currentTask.isCancelled()) {
            currentTask.cancel(true);
        }
        task = null;
        trueIfCalledOnDestroyView = true;

        //Viewの削除
        imageView.setImageBitmap(null);

        // The dummy bitmap is shared across views, so only a bitmap this view loaded is recycled;
        // the image is cleared first so it no longer draws a recycled bitmap.
        Bitmap current = refLoadedBitmap;
        if (current != null && current != PaperViewInfo.BM_DUMMY) {
            current.recycle();
        }
        refLoadedBitmap = null;
    }
    /**
     * The bitmap last shown by onPostExecute; it is recycled on detach unless it is the shared BM_DUMMY.
     */
    private Bitmap refLoadedBitmap = null;


    private class TouchPagerLoadTask extends AsyncTaskWithTPE<Void, Void, Bitmap> {
        private final BitmapFactory.Options options = new BitmapFactory.Options();
        /**
         * Retry limits: up to 100 attempts with a 500 ms wait after each failure, so about 50
         * seconds of waiting at most.
         */
        private final int SAFETY_TRY_MAX = 100;
        private final int WAIT_INTERVAL_MS = 500;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Until a bitmap arrives, only the page label is shown; with pageno 0 it reads "1",
            // and with INVALID the text is left as is.
            imageView.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);

            if (pageno != INVALID) {
                textView.setText(String.format("%d", pageno+1));
            }

        }


        @Override
        protected Bitmap doInBackground(Void... params) {
            if (trueIfCalledOnDestroyView) {
                return PaperViewInfo.BM_DUMMY;
            }
            // The item is read once so every retry works on the same object even if setItemInfo
            // replaces it meanwhile.
            final PreviewItemInterface currentItemInfo = itemInfo;
            if (currentItemInfo == null) {
                return PaperViewInfo.BM_DUMMY;
            }

            Bitmap ret = PaperViewInfo.BM_DUMMY;
            // Loops until a load returns something other than BM_DUMMY, the task is cancelled, or
            // the try limit is reached; on exhaustion BM_DUMMY is returned.
            for (int i = 0; i < SAFETY_TRY_MAX; i++) {

                if (isCancelled()) {
                    break;
                }//end if:

                ret = loadThisBitmap(currentItemInfo);
                if (!PaperViewInfo.BM_DUMMY.equals(ret)) {
                    break;
                }//end if:no error

                // try on failure loading bitmap
                Log.w(TAG, "loading fail retry wait cnt=" + i);
                // Waits on the task's own monitor; an InterruptedException only ends the wait
                // early, and the next pass checks isCancelled.
                synchronized (this) {
                    try {
                        this.wait(WAIT_INTERVAL_MS);
                    } catch (InterruptedException e) {
                    }
                }

            }//for i

            return ret;
        }//doinbackground()
        /**
         * Returns BM_DUMMY on any IOException or other Throwable, including a null result failing
         * at getWidth, so the caller's retry loop treats all of these as failures.
         */
        private Bitmap loadThisBitmap(PreviewItemInterface currentItemInfo) {
            Bitmap ret;
            try {


                final TouchPreviewParams currentParams = params;

                // A square target sized by the longer display side, e.g. a 1080x1920 display gives
                // 1920x1920.
                final int w = Math.max(displayRect.width(), displayRect.height());
                final int h = w;
                if (currentParams != null) {
                    ret = currentParams.getPreviewBitmapLoadAdapter().loadBitmap(context, currentItemInfo, w, h, options);
                } else {
                    ret = currentItemInfo.getPrintableBitmap(context, w, h);
                }

                // Enlarges only when the loaded bitmap is smaller than the target in both
                // dimensions, and never for CD label images.
                if (w > ret.getWidth()
                        && h > ret.getHeight()
                        && !currentItemInfo.isCdLabelImage()
                        ) { // printable bitmap is smaller than the display, that is, original bitmap is too small.
                    float ratio = BitmapUtil.computeFitInDisplayRatio(displayRect, ret);
                    // Ratio above 1.5 triggers reloads first; at or below it the current bitmap is
                    // stretched directly.
                    if (ratio > 1.5f) {
                        Bitmap largeBm = ret;
                        // reload with the current display size until the ratio drops below 1.5
                        for (int i = 0; i < 10; i++) { //safty limit
                            displayRect = BitmapUtil.getDisplayRectSize(context);//displayRectをここでも更新
                            final int w2 = Math.max(displayRect.width(), displayRect.height());
                            final int h2 = w2;
                            if (currentParams != null) {
                                largeBm = currentParams.getPreviewBitmapLoadAdapter().loadBitmap(context, currentItemInfo, w2, h2, options);
                            } else {
                                largeBm = currentItemInfo.getPrintableBitmap(context, w2, h2);
                            }
                            ratio = BitmapUtil.computeFitInDisplayRatio(displayRect, largeBm);
                            if (ratio < 1.5f) {
                                break;
                            }
                        }
                        // The scale passed is ratio times 1.5 on both axes; e.g. ratio 1.2 gives
                        // 1.8.
                        Bitmap stretchBM = BitmapUtil.stretchBitmap(largeBm, new PointF(ratio * 1.5f, ratio * 1.5f));
                        ret.recycle(); //一度目にロードした分recycle
                        largeBm.recycle();//本当に使ったBitmapはかならずしもret ではない
                        ret = stretchBM;
                    } else {
                        // Same scale rule as above; e.g. ratio 1.4 passes 2.1 on both axes, and
                        // the unstretched bitmap is then recycled.
                        Bitmap stretchBM = BitmapUtil.stretchBitmap(ret, new PointF(ratio * 1.5f, ratio * 1.5f));
                        ret.recycle(); //一度目にロードした分recycle
                        ret = stretchBM;
                    }//end if:
                }//end if:needs enlargement

            } catch (IOException e) {
                return PaperViewInfo.BM_DUMMY;
            } catch (Throwable e) {
                Log.e(TAG, TouchPagerLoadTask.class.getSimpleName() + "#doInBackground impossible error pageno=" + pageno, e);
                return PaperViewInfo.BM_DUMMY;
            }
            return ret;
        }//end fun:

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // BM_DUMMY is non-null and is shown like any loaded bitmap; it is also stored in
            // refLoadedBitmap, which detach then skips when recycling.
            if (bitmap != null) {
                textView.setVisibility(View.GONE);

                //Fade In
                final AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                // Uses half of the shared fade-in duration.
                fadeIn.setDuration(Def.FADEIN_DURATION_MS/2);
                imageView.setAnimation(fadeIn);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
                refLoadedBitmap = bitmap;
                // The checkbox appears only after a bitmap arrives, with the visibility taken from
                // params; a view built with null params shows it, as params do by default.
                checkBox.setVisibility(params != null ? params.getCheckboxVisibility() : View.VISIBLE);
            }

        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Sets the decode cancel flag on this task's options so a decode still using them can
            // stop early.
            options.mCancel = true;
        }
    }



    // set of API level 11 support
    @Override
    public void setScaleX(float scaleX) {
        // From Honeycomb on the whole frame is scaled; below it, only the image view receives the
        // scale and the frame itself is left as is.
        final int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
            super.setScaleX(scaleX); //call directry setter
        } else {
            if (imageView != null) {
                imageView.setScaleX(scaleX); //set same value imageview.
            }
        }
    }
    //set of API level 11 support
    @Override
    public void setScaleY(float scaleY) {
        // Same version split as setScaleX, applied to the vertical axis.
        final int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
            super.setScaleY(scaleY); //call directry setter
        } else {
            if (imageView != null) {
                imageView.setScaleY(scaleY); //set same value imageview.
            }
        }
    }
}
