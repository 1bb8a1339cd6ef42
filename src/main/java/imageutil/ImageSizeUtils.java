/*
 * Computes decoding sample sizes and display scale factors from source and target sizes.
 * computeInSampleSize picks an initial factor according to FIT_INSIDE or CROP. findSampleSize then
 * raises that factor until the decoded size fits maxBitmapSize. The static initializer reads that
 * limit once from the GL maximum texture size, with a floor of 2048. resolveTargetSize replaces
 * non-positive view dimensions with a fallback.
 */
package imageutil;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class ImageSizeUtils {

	private static ImageSize maxBitmapSize;
	static {
		final int[] dimens = new int[1];
		// Runs once, at class initialization; if the query writes nothing, dimens stays 0 and the
		// 2048 floor applies. The single value serves as both the width limit and the height
		// limit.
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, dimens, 0);
		final int maxWidth = dimens[0];
		final int maxHeight = dimens[0];
		maxBitmapSize = new ImageSize(Math.max(maxWidth, 2048), Math.max(maxHeight, 2048));
	}

	public static int computeInSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType,
			boolean powerOf2Scale) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();

		int scale = 1;
		switch (viewScaleType) {
			case FIT_INSIDE:
				if (powerOf2Scale) {
					final int halfWidth = srcWidth / 2;
					final int halfHeight = srcHeight / 2;
					// Keeps doubling while either half-dimension still exceeds the target, so the
					// result fits both; e.g. 4000x3000 into 1000x1000 gives halves 2000x1500, and
					// scale 2 makes them 1000x750, which stops the loop.
					while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) {
						scale *= 2;
					}
				} else {
					scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
				}
				break;
			case CROP:
				if (powerOf2Scale) {
					final int halfWidth = srcWidth / 2;
					final int halfHeight = srcHeight / 2;
					// Stops as soon as either half fits, so the decoded image still covers the
					// target; the same 4000x3000 into 1000x1000 ends at 2, because 1000 is not
					// greater than 1000.
					while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) {
						scale *= 2;
					}
				} else {
					scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
				}
				break;
		}

		// Integer division in the non-power-of-two branches gives 0 when the source is smaller
		// than the target; clamping keeps the sample size at least 1.
		if (scale < 1) {
			scale = 1;
		}
		scale = findSampleSize(srcWidth, srcHeight, scale, powerOf2Scale);
		return scale;
	}

	public static float computeScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType,
			boolean stretch) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();

		final float widthScale = (float) srcWidth / targetWidth;
		final float heightScale = (float) srcHeight / targetHeight;

		final int destWidth;
		final int destHeight;
		// FIT_INSIDE matches the target side with the larger ratio, so the other side fits; CROP
		// matches the side with the smaller ratio, so the other side overflows. E.g. 400x200 into
		// 100x100 with FIT_INSIDE: widthScale 4 >= heightScale 2, so dest is 100x50.
		if ((viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale)
				|| (viewScaleType == ViewScaleType.CROP && widthScale < heightScale)) {
			destWidth = targetWidth;
			destHeight = (int) (srcHeight / widthScale);
		} else {
			destWidth = (int) (srcWidth / heightScale);
			destHeight = targetHeight;
		}

		float scale = 1;
		// Without stretch, the scale only shrinks, and only when both dest dimensions are smaller;
		// with stretch, any change in both dimensions applies, including enlargement. The factor
		// is dest width over source width, e.g. 100/400 = 0.25.
		if ((!stretch && destWidth < srcWidth && destHeight < srcHeight)
				|| (stretch && (destWidth != srcWidth && destHeight != srcHeight))) {
			scale = (float) destWidth / srcWidth;
		}
		return scale;
	}

	public static int getMaxSampleSize(ImageSize srcSize) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int maxWidth = maxBitmapSize.getWidth();
		final int maxHeight = maxBitmapSize.getHeight();
		// Takes the ceiling of each source-to-limit ratio and keeps the larger, e.g. 5000x1000
		// with a 2048 limit gives max(3, 1) = 3.
		return Math.max(
				(int) Math.ceil((float) srcWidth / (float) maxWidth),
				(int) Math.ceil((float) srcHeight / (float) maxHeight));
	}

	private static int findSampleSize(int srcWidth, int srcHeight, int scale, boolean powerOf2Scale) {
		final int maxWidth = maxBitmapSize.getWidth();
		final int maxHeight = maxBitmapSize.getHeight();
		while (true) {
			// Steps by one, or doubles when powerOf2Scale is set, until both integer-divided
			// dimensions fit within the limit.
			if ((srcWidth / scale) > maxWidth || (srcHeight / scale) > maxHeight) {
				if (powerOf2Scale) {
					scale *= 2;
				} else {
					scale++;
				}
			} else {
				break;
			}
		}
		return scale;
	}

	public static ImageSize resolveTargetSize(ImageAware info, ImageSize fallback) {
		int width = info.getWidth();
		if (width <= 0)
			width = fallback.getWidth();
		int height = info.getHeight();
		if (height <= 0)
			height = fallback.getHeight();
		return new ImageSize(width, height);
	}
}
