/*
 * Collects print sources into groups of vpOption.nin1 and renders each group onto one output page.
 * Callers run startPrinter, then addImage once per source, then endPrinter. addImage flushes a
 * group through flashRipping whenever the running count reaches a multiple of nin1, and endPrinter
 * flushes whatever partial group remains. flashRipping picks a 1-, 2- or 4-in-1 writer, saves the
 * bitmap, reports the page to the group's first adapter, refreshes that adapter's source URI list
 * and notifies observers with it.
 */
package com.obvovan.mfc.brprint.v2.dev.vp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.annotations.Uty;
import com.obvovan.mfc.brprint.v2.dev.fax.rx.FaxPreviewItem;
import com.obvovan.mfc.brprint.v2.ui.parts.print.ImagePrintPreviewItem;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PipedVirtualPrinter extends VirtualPrinter {

	private static final String TAG = "" + PipedVirtualPrinter.class.getSimpleName();

	/**
	 * Count of adapters added since startPrinter; only its remainder modulo nin1 is used, to
	 * detect a full group.
	 */
	private int pipedSrcIndex0 = 0;
	/**
	 * Zero-based index of the next output page; passed to the writer, the save URI and the adapter
	 * callback, then advanced once per rendered page.
	 */
	private int pipedPrintableIndex0 = 0;

	public static class Params extends VpOption {
		@Override
        public String toString() {
            return "PipedVirtualPrinter.Params(super=" + super.toString() + ")";
        }

        public Params(CJT.CloudJobTicket ticket){
			super(ticket);
		}

        public Params(Params p) {
			super(p);
		}
	}

	/**
	 * Adapters waiting for the current page; cleared after each flush, so a completed group never
	 * stays in it.
	 */
	private List<VirtualPrinterAdapter> stockList = new ArrayList<VirtualPrinterAdapter>();


	public PipedVirtualPrinter(Context context, Params vpParams) {
		super(context, vpParams);
	}

	public void startPrinter() throws VirtualPrinterException, FileNotFoundException {
		Log.d(TAG, "startPrinter");
		// Resets both counters; stockList is not cleared here, endPrinter clears it.
		pipedSrcIndex0 = 0;
		pipedPrintableIndex0 = 0;
	}

	public void addImage(VirtualPrinterAdapter curPrintable)
													throws VirtualPrinterException, FileNotFoundException, OutOfMemoryError {
		Log.d(TAG, "addImage(" + curPrintable);

		stockList.add(curPrintable);
		pipedSrcIndex0++;
		// With nin1 = 4, the first three additions leave remainders 1, 2 and 3 and return; the
		// fourth gives 0 and renders the page. Six sources give one full page here and a two-item
		// page at endPrinter.
		int curPrintableNumIn1 = (pipedSrcIndex0 % vpOption.nin1);
		if (curPrintableNumIn1 != 0)
			return;

		// Nin1 の Nin が満杯
		flashRipping(stockList);

		stockList.clear();
	}

	private void flashRipping(final List<VirtualPrinterAdapter> stockList)
									throws VirtualPrinterException, FileNotFoundException, OutOfMemoryError {

		// The list is empty when endPrinter runs right after a full group, so no blank page is
		// produced.
		if (stockList.isEmpty())
			return;

		final Bitmap nin1Bm;
		switch (vpOption.nin1) {
		case 2:
			nin1Bm = new Print2in1Writer(context, basePaperRectPx, baseMarginsRectPx,
																			pipedPrintableIndex0, stockList)
					.createBitmap(vpOption.bitmapConfig);
			break;
		case 4:
			nin1Bm = new Print4in1Writer(context, basePaperRectPx, baseMarginsRectPx,
																			pipedPrintableIndex0, stockList)
					.createBitmap(vpOption.bitmapConfig);
			break;
		case 1:
			// fall through
		default:
			// Any nin1 other than 2 or 4 renders only the first adapter of the group.
			final VirtualPrinterAdapter p = Preconditions.checkNotNull(stockList.get(0));
			nin1Bm = new Print1in1Writer(context, basePaperRectPx, baseMarginsRectPx,
																			pipedPrintableIndex0, p)
					.createBitmap(vpOption.bitmapConfig);
			break;
		}
		final VirtualPrinterAdapter first = stockList.get(0);
		// Uty.nonNull picks between the adapter's own URI and a createSaveUri location for this
		// page; VirtualPrinterEdittorAdapter always offers null.
		final Uri printableNin1Uri = Uty.nonNull(first.getPrintableBitmapUri
								(this, pipedPrintableIndex0, vpOption.nin1), createSaveUri(pipedPrintableIndex0));
		save(printableNin1Uri, nin1Bm);

		first.onPrintableBitmapCreated(this, printableNin1Uri, pipedPrintableIndex0,
																				vpOption.nin1);
		// Every member of the group is cast to the first one's type, so a group must not mix
		// FaxPreviewItem or ImagePrintPreviewItem with other adapters. The first item's list is
		// rebuilt from the group's source URIs, skipping duplicates.
		if (first instanceof FaxPreviewItem) {
			FaxPreviewItem item = (FaxPreviewItem) first;
			item.clearSourceBitmapUriList();
			for (VirtualPrinterAdapter vpa : stockList) {
				FaxPreviewItem i = (FaxPreviewItem)vpa;
				if (!item.getSourceBitmapUriList().contains(i.getPrintableSourceBitmapUri()))
					item.addSourceBitmapUriList(i.getPrintableSourceBitmapUri());
			}
		} else if (first instanceof ImagePrintPreviewItem) {
			ImagePrintPreviewItem item = (ImagePrintPreviewItem) first;
			item.clearSourceBitmapUriList();
			for (VirtualPrinterAdapter vpa : stockList) {
				ImagePrintPreviewItem i = (ImagePrintPreviewItem)vpa;
				if (!item.getSourceBitmapUriList().contains(i.getSourceBitmapUri()))
					item.addSourceBitmapUriList(i.getSourceBitmapUri());
			}
		}

		// Incremented only after the save and the callback, so both used this page's index.
		pipedPrintableIndex0++;
		super.setChanged();
		super.notifyObservers(first);
	}

	public void endPrinter() throws FileNotFoundException, VirtualPrinterException, OutOfMemoryError {
		Log.d(TAG, "endPrinter");
		// Renders the remaining partial group, then clears the list.
		flashRipping(stockList);
		stockList.clear();
	}
}
