/*
 * Decodes image files and content URIs into bitmaps that fit a target box, optionally rotated or
 * turned gray, and lays several page images onto one canvas for N-in-1 print previews.
 * getBitmapSize and getOrientation read only the image header, while the getStrechBitmap variants
 * decode with subsampling and then scale. getStretchAndRotateBitmap swaps the box for quarter
 * turns before rotating. getNin1Rotate and getNin1Rect choose each page's angle and cell, and the
 * two getNin1Bitmap methods draw the pages onto a white ARGB_8888 canvas. getRotateBitmap and
 * getGrayBitmap recycle the bitmap they are given, so callers must not reuse it afterwards.
 */
package com.obvovan.mfc.brprint.v2.ui.generic;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;

import com.obvovan.mfc.brprint.TheDir;
import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ImageUtility {
    private static final String TAG = "Tag." + ImageUtility.class.getSimpleName();
    private static final String LOGPREFIX = "ImageUtility: ";
    /**
     * Milliseconds that createBitmap waits after a failed allocation before it tries once more.
     */
    public static final int MN_SLEEP_TIME_UNDER_OOM = 2000; // ミリ秒

    /**
     * Decodes the image behind the URI and scales it to fit within outWidth x outHeight.
     *
     * @param resolver  the resolver
     * @param file      the image uri
     * @param outWidth  the out width
     * @param outHeight the out height
     * @return the scaled bitmap, or null if it could not be read
     * @throws OutOfMemoryException
     */
    public static Bitmap getStrechBitmap(
            ContentResolver resolver,
            Uri file,
            int outWidth,
            int outHeight) throws OutOfMemoryException {
        // Two passes: the first reads only the header to get the source size, and the second
        // decodes with a subsample factor derived from it. If the header gives no positive size,
        // nothing is decoded and null is returned.
        try {
            Bitmap thisBitmap = null;
            Options options = new Options();

            // The stream is opened again after the bounds pass, because decoding the header
            // consumes it and the full decode needs the data from the start.
            InputStream is = resolver.openInputStream(file);
            try {
                //まずはサイズだけ見る
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                is.close();
                is = resolver.openInputStream(file);

                if (options.outWidth > 0 && options.outHeight > 0) {
                    // The integer ratio of source size to box size picks how coarsely to decode.
                    // For example, 4000x3000 into 1000x1000 gives max(4, 3) = 4, so the decode is
                    // about 1000x750 instead of full size. A box larger than the source gives 0,
                    // which is raised to 1.
                    options.inSampleSize = Math.max((options.outWidth / outWidth), (options.outHeight / outHeight));
                    if (options.inSampleSize < 1) {
                        options.inSampleSize = 1;
                    }
                    options.inJustDecodeBounds = false;
                    thisBitmap = BitmapFactory.decodeStream(is, null, options);
                    if (thisBitmap != null) {
                        float scale;
                        // The smaller of the two ratios fits the whole bitmap inside the box and
                        // keeps its aspect ratio. A 1000x750 decode into 1000x1000 gives min(1.0,
                        // 1.333) = 1.0, so the result is 1000x750.
                        scale = Math.min(((float) outWidth / (float) thisBitmap.getWidth()), ((float) outHeight / (float) thisBitmap.getHeight()));
                        int width = (int) (thisBitmap.getWidth() * scale);
                        // The truncated size can reach 0 for a very thin image, and
                        // createScaledBitmap needs positive dimensions, so each side is held at a
                        // minimum of 1.
                        if (width < 1) {
                            width = 1;
                        }
                        int height = (int) (thisBitmap.getHeight() * scale);
                        if (height < 1) {
                            height = 1;
                        }

                        Bitmap strechBitmap = Bitmap.createScaledBitmap(thisBitmap, width, height, true);
                        // createScaledBitmap can return the same object when no scaling is needed.
                        // The source is recycled only when a new bitmap replaced it, so the
                        // returned bitmap is never recycled.
                        if (thisBitmap != strechBitmap) {
                            thisBitmap.recycle();
                            thisBitmap = strechBitmap;
                        }
                    }
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
            return thisBitmap;
        } catch (FileNotFoundException e) {
            Log.d(TAG, LOGPREFIX + String.format("FileNotFoundException getStrechBitmap (uri=[%s] outWidth=%d outHeight=%d)",
                    file.toString(), outWidth, outWidth));
        } catch (IOException e) {
            Log.d(TAG, LOGPREFIX + String.format("IOException getStrechBitmap (uri=[%s] outWidth=%d outHeight=%d)",
                    file.toString(), outWidth, outWidth));
        } catch (OutOfMemoryError e) {
            // An out-of-memory error requests a collection and is turned into the checked
            // OutOfMemoryException. Read failures, by contrast, are only logged and give null.
            System.gc();
            Log.d(TAG, LOGPREFIX + String.format("OutOfMemoryError getStrechBitmap(uri=[%s] outWidth=%d outHeight=%d)",
                    file.toString(), outWidth, outWidth));
            throw new OutOfMemoryException();
        }
        return null;
    }

    /**
     * Produces a thumbnail that fits 144x144 from a file. An ImageException (bad size, or
     * undecodable data) becomes null, while OutOfMemoryException still reaches the caller.
     */
    public static Bitmap getThumbnailBitmap(File file) throws OutOfMemoryException {
        try {
            return ImageUtility.getStrechBitmap(file, 144, 144);
        } catch (ImageException e) {
        }
        return null;

    }


    /**
     * Returns the width and height stored in the image header without decoding any pixels. It
     * returns null when the header gives no positive size or when reading fails.
     */
    public static Point getBitmapSize(final File file) {
        Point result = new Point();
        try {
            Options options = new Options();
            InputStream is = new FileInputStream(file);
            //まずはサイズだけ見る
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            if (options.outWidth > 0 && options.outHeight > 0) {
                result.set(options.outWidth, options.outHeight);
            } else {
                Log.w(TAG, "getBitmapSize : illegal  Options");
                result = null;
            }
        } catch (IOException e) {
            Log.d(TAG, String.format("IOException getStrechBitmap( %s )", Arrays.asList(file).toString()));
            result = null;
        }
        return result;
    }

    /**
     * File-based counterpart of the URI version that uses the same two-pass subsample-then-scale
     * method. A zero box dimension or a null file signals ImageException up front, which also
     * avoids dividing by zero in the sample-size step.
     */
    public static Bitmap getStrechBitmap(
            File file,
            int outWidth,
            int outHeight) throws OutOfMemoryException, ImageException {
        try {
            if (outWidth == 0 || outHeight == 0 || file == null) {
                throw new ImageException();
            }

            Bitmap thisBitmap = null;
            Options options = new Options();

            InputStream is = new FileInputStream(file);
            //まずはサイズだけ見る
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();
            // This case split separates the two failures. An unreadable header falls to the else
            // branch and returns null. A readable header whose pixel decode then fails signals
            // ImageException.
            if (options.outWidth > 0 && options.outHeight > 0) {
                options.inSampleSize = Math.max((options.outWidth / outWidth), (options.outHeight / outHeight));
                if (options.inSampleSize < 1) {
                    options.inSampleSize = 1;
                }
                options.inJustDecodeBounds = false;
                is = new FileInputStream(file);
                thisBitmap = BitmapFactory.decodeStream(is, null, options);
                is.close();
                if (thisBitmap != null) {
                    float scale;
                    scale = Math.min(((float) outWidth / (float) thisBitmap.getWidth()), ((float) outHeight / (float) thisBitmap.getHeight()));
                    int width = (int) (thisBitmap.getWidth() * scale);
                    if (width < 1) {
                        width = 1;
                    }
                    int height = (int) (thisBitmap.getHeight() * scale);
                    if (height < 1) {
                        height = 1;
                    }

                    Bitmap strechBitmap = Bitmap.createScaledBitmap(thisBitmap, width, height, true);
                    if (thisBitmap != strechBitmap) {
                        thisBitmap.recycle();
                        thisBitmap = strechBitmap;
                    }
                } else {
                    Log.w(TAG, LOGPREFIX + String.format("getStrechBitmap : the image data could not be decoded  (%s)", Arrays.asList(file).toString()));
                    throw new ImageException();
                }
            } else {
                thisBitmap = null;
            }
            return thisBitmap;
        } catch (IOException e) {
            Log.d(TAG, LOGPREFIX + String.format("IOException getStrechBitmap (%s)", Arrays.asList(file).toString()));
        } catch (OutOfMemoryError e) {
            System.gc();
            Log.d(TAG, LOGPREFIX + String.format("OutOfMemoryError getStrechBitmap(file=[%s] outWidth=%d outHeight=%d)",
                    Arrays.asList(file).toString(), outWidth, outWidth));
            throw new OutOfMemoryException();
        }
        return null;
    }

    /**
     * Decodes a drawable resource at full size, with no subsample pass, then scales it to fit the
     * box using the same min-ratio rule as the stream versions.
     */
    public static Bitmap getStrechBitmap(
            Resources resouces,
            int id,
            int outWidth,
            int outHeight) throws OutOfMemoryException {
        try {
            Bitmap thisBitmap = BitmapFactory.decodeResource(resouces, id);
            float scale;
            scale = Math.min(((float) outWidth / (float) thisBitmap.getWidth()), ((float) outHeight / (float) thisBitmap.getHeight()));
            int width = (int) (thisBitmap.getWidth() * scale);
            if (width < 1) {
                width = 1;
            }
            int height = (int) (thisBitmap.getHeight() * scale);
            if (height < 1) {
                height = 1;
            }

            Bitmap strechBitmap = Bitmap.createScaledBitmap(thisBitmap, width, height, true);
            if (thisBitmap != strechBitmap) {
                thisBitmap.recycle();
                thisBitmap = strechBitmap;
            }
            return thisBitmap;
        } catch (OutOfMemoryError e) {
            System.gc();
            throw new OutOfMemoryException();
        }
    }


    /**
     * Returns the input unchanged for a zero angle or a null bitmap. Otherwise it builds a rotated
     * copy and recycles the input. For an angle that is not a multiple of 90, the copy is the
     * bounding box of the rotated image.
     */
    private static Bitmap getRotateBitmap(final Bitmap image, int rotate)
            throws OutOfMemoryException {
        Bitmap result = image;

        if (rotate == 0 || result == null) {
            return result;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(rotate);
        try {
            Bitmap rotateBmp;
            // The bilinear filter flag smooths pixels for angles that are not quarter turns, and
            // it has no effect on exact 90-degree steps.
            rotateBmp = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            if (result != rotateBmp) {
                result.recycle();
                result = rotateBmp;
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            throw new OutOfMemoryException();
        }

        return result;
    }

    public static Bitmap getStretchAndRotateBitmap(final File file,
                                                   final int outWidth,
                                                   final int outHeight,
                                                   final int rotate)
            throws OutOfMemoryException, ImageException {
        Bitmap result = null;

        try {
            // 90度と270度の場合サイズを入れ替える
            if ((rotate / 90 & 1) == 1) {
                result = getStrechBitmap(file, outHeight, outWidth);
            } else {
                result = getStrechBitmap(file, outWidth, outHeight);
            }
            // The rotated bitmap replaces the result only when getRotateBitmap produced a new
            // object.
            if (rotate != 0) {
                Bitmap rotateBmp = getRotateBitmap(result, rotate);
                if (result != rotateBmp) {
                    if (result != null) {
                        result.recycle();
                    }
                    result = rotateBmp;
                }
            }
        } catch (OutOfMemoryError e) {
            Log.d(TAG, String.format("OutOfMemoryError getStretchAndRotate(file=[%s] outWidth=%d outHeight=%d)",
                    Arrays.asList(file).toString(), outWidth, outWidth));
            throw new OutOfMemoryException();
        } catch (NullPointerException e) {
            Log.d(TAG, String.format("NullPointerException getStretchAndRotate(file=[%s] outWidth=%d outHeight=%d)",
                    Arrays.asList(file).toString(), outWidth, outWidth));
            return null;
        }
        return result;
    }

    /**
     * Draws the input through a color matrix that puts 0.3 R + 0.59 G + 0.11 B into each of the
     * three color channels and keeps alpha. The result is a new ARGB_8888 gray bitmap, and the
     * input is recycled. Failure to allocate becomes OutOfMemoryException without a collection
     * request.
     */
    public static Bitmap getGrayBitmap(Bitmap bitmap) throws OutOfMemoryException {
        Bitmap overLave;
        try {
            overLave = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();
        }
        Canvas canvas = new Canvas(overLave);

        Paint paint = new Paint();

        ColorMatrix cm = new ColorMatrix();
        cm.set(new float[]{
                .3f, .59f, .11f, 0, 0,
                .3f, .59f, .11f, 0, 0,
                .3f, .59f, .11f, 0, 0,
                0, 0, 0, 1, 0});//モノクロ用変換行列

        ColorMatrixColorFilter mcf;
        mcf = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(mcf);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (bitmap != overLave) {
            bitmap.recycle();
        }

        return overLave;
    }


    // PNGとして保存
    public static boolean savePNG(File file, Bitmap bitmap) {
        // PNG is lossless, so the quality value 80 has no effect for this format. Any write
        // failure, or a null argument, is logged and reported as false.
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
            fOut.close();
        } catch (FileNotFoundException e) {
            Log.w(TAG, "cache image  write err1", e);
            return false;
        } catch (IOException e) {
            Log.w(TAG, "cache image  write err2", e);
            return false;
        } catch (NullPointerException e) {
            Log.w(TAG, "cache image  write err3", e);
            return false;
        }
        return true;
    }

    // JPGとして保存
    public static boolean saveJPG(File file, Bitmap bitmap) {
        // The stream is closed in finally on every path. A failure while closing is ignored, so it
        // does not change the result.
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
            return true;
        } catch (FileNotFoundException e) {
            Log.w(TAG, "cache image  write err1", e);
            return false;
        } catch (NullPointerException e) {
            Log.w(TAG, "cache image  write err3", e);
            return false;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Clamps a copy of the rect to the print area. Edges are limited to 0 and to size - 1, and an
     * edge that crossed its opposite is collapsed onto it. For example, (-5, 10, 120, 50) in a
     * 100x100 area becomes (0, 10, 99, 50).
     */
    public static RectF getFixedRect(RectF rect, Point printArea) {
        RectF r = new RectF(rect);

        if (r.left < 0) {
            r.left = 0;
        }
        if (r.right >= printArea.x) {
            r.right = printArea.x - 1;
        }
        if (r.top < 0) {
            r.top = 0;
        }
        if (r.bottom >= printArea.y) {
            r.bottom = printArea.y - 1;
        }
        if (r.left > r.right) {
            r.right = r.left;
        }
        if (r.top > r.bottom) {
            r.bottom = r.top;
        }
        return r;
    }

    /**
     * Picks the rotation of a page image inside an N-in-1 sheet. For two pages, a nonzero order
     * turns portrait pages 270 and leaves landscape pages at 0, while order 0 gives 90 and 180.
     * For other counts, only landscape pages turn by 90. Square images count as portrait, because
     * the comparison is strict.
     */
    public static int getNin1Rotate(final int pageQty,
                                    final int pageOrderLRTD,
                                    final Point printArea,
                                    final Point subimgSize) {
        // 印刷領域とページイメージの縦横判定
        final boolean isSideLandscape = printArea.x > printArea.y ? true : false;
        final boolean isPageLandscape = (subimgSize.x > subimgSize.y) ? true : false;

        int nRotate = 0;
        if (pageQty == 2) {
            if (pageOrderLRTD != 0) {
                if (isPageLandscape == false) {
                    nRotate = 270;
                } else {
                    nRotate = 0;
                }
            } else {
                if (isPageLandscape == false) {
                    nRotate = 90;
                } else {
                    nRotate = 180;
                }
            }
        } else {
            if (isPageLandscape) {
                nRotate = 90;
            } else {
                nRotate = 0;
            }
        }

        // 印刷領域の縦横が逆ならプレビュー画像を90度回転
        if (isSideLandscape == true) {
            // Java's % keeps the sign, so 0 - 90 stays -90 rather than 270. For example, two
            // pages, nonzero order, a landscape page and a landscape area give -90.
            // getStretchAndRotateBitmap still treats that as a quarter turn.
            nRotate -= 90;
            nRotate = nRotate % 360;
        }

        return nRotate;
    }

    public static RectF getNin1Rect(
            final int pageQty,
            final int pageIndex,
            final int pageOrderLRTD,
            final Point printArea,
            final Point imgSize) {
        RectF rect = new RectF();
        Point splitArea = new Point();

        // interval is set below to 3% of the print area's shorter side, using integer division.
        // Each gap between cells is twice that amount.
        int interval = 0;

        // 分割画像を表示する位置を決める
        interval = (printArea.x >= printArea.y) ? printArea.y * 3 / 100 : printArea.x * 3 / 100;

        // 印刷物の縦のほうが長いなら、縦に2Nin1
        // 横方向のほうが長いなら横に2Nin1
        int x = 1, y = 1;
        // One page fills the sheet. Two pages split along the longer side. Four pages form a 2x2
        // grid. Any other count keeps the 1x1 default.
        switch (pageQty) {
            case 1:
                x = 1;
                y = 1;
                break;
            case 2:
                if (printArea.x < printArea.y) {
                    x = 1;
                    y = 2;
                } else {
                    x = 2;
                    y = 1;
                }
                break;
            case 4:
                x = 2;
                y = 2;
                break;
            default:
                break;
        }

        // Each cell is the print size minus the gaps, divided by the cell count. For example,
        // 1000x1400 with two pages gives an interval of 30, a 1x2 grid and cells of 1000 by (1400
        // - 60) / 2 = 670.
        splitArea.x = (printArea.x - (((x - 1) * interval) << 1)) / x;
        splitArea.y = (printArea.y - (((y - 1) * interval) << 1)) / y;

        // nNin1Rotateの回転逆算 イメージ貼り付け位置決定
        int posX = 0;
        int posY = 0;

        // When the order flag is 1 and there are four or more pages, cells are filled column by
        // column, starting from the rightmost column. For a 2x2 grid, indexes 0, 1, 2 and 3 land
        // at (1,0), (1,1), (0,0) and (0,1).
        if ((pageOrderLRTD == 1) && (4 <= pageQty)) {
            posX = y - (pageIndex / y) - 1;
            posY = pageIndex % y;
        } else {
            // Otherwise cells are filled row by row, left to right.
            posX = pageIndex % x;
            posY = pageIndex / x;
        }

        // Cells step by their size plus two intervals. In the 1000x1400 example, page 1 starts at
        // top 730 and ends at 1400, which getFixedRect later pulls back to 1399.
        rect.left = (splitArea.x + (interval << 1)) * posX;
        rect.right = rect.left + splitArea.x;
        rect.top = (splitArea.y + (interval << 1)) * posY;
        rect.bottom = rect.top + splitArea.y;

        // 当該イメージサイズを取得
        Point imgSize2 = new Point(imgSize);

        // 縦横判定
        if (rect.width() > rect.height()) {
            // 貼り付け領域は横長の場合
            if (imgSize2.x < imgSize2.y) {
                // 当該イメージは縦長なら縦横を入れ替え
                imgSize2 = new Point(imgSize2.y, imgSize2.x);
            }
        } else {
            // 貼り付け領域は縦長の場合
            if (imgSize2.x >= imgSize2.y) {
                // 当該イメージは横長なら縦横を入れ替え
                imgSize2 = new Point(imgSize2.y, imgSize2.x);
            }
        }

        // これから行うイメージの拡大率の計算
        if (splitArea.x * imgSize2.y > splitArea.y * imgSize2.x) {
            // 左右方向の画素数で計算
            interval = (splitArea.x - (splitArea.y * imgSize2.x / imgSize2.y)) >> 1;
            // imgSize2 has already been swapped to match the cell's orientation. If the cell is
            // proportionally wider than the image, the spare width is split equally between the
            // two sides. For example, a 1000x670 cell and a 2000x1500 image give (1000 - 670 *
            // 2000 / 1500) >> 1 = (1000 - 893) >> 1 = 53 from each side.
            rect.left += interval;
            rect.right -= interval;
        } else {
            // 上下方向の画素数で計算
            interval = (splitArea.y - (splitArea.x * imgSize2.y / imgSize2.x)) >> 1;
            // Otherwise the cell is proportionally taller, and the spare height is trimmed equally
            // from top and bottom in the same way.
            rect.top += interval;
            rect.bottom -= interval;
        }

        // 余白計算結果をROIに反映
        rect = getFixedRect(rect, printArea);

        return rect;
    }

    /**
     * Counts the existing files among the first pageQty entries, and returns null if there are
     * none. For each existing file, it writes that page, scaled and rotated for its cell, to a
     * temp PNG and pairs the file with the cell. A missing page gets a piece with no file, whose
     * cell is computed using the print area as its size. A file whose header cannot be read leaves
     * its slot null.
     */
    public static BitmapPiece[] createNin1Piece(
            final File[] file,
            final int pageQty,
            final int pageOrderLRTD,
            final Point printArea) throws OutOfMemoryException, ImageException {
        try {
            // 2Nin1処理を行うページ数を計算
            int copyImgQty;
            File[] copyFile;
            RectF[] viewRect;
            {
                int ii;
                for (ii = 0, copyImgQty = 0;
                     (ii < pageQty) && (ii < file.length); ii++) {
                    if (file[ii] == null) {
                        continue;
                    }
                    if (file[ii].exists()) {
                        copyImgQty++;
                    }
                }
                if (copyImgQty == 0) {
                    return null;
                }
                // The arrays are sized to the number of slots scanned, min(pageQty, file.length),
                // not to the count of existing files, so indexes stay aligned with the input.
                copyFile = new File[ii];
                viewRect = new RectF[copyFile.length];
            }


            BitmapPiece[] bitPArray = new BitmapPiece[viewRect.length];

            for (int ii = 0; (ii < pageQty) && (ii < file.length); ii++) {
                if (file[ii] != null && file[ii].exists()) {

                    // 当該イメージサイズを取得
                    Point subimgSize = ImageUtility.getBitmapSize(file[ii]);
                    if (subimgSize == null) {
                        continue;
                    }
                    // サブイメージを印刷する角度の決定
                    int nNin1Rotate = ImageUtility.getNin1Rotate(pageQty, pageOrderLRTD, printArea,
                            subimgSize);
                    // 画像貼り付け領域の計算
                    viewRect[ii] = ImageUtility.getNin1Rect(pageQty, ii, pageOrderLRTD, printArea,
                            subimgSize);

                    Bitmap tmpBM = ImageUtility.getStretchAndRotateBitmap
                            (file[ii],
                                    (int) viewRect[ii].width(),
                                    (int) viewRect[ii].height(),
                                    nNin1Rotate);

                    // Each temp file lives in the cache directory and is deleted by getNin1Bitmap
                    // after drawing or on failure. When the page could not be decoded, an empty
                    // file is left there.
                    copyFile[ii] = File.createTempFile("Nin1", "pnq", TheDir.Cache.getDir());
                    FileOutputStream fOut = new FileOutputStream(copyFile[ii]);

                    if (tmpBM != null) {
                        tmpBM.compress(Bitmap.CompressFormat.PNG, 80, fOut);
                        fOut.close();
                        tmpBM.recycle();
                    } else {
                        fOut.close();
                    }

                    bitPArray[ii] = new BitmapPiece(copyFile[ii], viewRect[ii]);
                } else {
                    // 画像貼り付け領域の計算
                    viewRect[ii] = ImageUtility.getNin1Rect(pageQty, ii, pageOrderLRTD, printArea,
                            printArea);

                    bitPArray[ii] = new BitmapPiece(null, viewRect[ii]);
                }
            }

            return bitPArray;
        } catch (IOException e) {
            Log.w(TAG, LOGPREFIX + "IOException createNin1Piece");
            return null;
        } catch (NullPointerException e) {
            Log.w(TAG, LOGPREFIX + "NullPointerException createNin1Piece");
            return null;
        }
    }

    /**
     * Allocates an ARGB_8888 bitmap. On the first out-of-memory error it logs, waits
     * MN_SLEEP_TIME_UNDER_OOM, and tries exactly once more. Only a second failure signals
     * OutOfMemoryException, and an interrupt during the wait still goes on to the retry.
     */
    private static Bitmap createBitmap(int width, int height) throws OutOfMemoryException {
        Bitmap overLave = null;
        try {
            overLave = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.d(TAG, String.format("out of memory getNin1Bitmap %d x %d ARGB_8888", width, height));

            overLave = null;
        }
        if (overLave == null) {
            // 少し待ってからもう一度確保を試みる
            try {
                Thread.sleep(MN_SLEEP_TIME_UNDER_OOM);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                overLave = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                throw new OutOfMemoryException();
            }
        }
        return overLave;
    }


    /**
     * 2Nin1処理されたBitmapを取得する。
     *
     * @param file          表示対象のイメージファイル。
     * @param pageQty       指定のページ数。
     * @param pageOrderLRTD 印刷順序。
     * @param printArea     印刷物サイズ。
     * @return 2Nin1処理されたBitmap.
     */
    public static Bitmap getNin1Bitmap(
            final File[] file,
            final int pageQty,
            final int pageOrderLRTD,
            final Point printArea) throws OutOfMemoryException, ImageException {
        BitmapPiece[] bitPArray = null;
        try {
            // The pieces already hold pages sized and rotated for their cells. This method only
            // places them on a canvas the size of the print area.
            bitPArray = createNin1Piece(file, pageQty, pageOrderLRTD, printArea);
            if (bitPArray == null) {
                return null;
            }
            Bitmap overLave = null;
            try {
                overLave = createBitmap(printArea.x, printArea.y);
            } catch (OutOfMemoryException e) {
                throw e;
            }

            Canvas canvas = new Canvas(overLave);
            // The canvas starts white, so gaps, letterbox margins and skipped pages come out
            // white.
            canvas.drawColor(Color.WHITE);

            for (int ii = 0; ii < bitPArray.length; ii++) {
                // The temp PNG is drawn unscaled at its cell's top-left corner, since it was
                // already sized to the cell. Its file is deleted right after drawing.
                if (bitPArray[ii].exists() != false) {
                    Bitmap subimg = BitmapFactory.decodeFile(bitPArray[ii].getPath());

                    Paint paint = new Paint();
                    final boolean enableFilterBitmap = true;
                    paint.setFilterBitmap(enableFilterBitmap);
                    canvas.drawBitmap(subimg, bitPArray[ii].left(), bitPArray[ii].top(), paint);

                    bitPArray[ii].delete();
                    subimg.recycle();

                } else {
                    // 画像の無いページは黒枠と対角線を描く
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);

                    canvas.drawLine(bitPArray[ii].left(), bitPArray[ii].top(), bitPArray[ii].right(), bitPArray[ii].top(), paint);
                    canvas.drawLine(bitPArray[ii].left(), bitPArray[ii].top(), bitPArray[ii].left(), bitPArray[ii].bottom(), paint);
                    canvas.drawLine(bitPArray[ii].left(), bitPArray[ii].top(), bitPArray[ii].right(), bitPArray[ii].bottom(), paint);
                    canvas.drawLine(bitPArray[ii].right(), bitPArray[ii].top(), bitPArray[ii].right(), bitPArray[ii].bottom(), paint);
                    canvas.drawLine(bitPArray[ii].right(), bitPArray[ii].top(), bitPArray[ii].left(), bitPArray[ii].bottom(), paint);
                    canvas.drawLine(bitPArray[ii].left(), bitPArray[ii].bottom(), bitPArray[ii].right(), bitPArray[ii].bottom(), paint);

                    bitPArray[ii].delete();
                }
            }

            return overLave;
        } catch (OutOfMemoryError e) {
            Log.w(TAG, LOGPREFIX + String.format("OutOfMemoryError getNin1Bitmap(file=[%s] outWidth=%d outHeight=%d)",
                    Arrays.asList(file).toString(), printArea.x, printArea.y));
        } catch (NullPointerException e) {
            Log.w(TAG, LOGPREFIX + String.format("NullPointerException getNin1Bitmap(file=[%s] outWidth=%d outHeight=%d)",
                    Arrays.asList(file).toString(), printArea.x, printArea.y));
        }
        // On an out-of-memory error or a NullPointerException, every temp file still present is
        // deleted before null is returned, so none are left in the cache.
        if (bitPArray != null) {
            for (BitmapPiece piece : bitPArray) {
                if (piece != null) {
                    piece.delete();
                }
            }
        }
        return null;
    }

    /**
     * Builds the same N-in-1 sheet as getNin1Bitmap, but draws each page directly from memory
     * instead of through temp files. A colorMode of 1 grays each page through the paint filter,
     * without creating an extra bitmap.
     */
    public static Bitmap getNin1Bitmap2(
            final File[] file,
            final int pageQty,
            final int pageOrderLRTD,
            final Point printArea,
            final int colorMode) {

        Bitmap overLave = null;
        try {
            // If any of the first pageQty files is missing, the method returns null before the
            // full-size canvas is allocated.
            for (int ii = 0; ii < pageQty && ii < file.length; ii++) {
                if (file[ii].exists() == false) {
                    return null;
                }
            }

            overLave = createBitmap(printArea.x, printArea.y);
            final Canvas canvas;
            try {
                canvas = new Canvas(overLave);
            } catch (OutOfMemoryError e) {
                throw new OutOfMemoryException();
            }
            canvas.drawColor(0xFFFFFFFF);

            for (int ii = 0; ii < pageQty && ii < file.length; ii++) {
                final Paint paint = new Paint();
                final boolean enableFilterBitmap = true;
                paint.setFilterBitmap(enableFilterBitmap);

                Point imageSize = ImageUtility.getBitmapSize( file[ii] );
                // A file whose header cannot be read is skipped, so its cell stays white.
                if ( imageSize == null ) {
                    continue;
                }
                int nNin1Rotate = ImageUtility.getNin1Rotate(pageQty, pageOrderLRTD, printArea, imageSize );

                RectF image = new RectF();
                RectF rect = ImageUtility.getNin1Rect(pageQty, ii, pageOrderLRTD, printArea, imageSize );

                // The source rect is the cell's size placed at the origin. setRectToRect with
                // CENTER then maps it onto the cell, which amounts to moving the stretched page to
                // the cell's position.
                image.set( 0, 0, rect.width(), rect.height() );

                final int width = (int) rect.width();
                final int height = (int) rect.height();

                android.graphics.Bitmap tmpBM = getStretchAndRotateBitmap(
                        file[ii], width, height, nNin1Rotate);

                Matrix matrix = new Matrix();
                // Uses the same gray weights as getGrayBitmap, but applies them while drawing.
                if ( colorMode == 1 ) {
                    ColorMatrix cm = new ColorMatrix();
                    cm.set(new float[]
                            {
                                    .3f, .59f, .11f, 0, 0,
                                    .3f, .59f, .11f, 0, 0,
                                    .3f, .59f, .11f, 0, 0,
                                    0, 0, 0, 1, 0
                            });//モノクロ用変換行列

                    ColorMatrixColorFilter mcf = new ColorMatrixColorFilter(cm);
                    paint.setColorFilter(mcf);
                }
                matrix.setRectToRect(image, rect, Matrix.ScaleToFit.CENTER);
                if (tmpBM != null) {
                    canvas.drawBitmap(tmpBM, matrix, paint);
                    tmpBM.recycle();
                }
            }
            return overLave;
        } catch (OutOfMemoryError e) {
            Log.d(TAG, "Out of memory : " + e.getMessage());
            return null;
        } catch (NullPointerException e) {
            Log.d(TAG, "Null point: " + e.getMessage());
            return null;
        } catch (RuntimeException e) {
            Log.d(TAG, "Runtime exception: " + e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.d(TAG, LOGPREFIX + String.format("Exception getStrechBitmap(file=[%s] outWidth=%d outHeight=%d)",
                    Arrays.asList(file).toString(), printArea.x, printArea.y));
        }
        return null;
    }

    /**
     * イメージファイルを保持するファイルから、縦向きか横向きかを調べて返す
     *
     * @param dstFile イメージファイルを保持するファイル
     * @return 0: 縦向き 1: 横向き -1: 予期せぬエラー
     */
    public static int getOrientation(final File dstFile) {
        // Starts at -1 and stays there when the file is missing, empty or unreadable, or has no
        // positive header size. A square image counts as portrait (0).
        int orientation = -1;
        try {
            if (dstFile.exists() && dstFile.length() > 0) {
                Options options = new Options();
                InputStream is = new FileInputStream(dstFile);
                //まずはサイズだけ見る
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                is.close();

                if (options.outHeight > 0 && options.outWidth > 0) {
                    if (options.outHeight >= options.outWidth) {
                        orientation = 0;  // 縦
                    } else {
                        orientation = 1;  // 横
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * @param file           表示対象のイメージファイル。
     * @param wantLandscape  用紙/印刷物が横向きの場合は1、縦向きの場合は0が渡される
     * @param imgSize        プレビューイメージの大きさ
     * @param monochromeMode 0＝カラー、1＝モノクロ
     * @return プレビュー用のBitmap。取得できない場合はnull
     * @throws OutOfMemoryException
     * @throws ImageException
     */

    public static Bitmap getPreviewImage(final File file,
                                         final int wantLandscape,
                                         final Point imgSize,
                                         final int monochromeMode)
            throws OutOfMemoryException, ImageException {
        try {
            // Reads the file's orientation from its header only, then compares it with the
            // requested orientation.
            int orientation = getOrientation(file);
            if (orientation == -1) {
                return null;  //予期せぬエラー
            }

            int wantSize = wantLandscape;
            // Rotates 90 degrees when the image and the paper differ. For example, landscape paper
            // (1) and a portrait photo (0) give 90, and the box is then swapped for the turn
            // inside getStretchAndRotateBitmap.
            int nRotate = wantSize != orientation ? 90 : 0;
            Bitmap overLave = getStretchAndRotateBitmap(file, imgSize.x, imgSize.y, nRotate);
            if (overLave == null) {
                return null;
            }
            // In monochrome mode the gray copy from getGrayBitmap replaces the color bitmap that
            // was returned from the stretch step.
            if (monochromeMode == 1) {
                Bitmap mono = getGrayBitmap(overLave);
                if (mono != overLave) {
                    overLave.recycle();
                    overLave = mono;
                }
            }
            return overLave;
        } catch (NullPointerException e) {
            Log.w(TAG, LOGPREFIX + String.format("NullPointerException getPreviewImage(file=[%s] outWidth=%d outHeight=%d)",
                    Arrays.asList(file).toString(), imgSize.x, imgSize.y));
        } catch (OutOfMemoryError e) {
            Log.w(TAG, LOGPREFIX + String.format("OutOfMemoryError getPreviewImage(file=[%s] outWidth=%d outHeight=%d)",
                    Arrays.asList(file).toString(), imgSize.x, imgSize.y));
            throw new OutOfMemoryException();
        }
        return null;
    }


}
