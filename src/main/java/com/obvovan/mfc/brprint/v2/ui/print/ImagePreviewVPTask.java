/*
 * Renders print previews of image items through a piped virtual printer in a background task and
 * hands the results to a touch preview view. onPreExecute mutes NFC listening and clears old
 * printable bitmaps. When the preview params carry their own item list, it also registers an
 * observer that appends each item the printer stores to that list. doInBackground starts the
 * printer, runs the base conversion and ends the printer in a finally block; onPostExecute or
 * onCancelled then detaches the observer and updates the UI. For CD label printing of a single
 * image, a disc mockup drawn from the source replaces the item's printable bitmap, and the real
 * print URI is kept in a separate field.
 */
package com.obvovan.mfc.brprint.v2.ui.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obvovan.mfc.bbeam.nfc.uty.BBeamControlFragment;
import com.obvovan.mfc.bbeam.nfc.utility.BBeamControlFragmentBase;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.vp.PipedVirtualPrinter;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.brprint.v2.ui.parts.dialog.DialogFactory;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItem;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItemList;
import com.obvovan.mfc.brprint.v2.ui.parts.print.PipedVirtualPrinterTaskBase;
import com.obvovan.mfc.edittor.preview.ScaleMode;
import com.obvovan.mfc.edittor.preview.TouchPreviewView;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.print.pdl.PrintImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import com.obvovan.mfc.edittor.preview.TouchPreviewParams;

class ImagePreviewVPTask extends PipedVirtualPrinterTaskBase<ImagePrintPreviewItem> {
    private static final String TAG = ImagePreviewVPTask.class.getSimpleName() + "";

    /**
     * Lives in the printer's output directory and is deleted at the start of every run, so a disc
     * preview from an earlier run is never reused.
     */
    private static final String CD_TEMP_FILE_NAME = "cd_preview.png.cache";
    /**
     * Disc sizes in millimetres; getPxByMm turns them into pixels using cdLabelImageDpi.
     */
    private static final int Default_External_Diameter = 118; //外径
    private static final int Default_Min_Internal_Diameter = 15; //针孔,黑边外径
    private static final float CircleStrokeWidth = 0.5f;
    private static final int Circle_Stroke_Color = Color.rgb(178, 178, 178);

    private final Context context;
    private final FragmentActivity activity;
    @NonNull
    private final PipedVirtualPrinter vp;
    @NonNull
    private final ImagePrintPreviewItemList srcItemList;

    @Nullable
    private FragmentManager fragmentManager;
    @Nullable
    private PipedVirtualPrinterTaskBase.OnTaskFinishedListener onFinishedListener;

    /**
     * Set only in onPreExecute when the preview params hold a separate list, and cleared in
     * onPostExecute or onCancelled so it does not stay attached to the printer.
     */
    @Nullable
    private Observer vpPrintStoredObserver = null;
    @Nullable
    private TouchPreviewView touchPreviewView = null;
    @Nullable
    private TouchPreviewParams touchPreviewParams = null;
    /**
     * Applied after the task ends; while the task runs, NFC listening is forced to Ignored.
     */
    @NonNull
    private BBeamControlFragmentBase.NfcListenMode postNfcListenMode = BBeamControlFragmentBase.NfcListenMode.Ignored;
    private boolean mIsEditResultChanged = false;
    private boolean isFromCDLabelApp = false;//是否CD标签标签打印
    /**
     * Stays 0 unless setCdLabelImageDpi is called, and at 0 every millimetre size and the ring
     * width convert to 0 px.
     */
    private int cdLabelImageDpi;
    @Nullable
    public TouchPreviewView getTouchPreviewView() {
        return touchPreviewView;
    }

    @NonNull
    public ImagePreviewVPTask setTouchPreviewView(@Nullable TouchPreviewView touchPreviewView) {
        this.touchPreviewView = touchPreviewView;
        return this;
    }

    @Nullable
    public TouchPreviewParams getTouchPreviewParams() {
        return touchPreviewParams;
    }

    @NonNull
    public ImagePreviewVPTask setTouchPreviewParams(@Nullable TouchPreviewParams touchPreviewParams) {
        this.touchPreviewParams = touchPreviewParams;
        return this;
    }

    @NonNull
    public BBeamControlFragmentBase.NfcListenMode getPostNfcListenMode() {
        return postNfcListenMode;
    }

