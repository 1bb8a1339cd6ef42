package com.obvovan.sdk.print.pdl;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

public class BitmapBytesConverter {

    public Bitmap bitmap = null;

    public BitmapBytesConverter(Bitmap bitmap) {
        if( bitmap == null ){
            throw new IllegalArgumentException();
        }
        this.bitmap = bitmap;
    }

    /**
     * Three bytes per pixel in R, G, B order; alpha is dropped.
     */
    private byte[] rgbRow(int row) {
        int w = bitmap.getWidth();
        int[] pixels = new int[w];
        byte[] rgb = new byte[w * 3];
        bitmap.getPixels(pixels, 0, w, 0, row, w, 1);
        for (int col = 0; col < w; col++) {
            rgb[col * 3] = (byte) Color.red(pixels[col]);
            rgb[col * 3 + 1] = (byte) Color.green(pixels[col]);
            rgb[col * 3 + 2] = (byte) Color.blue(pixels[col]);
        }
        return rgb;
    }

    private byte[] grayRow(int row) {
        int w = bitmap.getWidth();
        int[] pixels = new int[w];
        byte[] gray = new byte[w];
        bitmap.getPixels(pixels, 0, w, 0, row, w, 1);
        for (int col = 0; col < w; col++) {
            // The weights sum to 1, so results stay within 0..255. Pure red gives 76.5, truncated
            // to 76, and white gives 255, stored as byte -1.
            double g = (float)Color.red(pixels[col]) * 0.3;
            g +=       (float)Color.green(pixels[col]) * 0.59;
            g +=       (float)Color.blue(pixels[col]) * 0.11;
            gray[col] = (byte) (float) g;
        }
        return gray;
    }

    public byte[] toGrayBytes() {
        // The check is repeated because bitmap is a public field that can be reassigned after
        // construction.
        if( bitmap == null ){
            throw new IllegalArgumentException();
        }
        // One byte per pixel, rows top to bottom: a 100×50 bitmap gives 5000 bytes here, or 15000
        // from toRgbBytes.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight());
        for (int row = 0; row < bitmap.getHeight(); row++) {
            buffer.put(grayRow(row));
        }
        return buffer.array();
    }

    public byte[] toRgbBytes() {
        if( bitmap == null ){
            throw new IllegalArgumentException();
        }
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 3);
        for (int row = 0; row < bitmap.getHeight(); row++) {
            buffer.put(rgbRow(row));
        }
        return buffer.array();
    }
}
