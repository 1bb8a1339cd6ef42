/*
 * Loads bitmaps from content or asset URIs, optionally subsampled to fit a maximum size and
 * rotated, and adds scaling, rotation and unit-conversion helpers. The decode helpers serialize
 * their BitmapFactory calls on one lock, and openStream picks an asset or content-resolver stream
 * for each URI. The subsampling path decodes bounds first, computes an inSampleSize, then reopens
 * the URI for the real decode, reusing one Options object that copyOptions resets before each
 * pass. The *OrDefault variants turn an IOException into a caller-supplied fallback bitmap.
 */
package com.obvovan.mfc.edittor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.obvovan.mfc.edittor.preview.Preconditions;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class BitmapUtils {
    /**
     * A 1x1 ALPHA_8 bitmap created once at class load, for callers that need a non-null
     * placeholder.
     */
    public static final Bitmap EMPTY_BITMAP = Preconditions.checkNotNull(Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
    /**
     * Shared monitor so only one BitmapFactory decode through these helpers runs at a time.
     */
    private static final Object LOCK = new Object();
    /**
     * Shared by loadScaledBitmap, loadScaledBitmapOrDefault and loadRotatedScaled; all of them
     * reach it through decodeSampled, which rewrites it on each call and is class-synchronized, so
     * those uses do not overlap.
     */
    private static final BitmapFactory.Options DEFAULT_OPTIONS = new BitmapFactory.Options();
    /**
     * Never modified here; it supplies the default field values that copyOptions copies.
     */
    private static final BitmapFactory.Options SCRATCH_OPTIONS = new BitmapFactory.Options();
    /**
     * Passed as outPadding on every decode; BitmapFactory may write into it and nothing here reads
     * it back.
     */
    private static final Rect NO_PADDING = new Rect(-1, -1, -1, -1);

    // Resets the given options to the values of an untouched Options instance.
    private static void copyOptions(BitmapFactory.Options dst) {
        // Because decodeSampled calls this on the caller's options, any fields the caller set,
        // such as inBitmap or inPreferredConfig, are overwritten before decoding.
        dst.inBitmap = SCRATCH_OPTIONS.inBitmap;
        dst.inMutable = SCRATCH_OPTIONS.inMutable;
        dst.inJustDecodeBounds = SCRATCH_OPTIONS.inJustDecodeBounds;
        dst.inSampleSize = SCRATCH_OPTIONS.inSampleSize;
        dst.inPreferredConfig = SCRATCH_OPTIONS.inPreferredConfig;
        dst.inPremultiplied = SCRATCH_OPTIONS.inPremultiplied;
        dst.inDither = SCRATCH_OPTIONS.inDither;
        dst.inDensity = SCRATCH_OPTIONS.inDensity;
        dst.inTargetDensity = SCRATCH_OPTIONS.inTargetDensity;
        dst.inScreenDensity = SCRATCH_OPTIONS.inScreenDensity;
        dst.inScaled = SCRATCH_OPTIONS.inScaled;
        dst.inPurgeable = SCRATCH_OPTIONS.inPurgeable;
        dst.inInputShareable = SCRATCH_OPTIONS.inInputShareable;
        dst.inPreferQualityOverSpeed = SCRATCH_OPTIONS.inPreferQualityOverSpeed;
        dst.outWidth = SCRATCH_OPTIONS.outWidth;
        dst.outHeight = SCRATCH_OPTIONS.outHeight;
        dst.outMimeType = SCRATCH_OPTIONS.outMimeType;
    }

    /**
     * Returns the largest uniform scale at which the bitmap fits inside rect: a 1080x1920 rect and
     * a 2160x1920 bitmap give ratios 0.5 and 1.0, so 0.5.
     */
    public static float fitRatio(Rect rect, Bitmap mBitmap) {
        float widthRatio = (float) rect.width() / mBitmap.getWidth();
        float heightRatio = (float) rect.height() / mBitmap.getHeight();
        return Math.min(widthRatio, heightRatio);
    }

    private static Bitmap decodeStream(InputStream is) {
        Bitmap decodeStream;
        synchronized (LOCK) {
            decodeStream = BitmapFactory.decodeStream(is);
        }
        return decodeStream;
    }

    private static Bitmap decodeStreamPadded(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        Bitmap decodeStream;
        synchronized (LOCK) {
            decodeStream = BitmapFactory.decodeStream(is, outPadding, opts);
        }
        return decodeStream;
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest integer: 10dp at
        // density 2.625 is 26.25 + 0.5, giving 26.
        return (int) ((dp * density) + 0.5f);
    }

    /**
     * Reads only the image header, so the returned Options carries outWidth, outHeight and
     * outMimeType with no pixels allocated; an IOException is rethrown unchecked through
     * sneakyThrow.
     */
    public static BitmapFactory.Options readBounds(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream is = openStream(context, uri);
            try {
                options.inJustDecodeBounds = true;
                decodeStreamPadded(is, NO_PADDING, options);
            } finally {
                // The singleton-list lookup yields is itself, so this is a plain null check before
                // closing.
                if (Collections.singletonList(is).get(0) != null) {
                    is.close();
                }
            }
            return options;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static Rect getScreenSize(Context context) {
        // "window" is the WINDOW_SERVICE name; getRectSize fills in the default display's size in
        // pixels.
        WindowManager wm = (WindowManager) context.getSystemService("window");
        Display display = wm.getDefaultDisplay();
        Rect size = new Rect();
        display.getRectSize(size);
        return size;
    }

    /**
     * Yields the smallest integer factor that brings both sides within the request: a 4000x3000
     * image for 1500x1500 gives max(2.67, 2.0), rounded up to 3. Returns 0 when any size is below
     * 1 or unknown.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        if (imageWidth < 1 || imageHeight < 1 || reqWidth < 1 || reqHeight < 1) {
            return 0;
        }
        float scale = Math.max((float) imageWidth / reqWidth, (float) imageHeight / reqHeight);
        return (int) Math.ceil(scale);
    }

    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        return decodeUri(context, uri, new BitmapFactory.Options());
    }

    public static Bitmap loadScaledBitmap(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        return decodeSampled(context, uri, maxWidth, maxHeight, DEFAULT_OPTIONS);
    }

    public static Bitmap loadScaledBitmapOrDefault(Context context, Uri uri, int maxWidth, int maxHeight, Bitmap defaultBitmap) {
        return decodeSampledOrDefault(context, uri, maxWidth, maxHeight, DEFAULT_OPTIONS, defaultBitmap);
    }

    /**
     * Two passes under the class lock: a bounds-only decode to learn the image size, then a full
     * decode with the computed inSampleSize. Limits below 1 throw IllegalArgumentException before
     * any I/O.
     */
    public static synchronized Bitmap decodeSampled(Context context, Uri uri, int maxWidth, int maxHeight, BitmapFactory.Options options) throws IOException {
        Bitmap bitmap;
        if (maxWidth < 1 || maxHeight < 1) {
            throw new IllegalArgumentException(String.format("out of range maxWidth(%d) or maxHeight(%d)", Integer.valueOf(maxWidth), Integer.valueOf(maxHeight)));
        }
        // Reset so stale fields from an earlier call, such as inJustDecodeBounds or inSampleSize,
        // can't leak into this pass.
        copyOptions(options);
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        InputStream is = openStream(context, uri);
        try {
            decodeStreamPadded(is, NO_PADDING, options);
            // The bounds pass has consumed the stream, so it is closed and the URI is reopened for
            // the full decode.
            is.close();
            int sampleSize = computeSampleSize(options, maxWidth, maxHeight);
            // Resetting again clears the outWidth and outHeight left by the bounds pass along with
            // the other fields.
            copyOptions(options);
            options.inJustDecodeBounds = false;
            // When computeSampleSize returns 0 because a size is unreadable, 5 is used as the
            // sample size; otherwise its result is used, e.g. 3 in the 4000x3000 case.
            int i = 5;
            if (sampleSize >= 1) {
                i = sampleSize;
            }
            options.inSampleSize = i;
            is = openStream(context, uri);
            try {
                Bitmap dst = decodeStreamPadded(is, NO_PADDING, options);
                is.close();
                if (dst != null) {
                    bitmap = dst;
                } else {
                    throw new IOException("BitmapFactory.decodeStream is null.");
                }
            } finally {
                // A second close of an already closed stream has no effect, so these finally
                // closes only matter when an exception skipped the earlier close.
                if (Collections.singletonList(is).get(0) != null) {
                    is.close();
                }
            }
        } finally {
            if (Collections.singletonList(is).get(0) != null) {
                is.close();
            }
        }
        return bitmap;
    }

    /**
     * Any IOException, including a null decode result, yields defaultBitmap; the
     * IllegalArgumentException for bad limits still propagates.
     */
    public static Bitmap decodeSampledOrDefault(Context context, Uri uri, int maxWidth, int maxHeight, BitmapFactory.Options options, Bitmap defaultBitmap) {
        try {
            return decodeSampled(context, uri, maxWidth, maxHeight, options);
        } catch (IOException e) {
            return defaultBitmap;
        }
    }

    public static Bitmap loadBitmapOrDefault(Context context, Uri uri, Bitmap defaultBitmap) {
        return decodeUriOrDefault(context, uri, new BitmapFactory.Options(), defaultBitmap);
    }

    /**
     * Uses the caller's options as given, without copyOptions, so their settings take effect; the
     * stream is closed on every path.
     */
    public static Bitmap decodeUri(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream is = openStream(context, uri);
        try {
            Bitmap dst = decodeStreamPadded(is, NO_PADDING, options);
            if (dst != null) {
                return dst;
            }
            throw new IOException("BitmapFactory.decodeStream is null.");
        } finally {
            if (Collections.singletonList(is).get(0) != null) {
                is.close();
            }
        }
    }

    public static Bitmap decodeUriOrDefault(Context context, Uri uri, BitmapFactory.Options options, Bitmap defaultBitmap) {
        try {
            return decodeUri(context, uri, options);
        } catch (IOException e) {
            return defaultBitmap;
        }
    }

    public static Bitmap loadRotatedScaled(Context context, Uri uri, int maxWidth, int maxHeight, int orientationDegree) throws IOException {
        return decodeRotated(context, uri, maxWidth, maxHeight, orientationDegree, DEFAULT_OPTIONS);
    }

    /**
     * Subsamples through decodeSampled, then rotates with a filtered matrix copy; on IOException
     * or OutOfMemoryError the intermediate bitmap is recycled before the error is rethrown.
     */
    public static Bitmap decodeRotated(Context context, Uri uri, int maxWidth, int maxHeight, int orientationDegree, BitmapFactory.Options options) throws IOException {
        Bitmap image = null;
        try {
            image = decodeSampled(context, uri, maxWidth, maxHeight, options);
            // Only multiples of 360 skip rotation: 360 and -720 return the image unchanged, while
            // 450 is rotated by the full 450 degrees, which the matrix treats like 90.
            int degree = orientationDegree % 360;
            if (degree == 0) {
                return image;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(orientationDegree);
            Bitmap rotatedImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            if (rotatedImage != null) {
                return rotatedImage;
            }
            throw new IOException("can't rotate(" + orientationDegree + ") bitmap result=null uri=" + uri);
        } catch (IOException ex) {
            if (image != null && !image.isRecycled()) {
                image.recycle();
            }
            throw ex;
        } catch (OutOfMemoryError ex) {
            if (image != null && !image.isRecycled()) {
                image.recycle();
            }
            throw ex;
        }
    }

    public static int mmToPx(int mm, int dpi) {
        // Divides by 1000 and then by 25.4 before multiplying by dpi, rounding with +0.5: mm=25400
        // at 300 dpi gives 1.0 * 300 = 300.
        return (int) ((((mm / 1000.0f) / 25.4f) * dpi) + 0.5f);
    }

    /**
     * Asset URIs have their prefix stripped and open through AssetManager; any other URI goes to
     * the ContentResolver. Both are wrapped in a BufferedInputStream, and a null uri raises
     * IOException.
     */
    private static InputStream openStream(Context context, Uri uri) throws IOException {
        if (uri != null) {
            if (uri.toString().contains("file:///android_asset/")) {
                String assetPath = uri.toString().replace("file:///android_asset/", "");
                return new BufferedInputStream(context.getAssets().open(assetPath));
            }
            ContentResolver resolver = context.getContentResolver();
            return new BufferedInputStream(resolver.openInputStream(uri));
        }
        throw new IOException("uri=null");
    }

    public static float pxToDp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }

    /**
     * Same modulo rule as decodeRotated; the source is recycled only when recycle is true and
     * createBitmap returned a different object.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation, boolean recycle) throws IOException {
        int degree = orientation % 360;
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        Bitmap roatateLeftBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (roatateLeftBitmap == null) {
            throw new IOException("rotateBitmap() can't rotate(" + orientation + ") bitmap result=null ");
        }
        if (roatateLeftBitmap != bitmap && recycle) {
            bitmap.recycle();
        }
        return roatateLeftBitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, PointF scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale.x, scale.y);
        // Through API 30 the matrix form of createBitmap is used; later versions call
        // createScaledBitmap with truncated sizes, e.g. width 101 at scale 0.5 becomes 50.
        if (Build.VERSION.SDK_INT <= 30) {
            return Preconditions.checkNotNull(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
        return Preconditions.checkNotNull(Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale.x), (int) (bitmap.getHeight() * scale.y), true));
    }

    public static Bitmap scaleBitmapUniform(Bitmap bitmap, PointF scale) {
        // Scales by the larger component relative to the current scale: from (0.5, 0.8) the target
        // is (0.8, 0.8), so scaleBitmapTo applies factors (1.6, 1.0).
        float uniformScale = Math.max(scale.x, scale.y);
        return scaleBitmapTo(bitmap, scale, new PointF(uniformScale, uniformScale));
    }

    public static Bitmap scaleBitmapTo(Bitmap bitmap, PointF from, PointF to) {
        float diff = 1.0E-4f;
        // If both components differ by less than 1e-4 the same bitmap is returned; otherwise the
        // ratio to/from is applied, e.g. from (0.5, 0.5) to (1.0, 0.5) scales by (2.0, 1.0).
        if (Math.abs(to.x - from.x) < 1.0E-4f && Math.abs(to.y - from.y) < 1.0E-4f) {
            diff = 0.0f;
        }
        if (diff == 0.0f) {
            return bitmap;
        }
        return scaleBitmap(bitmap, new PointF(to.x / from.x, to.y / from.y));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
