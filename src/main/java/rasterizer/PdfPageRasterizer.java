package rasterizer;

import com.galbeza.bloomsdk.rasterizer.DocumentInfo;
import com.galbeza.bloomsdk.rasterizer.RasterizeException;
import com.galbeza.bloomsdk.rasterizer.pdf.PdfBasicRasterizer;

import java.io.File;

import lombok.SneakyThrows;

/**
 * Renders the pages of a PDF one at a time into PNG files with the platform PDF renderer. The
 * renderer opens no encrypted document, so one fails with code 4 (valueEncrypted).
 */
public class PdfPageRasterizer {
    private final PdfBasicRasterizer rasterizer;

    public PdfPageRasterizer(RasterizeOptions options) throws RasterizeException {
        rasterizer = new PdfBasicRasterizer(options);
    }

    public DocumentInfo getDocumentInfo() throws RasterizeException {
        return rasterizer.getDocumentInfo();
    }

    /** The image of the page at the index (from 0); a RasterizeException passes unchecked. */
    @SneakyThrows
    public File rasterize(int index) {
        // @SneakyThrows lets the checked exception through undeclared, so a caller can't name it
        // in a catch and must catch Exception.
        return rasterizer.rasterize(index);
    }
}
