/*
 * Renders a WebView or a recorded Picture into a temp file in the given directory, scaled to 2400
 * pixels wide with the height scaled by the same factor. captureWebView draws into one ARGB_8888
 * bitmap, in bands of at most 20000 source rows when the page is tall, and passes it to
 * saveBitmap, which writes a PNG. The two long-image methods never hold the whole image in memory.
 * They draw one RGB_565 block of up to 2000 rows at a time, reusing a block bitmap and byte buffer
 * through createLocalBitmap and createByteBuffer, and append the raw pixels after a 16-byte header
 * in a ".bin" file. Each method returns the file's Uri, or null when writing fails.
 */
package com.obvovan.mfc.brprint.v2.ui.generic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.webkit.WebView;

import com.obvovan.mfc.brprint.v2.annotations.Preconditions;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WebImageUtil {
    /**
     * Prefix for File.createTempFile, which needs at least three characters; a unique number is
     * inserted before the suffix.
     */
    public static final String WEB_IMAGE_NAME = "preview";
    public static final String WEB_IMAGE_TYPE_PNG = ".png";
    public static final String WEB_IMAGE_TYPE_BIN = ".bin";
    public static final int IMAGE_QUALITY = 100;

    /**
     * Writes the bitmap to a new temp PNG and returns its file Uri. An IOException or a
     * NullPointerException, such as from a null bitmap, gives null instead.
     */
    public static Uri saveBitmap(Bitmap bitmap, File dirToSaveImage) {
        Uri imageUri;
        try {
            File imageFile = File.createTempFile(WEB_IMAGE_NAME, WEB_IMAGE_TYPE_PNG, dirToSaveImage);
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, IMAGE_QUALITY, out);
                imageUri = Uri.fromFile(imageFile);
                out.flush();
            }
        } catch (IOException | NullPointerException ex) {
            imageUri = null;
        }
        return imageUri;
    }

    public static Uri captureWebView(final int imageWidth, final int imageHeight, WebView webView, File dirToSaveImage)
            throws OutOfMemoryError, IllegalArgumentException {
        // The output width and the most source rows drawn in one band.
        int IMAGEPIXEL = 2400;
        int IMAGEMAXRANGE = 20000;
        RectF mSrc = new RectF();
        RectF mDst = new RectF();
        double fa = IMAGEPIXEL * 1.0;
        double fb = imageWidth;
        double fc = imageHeight;
        // Keeps the aspect ratio, rounded up: a 1200 x 5000 page gives 5000 * (2400 / 1200) =
        // 10000 rows.
        int newHeight = (int) Math.ceil(fc * (fa / fb));

        // reSizeNum is ceil(imageHeight / 20000): 45000 gives 3 bands and 40000 gives 2.
        int reSizeNum;
        if (imageHeight % IMAGEMAXRANGE == 0) {
            reSizeNum = imageHeight / IMAGEMAXRANGE;
        } else {
            reSizeNum = imageHeight / IMAGEMAXRANGE + 1;
        }

        // The full 2400 x newHeight ARGB_8888 target takes 4 bytes per pixel, so 10000 rows is
        // about 96 MB. This is where OutOfMemoryError can come from, and a newHeight of 0 makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(IMAGEPIXEL, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // One band: the whole page is mapped straight onto the target, a uniform scale of 2400 /
        // imageWidth.
        if (reSizeNum == 1) {
            Matrix mMatrix = new Matrix();
            mSrc.set(0, 0, imageWidth, imageHeight);
            mDst.set(0, 0, IMAGEPIXEL, newHeight);
            mMatrix.setRectToRect(mSrc, mDst, Matrix.ScaleToFit.CENTER);
            canvas.setMatrix(mMatrix);
            Preconditions.checkNotNull(webView).draw(canvas);
        } else {
            // Each band is drawn at source resolution into its own bitmap, then scaled into its
            // rows of the target.
            for (int i = 1; i <= reSizeNum; i++) {
                Bitmap tempbitmap = Bitmap.createBitmap(imageWidth, IMAGEMAXRANGE, Bitmap.Config.ARGB_8888);
                if (i == reSizeNum) {
                    // The last band holds only the remaining rows, for example 45000 - 40000 =
                    // 5000.
                    tempbitmap = Bitmap.createBitmap(imageWidth, imageHeight - (IMAGEMAXRANGE * (i - 1)), Bitmap.Config.ARGB_8888);
                }
                Canvas tempCanvas = new Canvas(tempbitmap);
                Matrix rigionmMatrix = new Matrix();
                if (i == reSizeNum) {
                    mSrc.set(0, IMAGEMAXRANGE * (i - 1), imageWidth, imageHeight);
                } else {
                    mSrc.set(0, IMAGEMAXRANGE * (i - 1), imageWidth, IMAGEMAXRANGE * i);
                }
                // Mapping the band's source rows to the bitmap's origin shifts the page up, and
                // the bitmap's bounds clip everything outside the band.
                mDst.set(0, 0, tempbitmap.getWidth(), tempbitmap.getHeight());
                rigionmMatrix.setRectToRect(mSrc, mDst, Matrix.ScaleToFit.CENTER);
                tempCanvas.setMatrix(rigionmMatrix);
                webView.draw(tempCanvas);

                if (i == reSizeNum) {
                    // The band is scaled to its rows in the 2400-wide canvas.
                    canvas.drawBitmap(tempbitmap, new Rect(0, 0, tempbitmap.getWidth(), tempbitmap.getHeight()), new RectF(0, (float) (IMAGEMAXRANGE * (i - 1) * (fa / fb)), IMAGEPIXEL, newHeight), null);
                } else {
                    // Target rows are source rows times 2400 / imageWidth. With width 1200, band 1
                    // covers source rows 0 to 20000 and lands on rows 0 to 40000.
                    canvas.drawBitmap(tempbitmap, new Rect(0, 0, tempbitmap.getWidth(), tempbitmap.getHeight()), new RectF(0, (float) (IMAGEMAXRANGE * (i - 1) * (fa / fb)), IMAGEPIXEL, (float) (IMAGEMAXRANGE * i * (fa / fb))), null);
                }
            }
        }
        return saveBitmap(bitmap, dirToSaveImage);
    }

    /**
     * Renders the web view block by block into a raw RGB_565 pixel file.
     * The file starts with width, height, config ordinal and 0 as ints.
     */
    public static Uri captureWebLongImage(int imgWidth, int imgHeight, WebView webView, File dirToSaveImage)
            throws OutOfMemoryError, IllegalArgumentException {

        final int WIDTH_NEW = 2400;        // new width

        // Output rows per source row. Source rows are recovered below as y / scale.
        double scale = WIDTH_NEW * 1.0 / imgWidth;
        int newHeight = (int)Math.ceil(imgHeight * scale);

        int blockHeightMax = 2000;         // max height of each block (one block with height 2000: 2400*2000*2 = 9600000 Bytes = 9.6 MB)

        // RGB_565 uses half the memory of ARGB_8888 and has no alpha. Its ordinal goes in the
        // header so a reader can tell the pixel layout.
        Bitmap.Config pixelFormat = Bitmap.Config.RGB_565;
        Bitmap blockBitmap = null;

        // reflect how to draw the input image b(long) into the bitmap h(short).
        // e.g. h = f(b), where f is designed by RectF
        RectF mSrc = new RectF();
        RectF mDst = new RectF();
        File imageFile;
        try {
            imageFile = File.createTempFile(
                    /* prefix */ WEB_IMAGE_NAME,
                    /* suffix */ WEB_IMAGE_TYPE_BIN,
                    dirToSaveImage);
            try (OutputStream os = new FileOutputStream(imageFile);
                DataOutputStream dos = new DataOutputStream(os)) {
                Uri imageUri;
                // DataOutputStream writes each header int big-endian as 4 bytes. The file is
                // therefore 16 + 2400 * newHeight * 2 bytes long.
                dos.writeInt(WIDTH_NEW);
                dos.writeInt(newHeight);
                dos.writeInt(pixelFormat.ordinal());
                dos.writeInt(0);
                ByteBuffer content = null;
                // y counts output rows written so far. Each pass takes min(2000, remaining). With
                // newHeight 4500 the blocks are 2000, 2000 and 500, and then remaining is 0 and
                // the loop breaks.
                for (int y = 0; y <= newHeight; ) {
                    int rNewHeight = newHeight - y;
                    rNewHeight = (rNewHeight >= blockHeightMax) ? blockHeightMax : rNewHeight;

                    if (rNewHeight > 0) {
                        // The same bitmap is reused while the block height stays the same, so
                        // normally only the final shorter block allocates a new one.
                        blockBitmap = createLocalBitmap(blockBitmap, WIDTH_NEW, rNewHeight, pixelFormat);
                        // RGB_565 uses 2 bytes per pixel
                        int capacity = blockBitmap.getWidth() * blockBitmap.getHeight() * 2;
                        // The buffer must be exactly one block's bytes, because its whole backing
                        // array is written out.
                        content = createByteBuffer(content, capacity);

                        Canvas canvas = new Canvas(blockBitmap);
                        Matrix matrix = new Matrix();
                        // Source rows start at ceil(y / scale) and span ceil(blockHeight / scale).
                        // With scale 2, the block at y = 2000 reads source rows 1000 to 2000.
                        mSrc.set(0, (float) Math.ceil(y / scale), imgWidth, (float) Math.ceil(y / scale) + (float) Math.ceil(blockBitmap.getHeight() / scale));
                        mDst.set(0, 0, blockBitmap.getWidth(), blockBitmap.getHeight());
                        // The reused bitmap still holds the previous block's pixels, so filling
                        // with white stops them showing wherever the view draws nothing.
                        canvas.drawColor(Color.WHITE);
                        matrix.setRectToRect(mSrc, mDst, Matrix.ScaleToFit.CENTER);
                        canvas.setMatrix(matrix);
                        webView.draw(canvas);
                        // Resets the position to 0. Without it the second block's copy would start
                        // at the end of a full buffer and fail.
                        content.clear();
                        blockBitmap.copyPixelsToBuffer(content);
                        dos.write(content.array());
                        y += blockBitmap.getHeight();
                    } else {
                        break;
                    }
                }
                // Both streams are closed before the Uri is built, and try-with-resources closes
                // them again afterwards.
                dos.close();
                os.close();
                imageUri = Uri.fromFile(imageFile);
                return imageUri;
            }
        } catch (IOException ex) {
            return null;
        } finally {
            // Runs on every exit, including errors, so the last block's pixel memory is freed.
            if (blockBitmap != null) {
                blockBitmap.recycle();
            }
        }
    }

    /**
     * Returns the given buffer when its capacity already matches. Otherwise it allocates a new
     * array-backed buffer, which the callers need because they write content.array().
     */
    private static ByteBuffer createByteBuffer(ByteBuffer content, int capacity) {
        if (content == null || content.capacity() != capacity) {
            content = ByteBuffer.wrap(new byte[capacity]).order(ByteOrder.LITTLE_ENDIAN);
        }

        return content;
    }

    /**
     * The third parameter is the requested block height. Only the height is compared, since both
     * callers always pass a width of 2400.
     */
    private static Bitmap createLocalBitmap(Bitmap blockBitmap, int widthNew, int blockHeightMax, Bitmap.Config pixelFormat) {
        boolean isNeedNew = true;

        if (blockBitmap == null || blockBitmap.getHeight() != blockHeightMax) {
            if (blockBitmap != null) {
                // The old bitmap is recycled before the replacement is allocated, so its pixels
                // are released first.
                blockBitmap.recycle();
                blockBitmap = null;
            }
        } else {
            isNeedNew = false;
        }

        if (isNeedNew) {
            blockBitmap = Bitmap.createBitmap(widthNew, blockHeightMax, pixelFormat);
        }

        return blockBitmap;
    }

    /**
     * Same block pipeline as captureWebLongImage, but it replays a Picture instead of a WebView. A
     * null picture returns null before any file is created.
     */
    public static Uri captureWebLongImageByPicture(Picture picture, File dirToSaveImage)
            throws OutOfMemoryError, IllegalArgumentException {

        if (picture == null) {
            return null;
        }

        // The Picture's recorded size plays the part of the page size here.
        int imgWidth = picture.getWidth();
        int imgHeight = picture.getHeight();

        final int WIDTH_NEW = 2400;        // new width

        double scale = WIDTH_NEW * 1.0 / imgWidth;
        int newHeight = (int)Math.ceil(imgHeight * scale);

        int blockHeightMax = 2000;         // max height of each block (one block with height 2000: 2400*2000*2 = 9600000 Bytes = 9.6 MB)

        Bitmap.Config pixelFormat = Bitmap.Config.RGB_565;
        Bitmap blockBitmap = null;

        // reflect how to draw the input image b(long) into the bitmap h(short).
        // e.g. h = f(b), where f is designed by RectF
        RectF mSrc = new RectF();
        RectF mDst = new RectF();
        File imageFile;
        try {
            imageFile = File.createTempFile(
                    /* prefix */ WEB_IMAGE_NAME,
                    /* suffix */ WEB_IMAGE_TYPE_BIN,
                    dirToSaveImage);
            try (OutputStream os = new FileOutputStream(imageFile);
                DataOutputStream dos = new DataOutputStream(os)) {
                Uri imageUri;
                dos.writeInt(WIDTH_NEW);
                dos.writeInt(newHeight);
                dos.writeInt(pixelFormat.ordinal());
                dos.writeInt(0);
                ByteBuffer content = null;
                // Same block loop as in captureWebLongImage. Blocks are 2000 rows, and the last
                // block is shorter.
                for (int y = 0; y <= newHeight; ) {
                    int rNewHeight = newHeight - y;
                    rNewHeight = (rNewHeight >= blockHeightMax) ? blockHeightMax : rNewHeight;

                    if (rNewHeight > 0) {
                        blockBitmap = createLocalBitmap(blockBitmap, WIDTH_NEW, rNewHeight, pixelFormat);
                        // RGB_565 uses 2 bytes per pixel
                        int capacity = blockBitmap.getWidth() * blockBitmap.getHeight() * 2;
                        content = createByteBuffer(content, capacity);

                        Canvas canvas = new Canvas(blockBitmap);
                        Matrix matrix = new Matrix();
                        mSrc.set(0, (float) Math.ceil(y / scale), imgWidth, (float) Math.ceil(y / scale) + (float) Math.ceil(blockBitmap.getHeight() / scale));
                        mDst.set(0, 0, blockBitmap.getWidth(), blockBitmap.getHeight());
                        // Clears the reused bitmap to white before replaying, as in
                        // captureWebLongImage.
                        canvas.drawColor(Color.WHITE);
                        matrix.setRectToRect(mSrc, mDst, Matrix.ScaleToFit.CENTER);
                        canvas.setMatrix(matrix);
                        // Replays the recorded drawing through the block's matrix. Only the rows
                        // inside the block's source rectangle land on the bitmap.
                        picture.draw(canvas);
                        content.clear();
                        blockBitmap.copyPixelsToBuffer(content);
                        dos.write(content.array());
                        y += blockBitmap.getHeight();
                    } else {
                        break;
                    }
                }
                dos.close();
                os.close();
                imageUri = Uri.fromFile(imageFile);
                return imageUri;
            }
        } catch (IOException ex) {
            return null;
        } finally {
            // Frees the last block's pixels on every exit path.
            if (blockBitmap != null) {
                blockBitmap.recycle();
            }
        }
    }
}
