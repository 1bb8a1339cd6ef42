/*
 * Adapts a list of editor items into print sources and collects the preview items made from the
 * printed pages. The printer calls hasPrintableSource and the size and bitmap methods with an
 * index into srcItemList; each bitmap is the item's source image composed through PaperViewPrinter
 * with that item's paper layout. After a page is saved, onPrintableBitmapCreated takes the slice
 * of items on that page and appends a preview item, built by the subclass, to destList.
 */
package com.obvovan.mfc.brprint.v2.dev.vp.edittor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinter;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.edittor.edit.paper.PaperViewInfo;
import com.obvovan.mfc.edittor.edit.paper.PaperViewParam;
import com.obvovan.mfc.edittor.edit.paper.PaperViewPrinter;
import com.obvovan.mfc.edittor.edit.paper.RectFF;
import com.obvovan.mfc.edittor.util.BitmapUtil;
import com.obvovan.mfc.edittor.util.EdittorItemInterface;
import com.obvovan.mfc.edittor.util.PreviewItemInterface;
import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * see com.obvovan.mfc.edittor.util.BitmapUtil.
 * see com.obvovan.mfc.edittor.edit.paper.PaperViewPrinter.createBitmap().
 */
public abstract class VirtualPrinterEdittorAdapter<DEST_V extends PreviewItemInterface>
													implements VirtualPrinterAdapter {

	/**
	 * Replaced by the constructor argument, so preview items are appended to the caller's own
	 * list.
	 */
	private List<DEST_V> destList = new ArrayList<DEST_V>();
    private final List<? extends EdittorItemInterface> srcItemList;

    public List<? extends EdittorItemInterface> getSrcItemList() {
        return srcItemList;
    }

    public VirtualPrinterEdittorAdapter(List<DEST_V> list,
								 List<? extends EdittorItemInterface> srcList) {
		destList = list;
        srcItemList = srcList;
	}

	public List<DEST_V> getDestList() {
		return destList;
	}

	@Override
	public boolean hasPrintableSource(VirtualPrinter printer, int destPrintableBitmapIndex) {
		// Valid indexes run from 0 to srcItemList.size() - 1; an empty source list has none.
		if (destPrintableBitmapIndex < srcItemList.size())
			return true;
		return false;
	}

	@Override
	public Point getPrintableSourceBitmapSize(VirtualPrinter printer, int destPrintableBitmapIndex)
															throws VirtualPrinterException {

        EdittorItemInterface srcItem = srcItemList.get(destPrintableBitmapIndex);
		PaperViewParam paper = srcItem.getPaperViewParam();

		float paperW = paper.getPaperWidth();
		float paperH = paper.getPaperHeight();
		// The source size is the paper size rounded to whole pixels, not the source image's size:
		// 595.3 x 841.9 gives 595 x 842.
		return new Point(Math.round(paperW), Math.round(paperH));
	}

	/* Bitmap */

    @Override
	public Bitmap getPrintableSourceBitmap(VirtualPrinter printer, int destPrintableBitmapIndex,
            CJT.FitToPageTicketItem fitToPageVal, Point outHeightWidth, int dummy)
															throws VirtualPrinterException {

		// Fit-to-page, the target size and the rotation argument are ignored; the paper layout
		// alone decides the output.
		final Context context = printer.getContext();

        EdittorItemInterface srcItem =
												srcItemList.get(destPrintableBitmapIndex);
		PaperViewParam paper = srcItem.getPaperViewParam();
		Uri _uri = srcItem.getSourceBitmapUri();

		Bitmap srcBm = null;
		try {
			final RectFF src = paper.getBitmapRect();
			// The source image is requested at the size of the layout's bitmap rectangle, rounded
			// to whole pixels.
			srcBm   = BitmapUtil.loadBitmap(context, _uri,
					Math.round(src.width()), Math.round(src.height()));
			PaperViewInfo pvi = new PaperViewInfo(srcItem.getPaperViewParam(), srcBm);
			return PaperViewPrinter.createBitmap(context, pvi);
		}
		catch (IOException e) {
			throw new VirtualPrinterException("can't load src bitmap uri=" + _uri, e);
		} finally {
			// srcBm is recycled on success as well as on failure, so the result of
			// PaperViewPrinter.createBitmap must be a separate bitmap.
			if (null != srcBm) {
				srcBm.recycle();
				srcBm = null;
			}
		}
	}

	@Override
	public void recyclePrintableSource(VirtualPrinter printer, Bitmap sourceBitmap) {
		if (null != sourceBitmap) {
			sourceBitmap.recycle();
		}
	}

	@Override
	public void onPrintableBitmapCreated(VirtualPrinter printer, Uri _nin1BmUri,
										 int curNin1BmIndex, int nin) throws VirtualPrinterException {
		// Takes up to nin items starting at curNin1BmIndex, clamped at the list end: index 3, nin
		// 4 and five items give items 3 and 4. subList is a view, so srcItemList must not be
		// structurally changed while the slice is in use.
		List<? extends EdittorItemInterface> ajustedList =
				Preconditions.checkNotNull(srcItemList.subList(curNin1BmIndex,
						Math.min(curNin1BmIndex + nin, srcItemList.size())));
		DEST_V item = createPreviewItem(_nin1BmUri, ajustedList);
		destList.add(item);
	}

	protected abstract DEST_V createPreviewItem(Uri _nin1BmUri,
				final List<? extends EdittorItemInterface> srcListN) throws VirtualPrinterException;

	@Override
	public Uri getPrintableBitmapUri(VirtualPrinter printer, int destPrintableBitmapIndex, int nin1) {
		// Returns null for every index and leaves the save location to the printer.
		return null;
	}
}
