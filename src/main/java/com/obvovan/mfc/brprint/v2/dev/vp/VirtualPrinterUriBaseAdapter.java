/*
 * Serves as the base for adapters whose sources are image URIs. Subclasses map a page index to a
 * source URI, and this class measures, loads, optionally bounds and rotates that image for the
 * virtual printer. Both lookups first check the thread's interrupt flag, so a cancelled print
 * stops before any file is opened and surfaces as VirtualPrinterException.
 */
package com.obvovan.mfc.brprint.v2.dev.vp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;

import com.obvovan.mfc.edittor.util.BitmapUtil;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * see com.obvovan.mfc.edittor.util.BitmapUtil.
 * - getBitmapFactoryOptions(), loadBitmap()
 */
abstract public class VirtualPrinterUriBaseAdapter
													implements VirtualPrinterAdapter {

	@Override
	public Point getPrintableSourceBitmapSize(VirtualPrinter printer, int destPrintableBitmapIndex)
															throws VirtualPrinterException {

		if (Thread.currentThread().isInterrupted())
			throw new VirtualPrinterException("isInterrupted=true break.");

		final Context context = printer.getContext();
		final Uri _uri = getPrintableSourceBitmapUri(destPrintableBitmapIndex);
		try {
			// The size comes from the width and height in the returned options; an IOException
			// becomes VirtualPrinterException naming the URI.
			final BitmapFactory.Options opt = BitmapUtil.getBitmapFactoryOptions(context, _uri);
			return new Point(opt.outWidth, opt.outHeight);
		} catch (IOException e) {
			throw new VirtualPrinterException("can't get image size=" + _uri, e);
		}
	}

	abstract protected Uri getPrintableSourceBitmapUri(int destPrintableBitmapIndex)
															throws VirtualPrinterException;

	/* Bitmap */

    @Override
	public Bitmap getPrintableSourceBitmap(VirtualPrinter printer, int destPrintableBitmapIndex,
												 CJT.FitToPageTicketItem fitToPageVal, Point outHeightWidth,
                                                 int srcRotateDegree)
															throws VirtualPrinterException {

		if (Thread.currentThread().isInterrupted())
			throw new VirtualPrinterException("isInterrupted=true break.");

		final Context context = printer.getContext();
		final Uri _uri = getPrintableSourceBitmapUri(destPrintableBitmapIndex);

		Bitmap loadedBm = null;
		try {
             switch (fitToPageVal.getType()) {
                 case NO_FITTING:
					 loadedBm = BitmapUtil.loadBitmap(context, _uri);
                     break;
                 default:
                     // Any fit-to-page mode other than NO_FITTING requests a square bound 1.5
                     // times the larger target side: a target of 1000 x 1400 gives 2100 for both
                     // dimensions. NO_FITTING loads without a requested size.
                     int outLen = (int) (Math.max(outHeightWidth.x, outHeightWidth.y) * 1.5);
                     loadedBm = BitmapUtil.loadBitmap(context, _uri, outLen, outLen);
                     break;
             }
             // Zero rotation returns the loaded bitmap as it is, with no extra copy.
             if (srcRotateDegree == 0)
				return loadedBm;

			Matrix matrix = new Matrix();
			matrix.setRotate(srcRotateDegree);
			final Bitmap rotatedBm = Bitmap.createBitmap(loadedBm, 0, 0,
					loadedBm.getWidth(), loadedBm.getHeight(),
					matrix, true);
			if (rotatedBm == null)
				throw new VirtualPrinterException("bm rotate failed " + _uri);
			// Once rotation has succeeded, the unrotated bitmap is recycled and the caller
			// receives only the rotated one.
			loadedBm.recycle();
			loadedBm = null;

			return rotatedBm;
		}
		catch (FileNotFoundException e) {
			throw new VirtualPrinterException("load err " + _uri, e);
		} catch (IOException e) {
			throw new VirtualPrinterException("load err " + _uri, e);
		}
	}

	@Override
	public void recyclePrintableSource(VirtualPrinter printer, Bitmap sourceBitmap) {
		if (null != sourceBitmap) {
			sourceBitmap.recycle();
		}
	}
}
