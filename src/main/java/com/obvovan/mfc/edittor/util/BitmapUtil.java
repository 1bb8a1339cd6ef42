package com.obvovan.mfc.edittor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.obvovan.mfc.edittor.preview.Preconditions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Bitmap manipulation util.
 */
public class BitmapUtil {

    /** android assetsのパス ([asset file]:///android_asset/xxx) を判定する */
    private static final String ANDROID_ASSETS = "file:///android_asset/";

    private static final float FLOAT_ZERO_THRESHOLD = 0.0001f;

    /** 1x1のALPHA_8のダミーBitmap */
    public static final Bitmap NULL_BITMAP = Preconditions
            .checkNotNull(Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));

    /** サンプルサイズが算出できない場合に使用するサンプルサイズ */
    private static final int SAMPLE_SIZE_FOR_SAFETY = 5;

    /**
     * decodeStream/decodeRegionを排他するための同期オブジェクト
     */
    private static final Object SYNCOBJ = new Object();

    /**
     * Shared Options object used by the overloads that take no options. It is changed in place
     * during decoding and must not be relied on to hold its values.
     */
    private static final BitmapFactory.Options NULL_OPTIONS = new BitmapFactory.Options();
    /**
     * Never changed. It serves as the source of default values in clearToOptions.
     */
    private static final BitmapFactory.Options CLR_OPTIONS = new BitmapFactory.Options();
    /**
     * Passed as outPadding to decodeStream, which may write the nine-patch padding into it. Its
     * contents therefore cannot be assumed to stay -1.
     */
    private static final Rect NORECT = new Rect(-1, -1, -1, -1);

    /**
     * <h1>指定のUriからbitmapを取得する</h1> <dl> <dd>
     * "error"現象時はerrValueのBitmapを返す</dd> </dl>
     * 
     * @param context
     *            Context
     * @param uri
     *            Uri
     * @param errValue
     *            Bitmap
     * @return Bitmap
     */
    public static Bitmap loadBitmap(final Context context, final Uri uri, final Bitmap errValue) {
        return loadBitmap(context, uri, new BitmapFactory.Options(), errValue);
    }

    /**
     * <h1>指定のUriからbitmapを取得する</h1> <dl> <dd>"error"現象時はIOExceptionを返す</dd>
     * </dl>
     * 
     * @param context
     *            Context
     * @param uri
     *            Uri
     * @return Bitmap
     * @throws FileNotFoundException
     *             ファイルが見つからない場合
     * @throws IOException
     *             An I/O error occurred while reading, writing, parsing, or validating data.
     */
    public static Bitmap loadBitmap(final Context context, final Uri uri) throws FileNotFoundException, IOException {
        return loadBitmap(context, uri, new BitmapFactory.Options());
    }

    /**
     * <h1>指定のUriからbitmapを取得する</h1> <dl> <dd>
     * "error"現象時はerrValueのBitmapを返す</dd> </dl>
     * 
     * @param context
     *            Context
     * @param uri
     *            Uri
     * @param bitmapfactoryOptions
     *            BitmapFactory.Options
     * @param errValue
     *            Bitmap
     * @return Bitmap
     */
    public static Bitmap loadBitmap(final Context context, final Uri uri, final BitmapFactory.Options bitmapfactoryOptions,
            final Bitmap errValue) {
        try {
            return loadBitmap(context, uri, bitmapfactoryOptions);
        } catch (IOException e) {
            return errValue;
        }
    }

    /**
     * <h2>指定のUriからbitmapを取得する</h2>
     * 
     * @param context
     *            Context
     * @param uri
     *            Uri
     * @param bitmapfactoryOptions
     *            BitmapFactory.Options
     * @return Bitmap
     * @throws FileNotFoundException
     *             ファイルが見つからない場合
     * @throws IOException
     *             An I/O error occurred while reading, writing, parsing, or validating data.
     */
    public static Bitmap loadBitmap(final Context context, final Uri uri, final BitmapFactory.Options bitmapfactoryOptions) throws FileNotFoundException, IOException {

        final InputStream inputStream = openInputStream(context, uri);
        try {
            // Any decode failure reaches the caller as an IOException, never as a null bitmap.
            final Bitmap bitmap = decodeStream(inputStream, NORECT, bitmapfactoryOptions);
            if (bitmap == null) {
                throw new IOException("BitmapFactory.decodeStream is null.");
            }
            return bitmap;
        } finally {
            // Wrapping the stream in a list only to read it back still amounts to a null check
            // before close.
            if (Collections.singletonList(inputStream).get(0) != null) {
                inputStream.close();
            }
        }
    }

    /**
     * 指定のファイルのbitmap情報を取得する
     * 
     * @param context
     *            Context
     * @param uri
     *            Uri
     * @return Options
     * @throws IOException
     *             IO例外
     */
    public static BitmapFactory.Options getBitmapFactoryOptions(final Context context, final Uri uri) throws IOException {
        final BitmapFactory.Options option = new BitmapFactory.Options();
        InputStream inputStream = openInputStream(context, uri);
        try {
            option.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, the return value is null by design. Only
            // option.outWidth, outHeight and outMimeType matter here.
            decodeStream(inputStream, NORECT, option);
        } finally {
            if (Collections.singletonList(inputStream).get(0) != null) {
                inputStream.close();
            }
        }
        return option;
    }

    /**
     * <h1>指定のUriからbitmapを最大サイズ以内で取得する</h1> <dl> <dd>
     * "error"現象時はerrValueのBitmapを返す</dd> </dl>
     * 
     * @param context
     *            context
     * @param uri
     *            uri
     * @param maxWidth
     *            maxWidth
     * @param maxHeight
     *            maxHeight
     * @param errValue
     *            Bitmap
     * @return Bitmap
     */
    public static Bitmap loadBitmap(final Context context, final Uri uri, final int maxWidth, final int maxHeight,
            final Bitmap errValue) {
        // NULL_OPTIONS is shared by every caller and changed in place by the synchronized
        // loadBitmap. That method is static synchronized, which keeps two decodes from using it at
        // the same time.
        return loadBitmap(context, uri, maxWidth, maxHeight, NULL_OPTIONS, errValue);
    }

    /**
     * <h1>指定のUriからbitmapを最大サイズ以内で取得する</h1> <dl> <dd>
     * "error"現象時はerrValueのBitmapを返す</dd> </dl>
     * 
     * @param context
     *            context
     * @param uri
     *            uri
     * @param maxWidth
     *            maxWidth
     * @param maxHeight
     *            maxHeight
     * @param options
     *            BitmapFactory.Options
     * @param errValue
     *            Bitmap
     * @return Bitmap
     */
    public static Bitmap loadBitmap(final Context context, final Uri uri, final int maxWidth, final int maxHeight,
            final BitmapFactory.Options options, final Bitmap errValue) {
        try {
            return loadBitmap(context, uri, maxWidth, maxHeight, options);
        } catch (IOException e) {
            return errValue;
        }
    }

    /**
     * <h1>指定のUriからbitmapを最大サイズ以内で取得する</h1> <dl> <dd>
     * "error"現象時はIOExceptionを返す</dd> </dl>
     * 
     * @param context
     *            context
     * @param uri
     *            uri
     * @param maxWidth
     *            maxWidth
     * @param maxHeight
     *            maxHeight
     * @return Bitmap
     * @throws IOException
     *             IO例外
     */
    public static Bitmap loadBitmap(final Context context, final Uri uri, final int maxWidth, final int maxHeight)
            throws IOException {
        return loadBitmap(context, uri, maxWidth, maxHeight, NULL_OPTIONS);
    }

    /**
     * clearToOptions.
     * 
     * @param options
     *            options
     */
    private static void clearToOptions(final BitmapFactory.Options options) {
        // inBitmap and inMutable are only touched on HONEYCOMB and later, inPremultiplied only on
        // KITKAT and later, and inPreferQualityOverSpeed only on GINGERBREAD_MR1 and later,
        // matching the API levels the branches check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            options.inBitmap = CLR_OPTIONS.inBitmap;
            options.inMutable = CLR_OPTIONS.inMutable;
        }
        // Every field is copied from a freshly built Options object that is never modified, so it
        // returns to its default value. Any field added here must also exist in CLR_OPTIONS.
        options.inJustDecodeBounds = CLR_OPTIONS.inJustDecodeBounds;
        options.inSampleSize = CLR_OPTIONS.inSampleSize;
        options.inPreferredConfig = CLR_OPTIONS.inPreferredConfig;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            options.inPremultiplied = CLR_OPTIONS.inPremultiplied;
        }
        options.inDither = CLR_OPTIONS.inDither;
        options.inDensity = CLR_OPTIONS.inDensity;
        options.inTargetDensity = CLR_OPTIONS.inTargetDensity;
        options.inScreenDensity = CLR_OPTIONS.inScreenDensity;
        options.inScaled = CLR_OPTIONS.inScaled;
        options.inPurgeable = CLR_OPTIONS.inPurgeable;
        options.inInputShareable = CLR_OPTIONS.inInputShareable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            options.inPreferQualityOverSpeed = CLR_OPTIONS.inPreferQualityOverSpeed;
        }
        options.outWidth = CLR_OPTIONS.outWidth;
        options.outHeight = CLR_OPTIONS.outHeight;
        options.outMimeType = CLR_OPTIONS.outMimeType;
    }

    /**
     * <dl> <dt>目的</dt> <dd>
     * <dl> <dd>boundsを先に算出し、最大サイズに収まるinSampleSizeを設定してdecodeStreamする</dd>
     * <dd>サイズが算出できない場合はSAMPLE_SIZE_FOR_SAFETYを使用する</dd> </dl> </dd> </dl>
     * 
     * @param context
     *            context
     * @param uri
     *            uri
     * @param maxWidth
     *            マックス幅
     * @param maxHeight
     *            最大高さ
     * @param options
     *            BitmapFactory.Options
     * @return Bitmap
     * @throws IOException
     *             IO例外
     */
    public static synchronized Bitmap loadBitmap(final Context context, final Uri uri, final int maxWidth, final int maxHeight,
            final BitmapFactory.Options options) throws IOException {

        // Both limits must be at least 1. Otherwise getInSampleSize would divide by zero or return
        // 0.
        if (maxWidth < 1 || maxHeight < 1) {
            throw new IllegalArgumentException(String.format("out of range maxWidth(%d) or maxHeight(%d)", maxWidth, maxHeight));
        }

        Bitmap bitmap;

        // store bounds(w,h) to options.out**
        clearToOptions(options);
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;

        final InputStream inputStream1 = openInputStream(context, uri);
        try {
            // The first pass sets only options.outWidth/outHeight (inJustDecodeBounds is true), so
            // no pixels are read. The stream is spent afterwards, and a second stream is opened
            // for the real decode.
            decodeStream(inputStream1, NORECT, options);
            inputStream1.close();

            // A return of 0 means the bounds could not be read. Example: a 4000x3000 image with a
            // 1000x1000 limit gives max(4.0, 3.0) = 4, and ceil keeps the result within the limit.
            final int inSampleSize = getInSampleSize(options, maxWidth, maxHeight);

            // Resets the fields that the bounds pass filled in or changed before the real decode.
            // The caller's options object is reused and overwritten here.
            clearToOptions(options);
            options.inJustDecodeBounds = false;
            // When the size is unknown, a fixed sample size of 5 is used so that an image of
            // unknown size is decoded at reduced size.
            options.inSampleSize = (inSampleSize < 1 ? SAMPLE_SIZE_FOR_SAFETY : inSampleSize);

            final InputStream inputStream2 = openInputStream(context, uri);

            try {
                bitmap = decodeStream(inputStream2, NORECT, options);
                inputStream2.close();

                if (bitmap == null) {
                    throw new IOException("BitmapFactory.decodeStream is null.");
                }
            } finally {
                if (Collections.singletonList(inputStream2).get(0) != null) {
                    inputStream2.close();
                }
            }
        } finally {
            if (Collections.singletonList(inputStream1).get(0) != null) {
                inputStream1.close();
            }
        }

        return bitmap;
    }

    /**
     * <dl> <dt>処理概要:</dt> <dd>指定されたUriのbitmapを最大サイズ以内で取得し、指定角度で回転する</dd> </dl>
     * 
     * @param context
     *            context
     * @param uri
     *            uri
     * @param width
     *            width
     * @param height
     *            height
     * @param rotate
     *            回転させる角度
     * @return Bitmap
     * @throws IOException
     *             IO例外
     */
    public static Bitmap loadBitmapWithRotate(final Context context, final Uri uri, final int width, final int height,
            final int rotate) throws IOException, OutOfMemoryError {
        return loadBitmapWithRotate(context, uri, width, height, rotate, NULL_OPTIONS);
    }

    /**
     * <dl> <dt>処理概要:</dt> <dd>指定されたUriのbitmapを最大サイズ以内で取得し、指定角度で回転する</dd> </dl>
     * 
     * @param context
     *            Context
     * @param uri
     *            Uri
     * @param width
     *            width
     * @param height
     *            height
     * @param rotate
     *            回転させる角度
     * @param options
     *            BitmapFactory.Options
     * @return Bitmap
     * @throws IOException
     *             IO例外
     */
    public static Bitmap loadBitmapWithRotate(final Context context, final Uri uri, final int width, final int height,
            final int rotate, final BitmapFactory.Options options)
                    throws IOException {
        Bitmap src = null;
        try {
            src = loadBitmap(context, uri, width, height, options);
            // Negative and multiple angles are handled as well, for example -360 and 720 both
            // return src unchanged.
            if (rotate % 360 == 0) { // nop
                return src;
            }
            final Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // With filter set to true, the rotated result is smoothed. If the result is a new
            // bitmap, src is not recycled here, so the caller still owns both.
            final Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            if (result == null) {
                throw new IOException("can't rotate(" + rotate + ") bitmap result=null uri=" + uri);
            }
            return result;
        } catch (IOException e) {
            if (src != null && !src.isRecycled()) {
                src.recycle();
            }
            throw e;
        } catch (OutOfMemoryError e) {
            if (src != null && !src.isRecycled()) {
                src.recycle();
            }
            throw e;
        }
    }

    /**
     * openInputStream.
     * 
     * @param context
     *            context
     * @param uri
     *            uri
     * @return InputStream
     * @throws IOException
     *             IO例外
     */
    private static InputStream openInputStream(final Context context, final Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("uri=null");
        }

        if (uri.toString().contains(ANDROID_ASSETS)) {
            String assetName = uri.toString().replace(ANDROID_ASSETS, "");
            return new BufferedInputStream(context.getAssets().open(assetName));
        }

        return new BufferedInputStream(context.getContentResolver().openInputStream(uri));
    }

    /**
     * サンプリングサイズを算出する
     * 
     * @param instanceOptions
     *            BitmapFactory.Options
     * @param dstWidth
     *            dstWidth
     * @param dstHeight
     *            dstHeight
     * @return サンプリングサイズ(算出できない場合は0)
     */
    private static int getInSampleSize(final BitmapFactory.Options instanceOptions, final int dstWidth, final int dstHeight) {
        // Returns 0 for any non-positive size. Callers treat this as "unknown" and fall back to
        // SAMPLE_SIZE_FOR_SAFETY.
        if (instanceOptions.outWidth < 1 || instanceOptions.outHeight < 1 || dstWidth < 1 || dstHeight < 1) {
            return 0;
        }
        return (int) Math.ceil(Math.max((float) instanceOptions.outWidth / dstWidth, (float) instanceOptions.outHeight / dstHeight));
    }

    /**
     * decodeStreamのsynchronized ブロック
     * 
     * @param inputStream InputStream
     * @return Bitmap
     */
    private static Bitmap decodeStream(final InputStream inputStream) {
        // Every BitmapFactory decode in this class, and decodeRegion in loadRectBitmap, runs under
        // SYNCOBJ, so only one decode happens at a time across threads.
        synchronized (SYNCOBJ) {
            return BitmapFactory.decodeStream(inputStream);
        }
    }

    /**
     * decodeStreamのsynchronized ブロック
     * 
     * @param inputStream InputStream
     * @param outPadding Rect
     * @param bitmapFactoryOptions BitmapFactory.Options
     * @return Bitmap
     */
    private static Bitmap decodeStream(final InputStream inputStream, final Rect outPadding,
            final BitmapFactory.Options bitmapFactoryOptions) {
        synchronized (SYNCOBJ) {
            return BitmapFactory.decodeStream(inputStream, outPadding, bitmapFactoryOptions);
        }
    }

    /**
     * ディスプレイのRectSizeを取得する。 (API13以降は{@link Display#getRectSize(Rect)})
     * 
     * @param context
     *            context
     * @return Rect
     */
    public static Rect getDisplayRectSize(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        // Before HONEYCOMB_MR2, getRectSize is not available, so the older width and height
        // getters are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            return new Rect(0, 0, display.getWidth(), display.getHeight());
        } else {
            final Rect rect = new Rect();
            display.getRectSize(rect);
            return rect;
        }
    }

    /**
     * <h2>Bitmapを指定のScaleで伸縮する</h2>
     * 
     * @param src
     *            元になるBitmap
     * @param scale
     *            PointF
     * @return 伸縮後のBitmap
     */
    public static Bitmap stretchBitmap(final Bitmap src, final PointF scale) {

        /*
         * Matrixの値をScaleで設定 これはx, y両軸に対して拡大縮小する場合用
         */
        final Matrix matrix = new Matrix();
        matrix.postScale(scale.x, scale.y);
        // Up to API level R the source is transformed with a Matrix. Above R the output size is
        // computed directly, and it is truncated: a 101px source at a scale of 0.5 gives 50px.
        return Preconditions.checkNotNull(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R
                ? Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true)
                : Bitmap.createScaledBitmap(src, (int) (src.getWidth() * scale.x), (int) (src.getHeight() * scale.y), true));
    }

    /**
     * <h2>Bitmapを指定のサイズに、加工する</h2>
     * 
     * @param src
     *            元になるBitmap
     * @param orgSize
     *            加工前のサイズ
     * @param scale
     *            拡大率
     * @return 加工後のビットマップ
     */
    public static Bitmap stretchBitmapAdjustAspect(final Bitmap src, final PointF orgSize, final PointF scale) {

        // When the requested size already matches orgSize within 0.0001 on both axes, the same src
        // instance is returned, not a copy.
        if (Math.abs(scale.x - orgSize.x) < FLOAT_ZERO_THRESHOLD && Math.abs(scale.y - orgSize.y) < FLOAT_ZERO_THRESHOLD) {
            return src;
        }
        // 拡大率
        final PointF scalePointF = new PointF(scale.x / orgSize.x, scale.y / orgSize.y);
        return stretchBitmap(src, scalePointF);
    }

    /**
     * <h2>Bitmapを指定のサイズに、加工する</h2>
     * 
     * @param src
     *            元になるBitmap
     * @param scale
     *            変換後のサイズ
     * @return 加工後のビットマップ
     */
    public static Bitmap stretchBitmapAdjustAspect(final Bitmap src, final PointF scale) {
        // 大きい方の値をx, y両方の目標値とする
        final float adjustedScale = Math.max(scale.x, scale.y);
        // Both axes aim at the larger requested value. For example, (300,200) becomes a target of
        // (300,300), so the x scale is 1.0 and the y scale is 1.5.
        return stretchBitmapAdjustAspect(src, scale, new PointF(adjustedScale, adjustedScale));
    }

    /**
     * <h2>指定されたUriのbitmapから指定領域を切り出して取得する</h2>
     * <dl> <dd>BitmapRegionDecoder#decodeRegion()を使用する</dd> </dl>
     *
     * @param context
     *            Context
     * @param uri
     *            Uri
     * @param sampledRect
     *            Rect
     * @param bitmapfactoryOptions
     *            BitmapFactory.Options
     * @return Bitmap
     * @throws IOException
     *             input/output error
     */
    public static Bitmap loadRectBitmap(final Context context, final Uri uri, final Rect sampledRect, final BitmapFactory.Options bitmapfactoryOptions)
            throws IOException {

        // This path bypasses openInputStream, so asset URIs are not resolved and a null uri is not
        // turned into an IOException here.
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        try {
            final BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(inputStream, true);
            // Forced to false because decodeRegion has to return pixels even if the caller reused
            // options from a bounds pass.
            bitmapfactoryOptions.inJustDecodeBounds = false;

            synchronized (SYNCOBJ) {
                final Bitmap result = decoder.decodeRegion(sampledRect, bitmapfactoryOptions);
                if (result == null) {
                    throw new IOException("BitmapRegionDecoder#decodeRegion()=null");
                }
                return result;
            }
        } finally {
            if (Collections.singletonList(inputStream).get(0) != null) {
                inputStream.close();
            }
        }
    }

    /**
     * <dl> <dt>処理概要:</dt> <dd>指定されたUriのbitmapから指定領域を切り出して取得する</dd> </dl>
     * 
     * @param context
     *            Context
     * @param uri
     *            Uri
     * @param srcRect
     *            元となるサイズ
     * @return Bitmap
     * @throws IOException
     *             IO例外
     */
    public static Bitmap loadRectBitmap(final Context context, final Uri uri, final Rect srcRect) throws IOException {
        return loadRectBitmap(context, uri, srcRect, new BitmapFactory.Options());
    }

    /**
     * <h2>Bitmapを指定角度で回転する</h2>
     * 
     * @param srcBitmap
     *            srcBitmap
     * @param rotateDegree
     *            RotateDegree
     * @param recycleSource
     *            回転後に元のBitmapをrecycleするか
     * @return rotatedBitmap
     * @throws IOException
     *             IO例外
     */
    public static Bitmap rotateBitmap(final Bitmap srcBitmap, final int rotateDegree, final boolean recycleSource) throws IOException {

        if (rotateDegree % 360 == 0) {
            // 360の倍数は回転不要
            return srcBitmap;
        }

        final Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        final Bitmap newBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        if (newBitmap == null) {
            throw new IOException("rotateBitmap() can't rotate(" + rotateDegree + ") bitmap result=null ");
        }
        // Recycles only when createBitmap returned a new instance. Recycling the same object would
        // invalidate the returned bitmap.
        if (newBitmap != srcBitmap && recycleSource) {
            srcBitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * computeFitInDisplayRatio.
     * 
     * @param displayRect
     *            Rect
     * @param foreGroundBitmap
     *            foregroundbitmap
     * @return float
     */
    public static float computeFitInDisplayRatio(final Rect displayRect, final Bitmap foreGroundBitmap) {
        // Returns the scale that fits the whole bitmap inside the display rectangle. For example,
        // a 1080x1920 display and a 2160x1920 bitmap give min(0.5, 1.0) = 0.5.
        return Math.min((float) displayRect.width() / foreGroundBitmap.getWidth(), (float) displayRect.height()
                / foreGroundBitmap.getHeight());
    }

    /**
     * ［デバッグ用途限定］Bitmap画像を保存する
     * 
     * @param bitmap
     *            bitmap
     * @param filePath
     *            filePath
     */
    public static void saveBitmapDebugOnly(final Bitmap bitmap, final String filePath) {
        if (bitmap == null || filePath == null) {
            return;
        }
        OutputStream fileStream = null;
        try {
            final File dstFile = new File(filePath);
            fileStream = new FileOutputStream(dstFile);
            // PNG is lossless, so the quality value of 100 has no effect. Any failure is
            // swallowed.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileStream);
            fileStream.close();
        } catch (Throwable exception) {
            // NOP
        } finally {

            if (Collections.singletonList(fileStream).get(0) != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    // NOP
                }
            }
        }
    }

    /**
     * 
     * <h2>ミクロンからピクセル数へ単位を変換する</h2>
     * 
     * @param microns
     *            ミクロン
     * @param targetDpi
     *            targetDpi
     * @return ピクセル
     */
    public static int micron2px(final int microns, final int targetDpi) {
        // microns are converted to millimetres, then to inches (25.4mm per inch), then to pixels,
        // rounded half up. For example, 25400 microns at 300 dpi gives 300 px.
        return (int) ((((float) microns / 1000) / 25.4f) * targetDpi + 0.5f);
    }

    /**
     * <h2>ピクセル数からミクロン数へ単位を変換する</h2>
     * 
     * @param px
     *            px
     * @param sourceDpi
     *            sourceDpi
     * @return int
     */
    public static int px2microns(final int px, final int sourceDpi) {
        // Truncates rather than rounds. For example, 1 px at 300 dpi is 84.67, which gives 84
        // microns. A sourceDpi of 0 gives a float infinity, and the int cast turns it into
        // Integer.MAX_VALUE.
        return (int) (((float) px / sourceDpi) * 25.4f * 1000);

    }

    /**
     * dp pixelを microns に変換する
     * 
     * @param context
     *            context
     * @param dp
     *            dp
     * @param targetDpi
     *            targetDpi
     * @return float
     */
    public static float dp2microns(final Context context, final float dp, final int targetDpi) {
        // The dp value is first rounded to whole pixels, so sub-pixel detail is lost before the
        // micron conversion.
        return px2microns(BitmapUtil.dp2px(context, dp), targetDpi);
    }

    /**
     * microns を dp pixelに変換する
     * 
     * @param context
     *            context
     * @param val
     *            val
     * @param targetDpi
     *            targetDpi
     * @return float dp値
     */
    public static float micron2dp(final Context context, final int val, final int targetDpi) {
        // micron -> px -> dp
        return BitmapUtil.px2dp(context, BitmapUtil.micron2px(val, targetDpi));
    }

    /**
     * px値をdpに変換（物理的サイズが一致する値に） px -> dp
     * 
     * @param context
     *            context
     * @param px
     *            px
     * @return float{@link DisplayMetrics#density}により、autofittingされる
     */
    public static float px2dp(final Context context, final int px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Not rounded. For example, 3 px at density 2.0 gives 1.5 dp.
        return (px / scale);
    }

    /**
     * dp値をpxに変換 (物理的サイズが一致する値に) dp -> px
     * 
     * @param context
     *            context
     * @param dp
     *            dp
     * @return int{@link DisplayMetrics#density}により、autofittingされる (+0.5, 四捨五入)
     */
    public static int dp2px(final Context context, final float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 1.3 dp at density 1.5 is 1.95, which gives 2 px.
        return (int) (dp * scale + 0.5f);
    }

}
