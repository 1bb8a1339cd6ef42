// Stand-in for the native embedded PDF engine (com.Foxit.AndJFPDFEMB.AndrJFPDFEMB), which no registry
// serves. It hands the work on to android.graphics.pdf.PdfRenderer. Like the engine, each method answers an
// int: 0 for success from the load/close calls, a page count or size from the queries.
package com.Foxit.AndJFPDFEMB;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class AndrJFPDFEMB {
    private static final int OK = 0;
    private static final int ERROR = 1;

    private static boolean initialized;
    private static PdfRenderer document;
    private static PdfRenderer.Page page;

    private AndrJFPDFEMB() {
    }

    private static PdfRenderer open(String path) throws IOException {
        return new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
    }

    /** 1 when the file opens as a PDF that may be rendered for printing, else 0. */
    public static int CanPrint(String path) {
        try (PdfRenderer renderer = open(path)) {
            return renderer.getPageCount() > 0 ? 1 : 0;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The number of pages, or 0 when the file can't be read as a PDF. */
    public static int GetPageCount(String path) {
        try (PdfRenderer renderer = open(path)) {
            return renderer.getPageCount();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * Renders the 0-based page, scaled to width x height on white, and writes its pixels to outFile as
     * 32-bit ARGB values, little-endian, row by row. 0 on success.
     */
    public static int makeImage(String path, int pageIndex, int width, int height, String outFile) {
        if (width <= 0 || height <= 0) {
            return ERROR;
        }
        try (PdfRenderer renderer = open(path)) {
            if (pageIndex < 0 || pageIndex >= renderer.getPageCount()) {
                return ERROR;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            try (PdfRenderer.Page pdfPage = renderer.openPage(pageIndex)) {
                pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
            }
            int[] row = new int[width];
            byte[] bytes = new byte[width * 4];
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile))) {
                for (int y = 0; y < height; y++) {
                    bitmap.getPixels(row, 0, width, 0, y, width, 1);
                    for (int x = 0; x < width; x++) {
                        int p = row[x];
                        bytes[x * 4] = (byte) p;
                        bytes[x * 4 + 1] = (byte) (p >> 8);
                        bytes[x * 4 + 2] = (byte) (p >> 16);
                        bytes[x * 4 + 3] = (byte) (p >> 24);
                    }
                    out.write(bytes);
                }
            }
            bitmap.recycle();
            return OK;
        } catch (IOException | RuntimeException e) {
            return ERROR;
        }
    }

    public static int InitJFPDFEMBLib(int memorySize) {
        initialized = true;
        return OK;
    }

    public static int DestoryJFPDFEMBLib() {
        ClosePage();
        CloseDocument();
        initialized = false;
        return OK;
    }

    /** Opens the document for the page calls; the password is not supported and must be null. */
    public static int StartLoadDocument(String path, String password) {
        if (!initialized || password != null) {
            return ERROR;
        }
        CloseDocument();
        try {
            document = open(path);
            return OK;
        } catch (IOException | RuntimeException e) {
            return ERROR;
        }
    }

    public static int CloseDocument() {
        ClosePage();
        if (document != null) {
            document.close();
            document = null;
        }
        return OK;
    }

    /** Opens the 0-based page of the loaded document. */
    public static int LoadPage(int pageIndex) {
        if (document == null || pageIndex < 0 || pageIndex >= document.getPageCount()) {
            return ERROR;
        }
        ClosePage();
        try {
            page = document.openPage(pageIndex);
            return OK;
        } catch (RuntimeException e) {
            return ERROR;
        }
    }

    public static int ClosePage() {
        if (page != null) {
            page.close();
            page = null;
        }
        return OK;
    }

    /** The loaded page's width in points, or 0 when no page is loaded. */
    public static int GetPageSizeW() {
        return page == null ? 0 : page.getWidth();
    }

    /** The loaded page's height in points, or 0 when no page is loaded. */
    public static int GetPageSizeH() {
        return page == null ? 0 : page.getHeight();
    }
}
