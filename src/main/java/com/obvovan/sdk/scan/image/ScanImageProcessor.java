package com.obvovan.sdk.scan.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.socket.scan.ScanImage;
import com.obvovan.sdk.scan.ScanJobController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the pages of a scan to files in the controller's output folder and tells the
 * controller each file. JPEG pages are written as they came; raw pages (one byte per pixel,
 * grey, rows of the image width) are turned into JPEG files first.
 */
public class ScanImageProcessor {

    /** How pages are saved. */
    public static class ScanImageProcessorContext {
        /** JPEG quality of pages that arrive raw. */
        public int noJpegImageSaveQuality = 50;
        public Duplex duplex = Duplex.Simplex;
    }

    private final Context context;
    private final ScanImageProcessorContext processorContext;
    private final ScanJobController controller;
    private int width;
    private int height;
    private boolean running = false;
    private int pages = 0;

    public ScanImageProcessor(Context context, ScanImageProcessorContext processorContext, ScanJobController controller) {
        this.context = context;
        this.processorContext = processorContext;
        this.controller = controller;
    }

    /** The size of the scanned area in pixels. */
    public void setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void start() {
        running = true;
        pages = 0;
    }

    public void finish() {
        running = false;
    }

    public void cancel() {
        running = false;
    }

    /** Saves the page and reports the file. */
    public void onScanImageRead(ScanImage image) {
        // Pages that arrive before start, or after finish or cancel, are dropped without a file or
        // a report.
        if (!running || image == null) {
            return;
        }
        // The cache folder is used when the controller gives no output folder.
        File folder = controller.getOutputFolder() != null ? controller.getOutputFolder() : context.getCacheDir();
        // Files are named by the scanner's page number: page 7 gives scan_007.jpg and page 1234
        // gives scan_1234.jpg. A repeated number overwrites the earlier file.
        File file = new File(folder, String.format(java.util.Locale.US, "scan_%03d.jpg", image.page));
        try (OutputStream out = new FileOutputStream(file)) {
            if (image.jpeg) {
                out.write(image.data);
            } else {
                toBitmap(image.data).compress(Bitmap.CompressFormat.JPEG, processorContext.noJpegImageSaveQuality, out);
            }
        } catch (IOException e) {
            // A failed write is neither counted nor reported.
            return;
        }
        // pages counts the files written since start, independently of image.page.
        pages++;
        controller.onImageReadToFile(file.getPath(), pages);
    }

    private Bitmap toBitmap(byte[] data) {
        int w = Math.max(1, width);
        // The height is capped by the rows the data holds. Width 100, height 300 and 25,000 bytes
        // give 250 rows, and height 0 also uses all 250.
        int h = Math.max(1, Math.min(height > 0 ? height : data.length / w, data.length / w));
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Masking reads the byte as 0 to 255 rather than as a signed value.
            int v = data[i] & 0xff;
            // Each grey byte becomes an opaque pixel with equal red, green and blue, so 0x80 gives
            // 0xff808080.
            pixels[i] = 0xff000000 | (v << 16) | (v << 8) | v;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
