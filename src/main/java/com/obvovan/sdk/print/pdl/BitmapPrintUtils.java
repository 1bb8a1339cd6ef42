/*
 * Turns decoded images into page-sized bitmaps for printing. A PrintOptions snapshot of the
 * PrintParameters is passed to renderPage, which uses PageFitter to pick rotation, scale factor
 * and crop, builds one Matrix from rotation, scaling or alignment and page offset, and draws the
 * image onto a white page bitmap. decodeScaled loads an image into a ScaledBitmap, whose
 * applyToSettings can change the job's scaling mode so an enlarged image prints at its intended
 * size. The allocation helpers retry after garbage collection and a pause, then throw
 * OutOfMemoryException instead of letting OutOfMemoryError escape.
 */
package com.obvovan.sdk.print.pdl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;

import com.obvovan.sdk.print.PrintParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapPrintUtils {

    /**
     * Pairs a decoded bitmap with the factor by which it differs from the source image, so that
     * later steps can compensate for it.
     */
    public static class ScaledBitmap {
        public ScaledBitmap(Bitmap bitmap, double scale) {
            this.bitmap = bitmap;
            this.scale = scale;
        }

        public Bitmap bitmap;
        public double scale;

        public boolean isEnlarged() {
            return scale > 1.0;
        }

        /**
         * Only acts when scale is above 1. NoScaling and the centered variant become CustomScaling
         * at that factor, and the centered variant keeps its centering through CENTER alignments.
         * An existing CustomScaling has both axes multiplied, e.g. 1.5 times a scale of 2 gives 3.
         * Every other mode is left unchanged.
         */
        public void applyToSettings(PrintParameters settings) {
            if (scale > 1.0) {
                if (settings.scale == PrintScale.NoScaling) {
                    settings.customScale =
                            new com.obvovan.sdk.common.device.printer.CustomScale(
                                    scale, scale);
                    settings.scale = PrintScale.CustomScaling;
                } else if (settings.scale == PrintScale.NoScalingAtPrintableAreaCenter) {
                    settings.customScale =
                            new com.obvovan.sdk.common.device.printer.CustomScale(
                                    scale,
                                    scale,
                                    HorizontalAlignment.CENTER,
                                    VerticalAlignment.CENTER);
                    settings.scale = PrintScale.CustomScaling;
                } else if (settings.scale == PrintScale.CustomScaling) {
                    // This local shadows the field of the same name, so the field is read as
                    // this.scale in the lines below.
                    com.obvovan.sdk.common.device.printer.CustomScale scale =
                            settings.customScale;
                    if (scale != null) {
                        settings.customScale.scaleX *= this.scale;
                        settings.customScale.scaleY *= this.scale;
                    }
                }
            }
        }
    }

    /**
     * Works out, in its constructor, whether the image must be turned 90 degrees, how far it must
     * be scaled and which part of it stays visible. drawArea is always in the unrotated bitmap's
     * coordinates.
     */
    public static class PageFitter {
        public Rect drawArea = new Rect();
        public boolean fitByHeight = false;
        public boolean landscape = false;
        public float scaleFactor;
        public int orientedWidth;
        public int orientedHeight;

        public PageFitter(
                int bitmapWidth,
                int bitmapHeight,
                int printWidth,
                int printHeight,
                PrintOptions ops) {
            // AutoRotation rotates when the image's aspect does not match the page's: on a
            // portrait or square page, a wider-than-tall bitmap is turned. Landscape always
            // rotates, and any other orientation leaves landscape false.
            switch (ops.orientation) {
                case AutoRotation:
                    if (printHeight >= printWidth) {
                        landscape = bitmapHeight < bitmapWidth;
                    } else {
                        landscape = bitmapHeight > bitmapWidth;
                    }
                    break;
                case Landscape:
                    landscape = true;
                    break;
                default:
                    break;
            }

            // Oriented sizes are the bitmap's sizes as they will lie on the page, so rotation
            // swaps them.
            if (landscape) {
                orientedWidth = bitmapHeight;
                orientedHeight = bitmapWidth;
            } else {
                orientedWidth = bitmapWidth;
                orientedHeight = bitmapHeight;
            }

            // When the height ratio is at least the width ratio, height is the binding side. Fit
            // modes scale by that side so everything shows, and UniformFill scales by the other
            // side so the page is covered. For example, a 4000x3000 bitmap on a 2400x3300 page
            // rotates to 3000x4000. The ratios are 1.21 against 1.25, so fit uses 2400/3000 = 0.8
            // and fill uses 3300/4000 = 0.825.
            if (orientedHeight / (float) printHeight >= orientedWidth / (float) printWidth) {
                if (ops.scaling == PrintScale.UniformFillPrintableArea) {
                    fitByHeight = false;
                    scaleFactor = printWidth / (float) orientedWidth;
                } else {
                    fitByHeight = true;
                    scaleFactor = printHeight / (float) orientedHeight;
                }
            } else {
                if (ops.scaling == PrintScale.UniformFillPrintableArea) {
                    fitByHeight = true;
                    scaleFactor = printHeight / (float) orientedHeight;
                } else {
                    fitByHeight = false;
                    scaleFactor = printWidth / (float) orientedWidth;
                }
            }

            // In fill mode the overflowing side is cropped equally on both ends, and adding 0.5
            // rounds before truncating. In the example above, (3000 - 2400/0.825)/2 + 0.5 = 45.95
            // gives 45, so a rotated bitmap keeps rows 45 to 2955. Because rotation swaps axes,
            // that crop lands on the bitmap's top and bottom.
            if (ops.scaling == PrintScale.UniformFillPrintableArea) {
                if (fitByHeight) {
                    double diff = (orientedWidth - printWidth / scaleFactor) / 2.0 + 0.5;
                    if (landscape) {
                        drawArea.left = 0;
                        drawArea.right = bitmapWidth;
                        drawArea.top = (int) diff;
                        drawArea.bottom = bitmapHeight - (int) diff;
                    } else {
                        drawArea.left = (int) diff;
                        drawArea.right = bitmapWidth - (int) diff;
                        drawArea.top = 0;
                        drawArea.bottom = bitmapHeight;
                    }
                } else {
                    double diff = (orientedHeight - printHeight / scaleFactor) / 2.0 + 0.5;
                    if (landscape) {
                        drawArea.left = (int) diff;
                        drawArea.right = bitmapWidth - (int) diff;
                        drawArea.top = 0;
                        drawArea.bottom = bitmapHeight;
                    } else {
                        drawArea.left = 0;
                        drawArea.right = bitmapWidth;
                        drawArea.top = (int) diff;
                        drawArea.bottom = bitmapHeight - (int) diff;
                    }
                }
            } else {
                // Every mode other than UniformFill keeps the whole bitmap.
                drawArea.left = 0;
                drawArea.right = bitmapWidth;
                drawArea.top = 0;
                drawArea.bottom = bitmapHeight;
            }
        }
    }

    /**
     * Copies the fields renderPage needs from PrintParameters. They are reference assignments, so
     * changing the CustomScale or PageOffset objects afterwards also changes what this snapshot
     * sees.
     */
    public static class PrintOptions {
        public Resolution resolution;
        public PrintScale scaling;
        public PrintOrientation orientation;
        public PrintQuality quality;
        public com.obvovan.sdk.common.device.printer.CustomScale customScale;
        public com.obvovan.sdk.common.device.printer.PageOffset pageOffset;

        public PrintOptions(PrintParameters s) {
            this.scaling = s.scale;
            this.customScale = s.customScale;
            this.pageOffset = s.pageOffset;
            this.orientation = s.orientation;
            this.quality = s.quality;
            this.resolution = s.resolution;
        }
    }

    /**
     * Tries ARGB_8888 twice, with a GC request and a two-second pause between attempts, then falls
     * back to RGB_565, which needs half the memory per pixel and has no alpha. The calling thread
     * can block for about four seconds before OutOfMemoryException is thrown.
     */
    public static Bitmap createBitmap(int width, int height) throws OutOfMemoryException {
        Bitmap bm;
        try {
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
                System.gc();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                try {
                    bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e2) {
                    throw new OutOfMemoryException();
                }
            }
        }

        return bm;
    }

    /**
     * Returns a new printWidth x printHeight bitmap. The source bitmap is only drawn from, not
     * modified or recycled. ops.pageOffset must be non-null because it is read unconditionally.
     */
    public static Bitmap renderPage(
            Bitmap bitmap, int printWidth, int printHeight, PrintOptions ops)
            throws OutOfMemoryException {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        PageFitter fitter =
                new PageFitter(bitmapWidth, bitmapHeight, printWidth, printHeight, ops);

        // The page starts white, so any area the image does not cover prints blank.
        Bitmap renderBitmap = createBitmap(printWidth, printHeight);
        Canvas c = new Canvas(renderBitmap);
        c.drawColor(Color.WHITE);
        Matrix mtx = new Matrix();

        // A 90 degree rotation maps x into the range -bitmapHeight to 0, and the translation
        // shifts the rotated image back to start at the origin. The later steps are
        // post-concatenated, so they act on the image after it has been rotated.
        if (fitter.landscape) {
            mtx.setRotate(90);
            mtx.postTranslate(bitmapHeight, 0);
        }

        if (ops.scaling == PrintScale.CustomScaling) {
            if (ops.customScale != null) {

                // Alignments other than CENTER and RIGHT, or other than CENTER and BOTTOM, keep
                // these starting values.
                float calculatedX = 1, calculatedY = 0;

                // Add image alignment -Horizontal
                if (ops.customScale.horizontalAlignment == HorizontalAlignment.CENTER) {
                    // For example, a page width of 2400 with an oriented width of 1000 at scaleX 2
                    // gives (2400 - 2000) / 2 = 200 for CENTER and 400 for RIGHT. A negative
                    // result shifts the image left so its overflow is split or pushed off the
                    // page.
                    calculatedX =
                            ((float) (printWidth - fitter.orientedWidth * ops.customScale.scaleX)) / 2.0f;
                } else if (ops.customScale.horizontalAlignment == HorizontalAlignment.RIGHT) {
                    calculatedX = (float) (printWidth - fitter.orientedWidth * ops.customScale.scaleX);
                }

                // Add image alignment -Vertical
                if (ops.customScale.verticalAlignment == VerticalAlignment.CENTER) {
                    calculatedY =
                            ((float) (printHeight - fitter.orientedHeight * ops.customScale.scaleY)) / 2.0f;
                } else if (ops.customScale.verticalAlignment == VerticalAlignment.BOTTOM) {
                    calculatedY = (float) (printHeight - fitter.orientedHeight * ops.customScale.scaleY);
                }

                // The scale is applied around the origin to the already rotated image, and the
                // translation is applied after it, so the offsets are in page pixels.
                Matrix matrix = new Matrix();
                matrix.setScale((float) ops.customScale.scaleX, (float) ops.customScale.scaleY);

                if (calculatedX > 0 || calculatedY > 0 || calculatedX < 0 || calculatedY < 0) {
                    matrix.postTranslate(calculatedX, calculatedY);
                }
                mtx.postConcat(matrix);
            }
        } else if (ops.scaling == PrintScale.NoScalingAtPrintableAreaCenter) {
            // Centers the image at its native pixel size. When the image is larger than the page,
            // the differences go negative and the overflow is cut equally from both sides.
            float diffx = (printWidth - fitter.orientedWidth) / 2.0f;
            float diffy = (printHeight - fitter.orientedHeight) / 2.0f;
            Matrix matrix = new Matrix();
            matrix.setTranslate(diffx, diffy);
            mtx.postConcat(matrix);
        } else if (ops.scaling != PrintScale.NoScaling) {
            RectF src = new RectF();
            RectF dst = new RectF();
            dst.set(0, 0, printWidth, printHeight);
            // src must be in rotated coordinates. Swapping the axes of drawArea is exact here
            // because the fill crop is symmetric, so the rotated top edge equals the original
            // bitmap's top offset.
            if (fitter.landscape) {
                src.set(
                        fitter.drawArea.top,
                        fitter.drawArea.left,
                        fitter.drawArea.bottom,
                        fitter.drawArea.right);
            } else {
                src.set(
                        fitter.drawArea.left,
                        fitter.drawArea.top,
                        fitter.drawArea.right,
                        fitter.drawArea.bottom);
            }
            Matrix matrix = new Matrix();
            // FitToPrintableArea stretches each axis independently to fill the page. The remaining
            // modes keep the aspect ratio and center it. For UniformFill the cropped src already
            // has the page's aspect, so it covers the page.
            if (ops.scaling == PrintScale.FitToPrintableArea) {
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
            } else {
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            }
            mtx.postConcat(matrix);
        }

        // Offsets are applied only when at least one is positive. Each is multiplied by the
        // matching resolution value to get pixels, e.g. 0.25 with a resolution width of 300 gives
        // 75.
        if (ops.pageOffset.horizontal > 0 || ops.pageOffset.vertical > 0) {
            int xOffset = (int) (ops.pageOffset.horizontal * ops.resolution.width);
            int yOffset = (int) (ops.pageOffset.vertical * ops.resolution.height);
            Matrix matrix = new Matrix();
            matrix.setTranslate(xOffset, yOffset);
            mtx.postConcat(matrix);

            // Clipping keeps anything mapped above or left of the offset from being drawn into the
            // margin it creates.
            c.clipRect(xOffset, yOffset, printWidth, printHeight);
        }

        Paint paint = new Paint();
        // Bitmap filtering smooths the result when the matrix scales or rotates the image.
        paint.setFilterBitmap(true);
        // For Document quality, each color channel is multiplied by 1.04 and shifted by -0.02,
        // while alpha passes through unchanged.
        if (ops.quality == PrintQuality.Document) {
            ColorMatrix cMatrix = new ColorMatrix();
            float scale = 1.04f;
            float translate = -0.02f;
            cMatrix.set(
                    new float[] {
                            scale, 0, 0, 0, translate,
                            0, scale, 0, 0, translate,
                            0, 0, scale, 0, translate,
                            0, 0, 0, 1, 0
                    });
            paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        }
        c.drawBitmap(bitmap, mtx, paint);

        return renderBitmap;
    }

    /**
     * Writes an all-white JPEG of the given size at quality 100 into tempDir. An IOException is
     * printed and swallowed, so the caller gets null if the temp file could not be created, or the
     * file as written so far if compression or writing failed.
     */
    public static File createBlankJpegFile(int width, int height, File tempDir)
            throws OutOfMemoryException {
        Bitmap copyBitmap;
        File tempFile = null;

        try {
            copyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();
        }

        try {
            tempFile = File.createTempFile("temp", ".jpq", tempDir);
            Canvas c = new Canvas(copyBitmap);
            c.drawColor(Color.WHITE);
            FileOutputStream fout = new FileOutputStream(tempFile);
            try {
                // compress reports failure by returning false, which is turned into an
                // IOException. The finally block closes the stream on both paths.
                if (!copyBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
                    throw new IOException();
                } else {
                    fout.flush();
                }
            } finally {
                fout.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return tempFile;
    }

    /**
     * The bounds-only pass fills options.outWidth and options.outHeight without allocating pixels.
     * The full decode then uses the sample size set below, and that same value becomes the
     * returned scale, so with 1 the bitmap is at full size. decodeFile returns null for an
     * unreadable file, and that null is wrapped as is.
     */
    public static ScaledBitmap decodeScaled(String inputFile, PrintParameters jobSettings) throws OutOfMemoryException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(inputFile, options);

        options.inSampleSize = 1;

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap;

        // One retry follows a GC request and a two-second pause. A second failure becomes
        // OutOfMemoryException.
        try {
            bitmap = BitmapFactory.decodeFile(inputFile, options);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                bitmap = BitmapFactory.decodeFile(inputFile, options);
            } catch (OutOfMemoryError e2) {
                throw new OutOfMemoryException();
            }
        }

        return new ScaledBitmap(bitmap, options.inSampleSize);
    }

    /**
     * Returns the input unchanged when rotation is 0 or the bitmap is null. Otherwise the input is
     * recycled whenever a distinct rotated copy is produced, so callers must use only the returned
     * bitmap afterwards.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) throws OutOfMemoryException {
        if (rotation != 0 && bitmap != null) {
            Matrix mtx = new Matrix();
            mtx.setRotate(rotation);
            Bitmap rotatedBitmap;
            try {
                rotatedBitmap =
                        Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bitmap.getWidth(),
                                bitmap.getHeight(),
                                mtx,
                                true);
                // createBitmap can return the source itself, and recycling it then would destroy
                // the result.
                if (bitmap != rotatedBitmap) {
                    bitmap.recycle();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // The retry repeats the same transform after a GC request and a pause. A second
                // failure throws, and the input bitmap is left unrecycled.
                try {
                    rotatedBitmap =
                            Bitmap.createBitmap(
                                    bitmap,
                                    0,
                                    0,
                                    bitmap.getWidth(),
                                    bitmap.getHeight(),
                                    mtx,
                                    true);
                    if (bitmap != rotatedBitmap) {
                        bitmap.recycle();
                    }
                } catch (OutOfMemoryError e2) {
                    throw new OutOfMemoryException();
                }
            }
            return rotatedBitmap;
        }
        return bitmap;
    }
}
