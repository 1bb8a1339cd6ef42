/*
 * Converts fax page images into black-and-white or grayscale BMP files through the native
 * FaxModJNI module, then decodes the written file back into a Bitmap. Both conversions first make
 * sure the target file and its parent folder exist, then call the native converter. A negative
 * native return is logged and gives a null result. Otherwise the file is decoded with the shared
 * decodeOptions, so the returned Bitmap is down-sampled rather than full size.
 */
package com.obvovan.mfc.brprint.v2.dev.fax.tx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.g3tiff.FaxModJNI;

import java.io.File;
import java.io.IOException;

public class FaxBmpMng {
	public enum FaxResolution {
		Fine,
		Standard
	}

	private Matrix flipMatrix = new Matrix();

	public BitmapFactory.Options purgeableOptions = new BitmapFactory.Options();
	public BitmapFactory.Options thumbnailOptions = new BitmapFactory.Options();
	public BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	public Context context = null;
	public FaxModJNI faxModule = new FaxModJNI();
	public int resolution = 0;

	public FaxBmpMng(Context context) {
		this.context = context;

		/* inSampleSize * 縦横 = 必要なメモリ */
		this.decodeOptions.inSampleSize = 4;
		this.thumbnailOptions.inSampleSize = 4;

		/* メモリがたりなくなったら開放を許可 */
		this.purgeableOptions.inPurgeable = true;
		this.decodeOptions.inPurgeable = true;

		/* サムネイル用設定 */
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		this.decodeOptions.inDensity = this.thumbnailOptions.inDensity = metrics.densityDpi;
	}

    private boolean ensureFileExists(String filePath) {
        File file = new File(filePath);
        File p = file.getParentFile();
        // mkdirs returns false when the folder already exists, so failure is reported only if the
        // folder is still missing afterwards.
        if (!p.mkdirs() && !p.exists()) {
            return false;
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                AppLog.error("FaxBmpMsg", "Failed to make " + filePath);
                AppLog.error("FaxBmpMsg", e.getMessage());
                return false;
            }
        }
        return true;
    }
	/*
	 * 白黒変換(2値変換)BMP作成
	 */
	public Bitmap createBwBitmap(String pngFile, String bmpFile) {
        if (pngFile == null || bmpFile == null) {
            return null;
        }

        ensureFileExists(pngFile);
        ensureFileExists(bmpFile);

		// The native converter reads the PNG path and writes the two-tone BMP; any negative code
		// means it failed and nothing is decoded.
		int ret = faxModule.MakeBWBMP(pngFile, bmpFile);
		if (ret < 0) {
			AppLog.error("FaxBmpMsg", "createBwBmp ret = " + String.valueOf(ret));
			return null;
		}

		Bitmap bw_bmp = BitmapFactory.decodeFile(bmpFile, this.decodeOptions);
		if (bw_bmp == null) {
			AppLog.error("FaxBmpMsg", "createBwBmp bw_bmp < 0");
            return null;
		}

        return bw_bmp;
	}

	/*
	 * グレースケール変換BMP作成
	 */
	public Bitmap createGrayScaleBitmap(Bitmap source_bmp, String grayBmpFile) {
		/* 上下反転 */
		this.flipMatrix.setScale(1.0f, -1.0f);
		// Scaling by -1 on the y axis mirrors the image top to bottom; the source is recycled
		// right after, so callers must not use it again.
		Bitmap gray_bmp = Bitmap.createBitmap(source_bmp, 0, 0, source_bmp.getWidth(), source_bmp.getHeight(), this.flipMatrix, false);
		source_bmp.recycle();

		int bmpWidth = gray_bmp.getWidth();
		int bmpHeight = gray_bmp.getHeight();
		// One int per pixel: a 432 x 550 bitmap needs 237,600 entries, which are passed with the
		// size to the native grayscale writer.
		int[] pixels = new int[bmpWidth * bmpHeight];

		gray_bmp.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

        ensureFileExists(grayBmpFile);

		int ret = faxModule.MakeGrayScaleBMP(pixels, bmpWidth, bmpHeight, grayBmpFile);
		if (ret < 0) {
			AppLog.error("FaxBmpMsg", "create_GrayScale_BMP ret = " + String.valueOf(ret));
			return null;
		}

		return BitmapFactory.decodeFile(grayBmpFile, this.decodeOptions);
	}
}