    @NonNull
    public ImagePreviewVPTask setPostNfcListenMode(@NonNull BBeamControlFragmentBase.NfcListenMode postNfcListenMode) {
        // Rejects null at runtime as well, because onCancelled and onPostExecute pass this value
        // straight to BBeamControlFragment.
        if (postNfcListenMode == null) throw new NullPointerException("postNfcListenMode");
        this.postNfcListenMode = postNfcListenMode;
        return this;
    }

    @NonNull
    public ImagePreviewVPTask setOnFinishedListener(@Nullable PipedVirtualPrinterTaskBase.OnTaskFinishedListener listener) {
        this.onFinishedListener = listener;
        return this;
    }

    public ImagePreviewVPTask setMIsEditResultChanged(boolean isEditResultChanged) {
        this.mIsEditResultChanged = isEditResultChanged;
        return this;
    }

    public ImagePreviewVPTask setFromCDLabelApp(boolean isFromCDLabelApp) {
        this.isFromCDLabelApp = isFromCDLabelApp;
        return this;
    }

    public ImagePreviewVPTask setCdLabelImageDpi(int cdLabelImageDpi) {
        this.cdLabelImageDpi = cdLabelImageDpi;
        return this;
    }

    /**
     * The fragment must be attached: a null activity fails the precondition check before the task
     * is built.
     */
    ImagePreviewVPTask(@NonNull Fragment fragment, @NonNull PipedVirtualPrinter vp,
                              @NonNull ImagePrintPreviewItemList sourceItemList) {
        this(Preconditions.checkNotNull(fragment.getActivity(), "activity"), vp, sourceItemList);
    }

    private ImagePreviewVPTask(@NonNull FragmentActivity activity, @NonNull PipedVirtualPrinter vp,
                               @NonNull ImagePrintPreviewItemList sourceItemList) {
        super(vp, sourceItemList);
        this.context = activity;
        this.activity = activity;
        this.vp = vp;
        this.srcItemList = sourceItemList;
        // context and activity both hold this same activity, which later supplies dialogs and the
        // isFinishing check.
        this.fragmentManager = Preconditions.checkNotNull(activity.getSupportFragmentManager(), "FragmentManager");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // NFC stays ignored until onCancelled or the success branch of onPostExecute applies
        // postNfcListenMode.
        BBeamControlFragment.setNfcListenMode(fragmentManager, BBeamControlFragmentBase.NfcListenMode.Ignored);
        srcItemList.removePrintableBitmapFiles();

        TouchPreviewParams touchPreviewParams = this.touchPreviewParams;
        ImagePrintPreviewItemList dstItemList
            = (ImagePrintPreviewItemList) (touchPreviewParams != null ? touchPreviewParams.getItemInfoList() : null);
        // When the params share the source list, no observer is added, so stored items are not
        // appended to it a second time.
        if (dstItemList == null || dstItemList == srcItemList) return;

        Observer observer = vpPrintStoredObserver = new VirtualPrintStoredObserver(dstItemList);
        vp.addObserver(observer);
    }

    @Override
    protected @Nullable List<ImagePrintPreviewItem> doInBackground(Void... params) {
        // The failure is already recorded, so returning null leads onPostExecute to show the error
        // dialog.
        if (!startVirtualPrinterIfExist()) return null;
        //创建CD预览图
        File cdCacheFile = new File(vp.getOutDir(), CD_TEMP_FILE_NAME);
        if (cdCacheFile.exists()) {
            cdCacheFile.delete();
        }
        // The mockup is drawn before the base conversion; if it fails, no cache file exists and
        // the swap below is skipped.
        if (isFromCDLabelApp) {
            createCDPreviewImage(cdCacheFile);
        }

        List<ImagePrintPreviewItem> retList;
        try {
            retList = super.doInBackground(params);
        } finally {
            // Runs even if the base conversion throws, so the printer is never left started.
            endVirtualPrinterIfExist();
        }
        // The swap needs exactly one result and a written disc file; the printable URI is first
        // saved as the temp CD print URI so the real print data stays reachable.
        if (isFromCDLabelApp && cdCacheFile.exists() && retList != null && retList.size() == 1) {
            //把原打印图地址保存到缓存变量中，并用CD预览图替换
            retList.get(0).setTempCdPrintUri(retList.get(0).getPrintableBitmapUri());
            retList.get(0).setPrintableBitmapUri(Uri.fromFile(cdCacheFile));
            retList.get(0).setCdLabelImage(true);
        }

        return retList;
    }

