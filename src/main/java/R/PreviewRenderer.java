package R;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.webkit.WebView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Renders the given WebView to a temporary file and returns a uri for the temporary
 * file.
 * The output file is in the following format:
 * - int32 0, Width
 * - int32 1, Height
 * - int32 2, colorformat, the ordinal of the Bitmap.Config used
 * - int32 3, always 0
 * - ...[rgb565-rows]
 */
public class PreviewRenderer {
    private static final int OPTIMAL_WIDTH = 2400;
    private static final int MAX_BUFFER_HEIGHT = 2000;

    /**
     * This function takes an WebView and renders it a file
     * @param viewportWidth the width of the webView.getContent in 'webview pixels'.
     * @param viewportHeight the viewportHeight
     * @param webView The Webview to render / capture from
     * @param dir The directory of where to render the file
     * @return A fileUri of the file where the webview was rendered to, or null on an I/O error
     */
    public static Uri renderPreviewToFile(int viewportWidth,
                                          int viewportHeight,
                                          WebView webView,
                                          File dir) {
        // Scales so output is always 2400 pixels wide; for a 600-wide viewport the factor is 4.0,
        // and a 1000-high viewport gives 4000 output rows.
        final double resizeFactor = (double)OPTIMAL_WIDTH / (double)viewportWidth;
        final int scaledWidth = OPTIMAL_WIDTH;
        final int scaledHeight = (int) Math.ceil(resizeFactor * viewportHeight);

        final int type = Bitmap.Config.RGB_565.ordinal();
        final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
        final RectF sourceRect = new RectF();
        final RectF targetRect = new RectF();

        Bitmap buffer = null;
        ByteBuffer pixels = null;
        try {
            File file = File.createTempFile("preview", ".bin", dir);
            try (OutputStream fileOutputStream = new FileOutputStream(file);
                 DataOutputStream dataOut = new DataOutputStream(fileOutputStream)) {
                dataOut.writeInt(scaledWidth);
                dataOut.writeInt(scaledHeight);
                dataOut.writeInt(type);
                dataOut.writeInt(0);

                // Renders in strips of at most 2000 rows to bound bitmap memory; 4000 rows become
                // two strips of 2000.
                for (int y = 0; y <= scaledHeight; ) {
                    // On the last strip this yields the remaining rows, so its bitmap may be
                    // shorter than earlier ones.
                    final int height = Math.min(MAX_BUFFER_HEIGHT, scaledHeight - y);

                    if (height > 0) {
                        // save offscreen as it should always be the same size
                        buffer = ensureBitmap(buffer, scaledWidth, height, bitmapConfig);
                        // Two bytes per pixel because RGB_565 stores 16 bits per pixel; 2400 by
                        // 2000 needs 9,600,000 bytes.
                        pixels = ensureBuffer(pixels, buffer.getWidth() * buffer.getHeight() * 2);
                        final Canvas bitmapCanvas = new Canvas(buffer);

                        final Matrix mtx = new Matrix();
                        // Maps the output row back to webview coordinates, so strip y = 2000 at
                        // factor 4.0 starts at source row 500.
                        final float sourceY = (float) Math.ceil(y / resizeFactor);
                        final float sourceHeight = (float) Math.ceil(buffer.getHeight() / resizeFactor);
                        sourceRect.set(0, sourceY, viewportWidth, sourceHeight + sourceY);
                        targetRect.set(0, 0, buffer.getWidth(), buffer.getHeight());
                        // Clears to white so areas the webview leaves undrawn do not keep pixels
                        // from the previous strip.
                        bitmapCanvas.drawColor(Color.WHITE);
                        mtx.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.CENTER);
                        bitmapCanvas.setMatrix(mtx);
                        webView.draw(bitmapCanvas);

                        ((Buffer) pixels).clear();
                        buffer.copyPixelsToBuffer(pixels);
                        dataOut.write(pixels.array());

                        // Advances by the strip's actual height so the next strip starts exactly
                        // where this one ended.
                        y += buffer.getHeight();
                    } else {
                        break;
                    }
                }

                dataOut.close();
                fileOutputStream.close();
                return Uri.fromFile(file);
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Recycling in finally frees native bitmap memory on both success and I/O failure.
            if (buffer != null) {
                buffer.recycle();
            }
        }
    }

    private static ByteBuffer ensureBuffer(ByteBuffer pixels, int size) {
        if (pixels == null || pixels.capacity() != size) {
            pixels = ByteBuffer.wrap(new byte[size]);
            pixels.order(ByteOrder.LITTLE_ENDIAN);
        }
        return pixels;
    }

    private static Bitmap ensureBitmap(Bitmap buffer, int width, int height, Bitmap.Config format) {
        // Only a height change forces a new bitmap, since width is fixed for a whole render.
        if (buffer == null  || buffer.getHeight() != height) {
            if (buffer != null) {
                buffer.recycle();
            }
            buffer = Bitmap.createBitmap(width, height, format);
        }
        return buffer;
    }
}
