/*
 * Renders one page of a PDF file into the bitmap file named by a BitmapData, sizing it from the
 * paper and print mode. Failures set the shared Printer result's error code instead of throwing. A
 * zero paper height is derived from the page's aspect ratio, which getPDFSize reads in its own
 * library session. _pageNum is one-based, and the library calls get it minus one.
 */
package com.obvovan.ptouch.sdk;

import com.Foxit.AndJFPDFEMB.AndrJFPDFEMB;

class PdfPrint {

	/**
	 * 画像情報取得(pdf)
	 */
	public void createPrnDataFromPDF(String _path, BitmapData bmpDataOut,
			Paper paper, int _pageNum) {

		try {
			if (0 == AndrJFPDFEMB.CanPrint(_path)) {
				Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
				return;
			}
			if (0 == AndrJFPDFEMB.GetPageCount(_path)) {
				Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
				return;
			}

			// 用紙サイズ
			if (Printer.getUserPrinterInfo().printMode == PrinterInfo.PrintMode.FIT_TO_PAPER) {
				bmpDataOut.bitmapWidth = paper.mPaperWidthDot;
				bmpDataOut.bitmapHeight = paper.mPaperHeightDot;
			} else {
				bmpDataOut.bitmapWidth = paper.mImageAreaWidthDot;
				bmpDataOut.bitmapHeight = paper.mImageAreaHeightDot;
			}

			// A zero height leaves the length open. For example, width 696 and a page 600 wide by
			// 800 high give (int)(696*800/600) = 928.
			if (0 == bmpDataOut.bitmapHeight) {
				PDFSize size = getPDFSize(_path, _pageNum - 1);
				if (0 == size.height || 0 == size.width) {
					Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
					return;
				}
				bmpDataOut.bitmapHeight = (int) ((double) bmpDataOut.bitmapWidth
						* size.height / size.width);
			}

			if (0 != AndrJFPDFEMB.makeImage(_path, _pageNum - 1,
					bmpDataOut.bitmapWidth, bmpDataOut.bitmapHeight,
					bmpDataOut.bitmapFile)) {
				Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
				return;
			}
		} catch (OutOfMemoryError e) {
			Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
			return;
		}
	}

	public class PDFSize {

		public int width = 0;
		public int height = 0;
	}

	private PDFSize getPDFSize(String _path, int _pageNum) {
		PDFSize size = new PDFSize();
		// An empty path or negative index returns the zero size, which the caller treats as a
		// failure.
		if (0 == _path.length())
			return size;
		if (0 > _pageNum)
			return size;
		if (0 != AndrJFPDFEMB.InitJFPDFEMBLib(0x01000000))
			return size;

		// Each exit after a successful init releases what has been opened so far, in reverse
		// order: page, then document, then library.
		if (0 != AndrJFPDFEMB.StartLoadDocument(_path, null)) {
			AndrJFPDFEMB.DestoryJFPDFEMBLib();
			return size;
		}

		if (0 != AndrJFPDFEMB.LoadPage(_pageNum)) {
			AndrJFPDFEMB.CloseDocument();
			AndrJFPDFEMB.DestoryJFPDFEMBLib();
			return size;
		}
		size.width = AndrJFPDFEMB.GetPageSizeW();
		size.height = AndrJFPDFEMB.GetPageSizeH();
		AndrJFPDFEMB.ClosePage();
		AndrJFPDFEMB.CloseDocument();
		AndrJFPDFEMB.DestoryJFPDFEMBLib();

		return size;
	}
}