    /**
     * 创建CD预览图
     */
    private void createCDPreviewImage(File cdCacheFile) {
        // Only a single source image gets a mockup; with zero or several items nothing is written.
        if (srcItemList.size() == 1) {
            Uri uri = srcItemList.get(0).getSourceBitmapUri();
            File srcFile = new File(uri.getPath());
            if (!srcFile.exists()) return;
            int internalDiameter = getInternalDiameterByFileName(srcFile);
            // Returns silently when the file name gives no usable hole diameter, so those images
            // print without a mockup.
            if (internalDiameter == -1) return;

            //裁切成圆形图片
            try (FileInputStream is = new FileInputStream(srcFile)) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // decodeStream returns null for data it cannot decode; that case also writes no
                // file.
                if (bitmap == null) return;
                Bitmap cdPreviewBmp = drawCircleToBitmap(bitmap, internalDiameter);
                if (cdPreviewBmp != null) {
                    try (FileOutputStream os = new FileOutputStream(cdCacheFile)) {
                        // PNG keeps the transparent hole made by drawCircleToBitmap.
                        cdPreviewBmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                        cdPreviewBmp.recycle();
                        bitmap.recycle();
                    }
                }
            } catch (IOException e) {
                // 失败时不生成CD预览图
            }
        }
    }

    /**
     * 解析文件名获取针孔直径
     */
    private int getInternalDiameterByFileName(File srcFile) {
        String name = srcFile.getName();
        String diameter = null;
        // Only the first part that starts with "id" is used, and replace strips every "id" inside
        // that part.
        String[] array = name.split("_");
        for (String s : array) {
            if (s.startsWith("id")) {
                diameter = s.replace("id", "");
                break;
            }
        }
        if (diameter == null) return -1;
        // The digits after "id" are parsed as-is, so a name like "x_id21_y.png" yields 21, but
        // "id21.png" keeps ".png", so parsing fails and -1 is returned.
        try {
            return Integer.parseInt(diameter);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 在打印好的bitmap上面画出圆形
     */
    private Bitmap drawCircleToBitmap(Bitmap src, int internalDiameter) {
        try {
            //创建画布
            Bitmap dest = PrintImageUtil.createBitmap(src.getWidth(), src.getHeight());
            Canvas canvas = new Canvas(dest);
            // Adds anti-aliasing and bitmap filtering to every draw on this canvas, including
            // drawBitmap with a null paint.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            int externalDiameterPx = getPxByMm(Default_External_Diameter, cdLabelImageDpi);
            int internalDiameterPx = getPxByMm(internalDiameter, cdLabelImageDpi);
            int minInternalDiameterPx = getPxByMm(Default_Min_Internal_Diameter, cdLabelImageDpi);
            // Half the width serves as both x and y of the centre.
            float center = src.getWidth() * 0.5f;

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            //画外圈线
            int circleStroke = (int) (cdLabelImageDpi * CircleStrokeWidth / 72f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Circle_Stroke_Color);
            // A grey disc slightly larger than a white disc on top of it leaves a grey ring of
            // circleStroke pixels.
            canvas.drawCircle(center, center, externalDiameterPx * 0.5f + circleStroke, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(center, center, externalDiameterPx * 0.5f, paint);
            // Drawn after the outer ring, so that ring shows only where the source is transparent;
            // the hole rings below are drawn over the image.
            canvas.drawBitmap(src, 0, 0, null);

            //画针孔线
            paint.setColor(Circle_Stroke_Color);
            canvas.drawCircle(center, center, internalDiameterPx * 0.5f + circleStroke, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(center, center, internalDiameterPx * 0.5f, paint);

            //画最小针孔圈线
            paint.setColor(Circle_Stroke_Color);
            canvas.drawCircle(center, center, minInternalDiameterPx * 0.5f + circleStroke, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(center, center, minInternalDiameterPx * 0.5f, paint);
            //画透明圈
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            // DST_OUT erases the canvas wherever this circle's alpha is set, so the innermost hole
            // becomes transparent whatever the paint colour.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawCircle(center, center, minInternalDiameterPx * 0.5f, paint);

            return dest;
        } catch (OutOfMemoryException e) {
            // 内存不足时不生成预览图
        }
        return null;
    }

    private int getPxByMm(float length, int dpi) {
        // Millimetres times inches per millimetre times dpi, truncated: 118 mm at 300 dpi gives
        // 1393 px, and 15 mm gives 177 px.
        return (int) (length * 0.0393701 * dpi);
    }

    private boolean startVirtualPrinterIfExist() {
        PipedVirtualPrinter vp = this.vp;

        try {
            vp.startPrinter();
            return true;
        } catch (VirtualPrinterException e) {
            // Both failures are recorded on the task so onPostExecute can report them.
            setThrowableIfNull(e);
        } catch (FileNotFoundException e) {
            setThrowableIfNull(e);
        }
        return false;
    }

    private boolean endVirtualPrinterIfExist() {
        PipedVirtualPrinter vp = this.vp;

        try {
            vp.endPrinter();
            return true;
        } catch (VirtualPrinterException e) {
            setThrowableIfNull(e);
        } catch (FileNotFoundException e) {
            setThrowableIfNull(e);
        } catch (OutOfMemoryError e) {
            setThrowableIfNull(e);
        }
        return false;
    }

    private void setThrowableIfNull(Throwable throwable) {
        // Keeps the first error, so an endPrinter failure does not hide an earlier one.
        if (getThrowable() == null) {
            super.setThrowable(throwable);
        }
    }

    @Override
    protected void onCancelled(List<ImagePrintPreviewItem> result) {
        super.onCancelled(result);

        Observer observer = vpPrintStoredObserver;
        if (observer != null) {
            // The observer is detached so later printer output no longer changes the preview list.
            vp.deleteObserver(observer);
            vpPrintStoredObserver = null;
        }

        BBeamControlFragment.setNfcListenMode(fragmentManager, postNfcListenMode);
    }

    @Override
    protected void onPostExecute(List<ImagePrintPreviewItem> result) {
        super.onPostExecute(result);
        Observer observer = vpPrintStoredObserver;
        if (observer != null) {
            vp.deleteObserver(observer);
            vpPrintStoredObserver = null;
        }

        // When the activity is finishing, no dialog is shown, no listener is called and the NFC
        // mode is not restored.
        if (activity.isFinishing()) {
            /* Do nothing */
            return;
        }

        Throwable throwable = super.getThrowable();
        if (throwable != null) {
            // The two dialog branches leave NFC listening as Ignored; only the success branch
            // restores postNfcListenMode.
            DialogFactory.createCloudConvertError(context, throwable).show(fragmentManager, getDialogTag());
        } else if (result == null || result.isEmpty()) {
            DialogFactory.createCloudConvertNoImageError(context).show(fragmentManager, getDialogTag());
        } else {
            TouchPreviewView touchPreviewView = this.touchPreviewView;
            TouchPreviewParams touchPreviewParams = this.touchPreviewParams;
            if (touchPreviewView != null && touchPreviewParams != null) {
                // The view gets only items with a printable bitmap; resetting the scale mode and
                // invalidating make it redraw with them.
                touchPreviewParams.setItemInfoList(sublistPrintable(result));
                touchPreviewView.setParams(touchPreviewParams);
                touchPreviewView.setViewMode(ScaleMode.UNKNOWN);
                touchPreviewView.invalidate();
            }

            OnTaskFinishedListener listener = onFinishedListener;
            if (listener != null) {
                // Reports whether the edit result changed, as set through setMIsEditResultChanged.
                listener.onFinished(mIsEditResultChanged);
            }

            BBeamControlFragment.setNfcListenMode(fragmentManager, postNfcListenMode);
        }
    }

    private List<ImagePrintPreviewItem> sublistPrintable(List<ImagePrintPreviewItem> list) {
        ImagePrintPreviewItemList retList = new ImagePrintPreviewItemList();
        for (ImagePrintPreviewItem info : list) if (info.hasPrintableBitmap()) retList.add(info);
        // Returns the input list itself when every item is printable; otherwise returns a filtered
        // copy, so 3 items with 1 missing its bitmap yield a new list of 2.
        return (retList.size() != list.size() ? retList : list);
    }

    static class VirtualPrintStoredObserver implements Observer {
        private final ImagePrintPreviewItemList destItemList;

        VirtualPrintStoredObserver(ImagePrintPreviewItemList destItemList) {
            this.destItemList = destItemList;
        }

        @Override
        public void update(Observable observable, Object data) {
            // Notifications without data are ignored; any other data is cast, so it must be an
            // ImagePrintPreviewItem.
            if (data == null) return;

            ImagePrintPreviewItem info = (ImagePrintPreviewItem) data;
            // contains prevents adding the same stored item twice when the printer notifies more
            // than once.
            if (!destItemList.contains(info)) destItemList.add(info);
        }
    }
}
