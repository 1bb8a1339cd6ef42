/*
 * Draws one horizontal slice of a tall image per printed page. FileImageDivideReader reads a raw
 * RGB_565 file with a 16-byte header and hands out rows by memory-mapping the file. addImage
 * records the reader's current row and how many rows fit the image area at its width, then
 * advances the reader. drawBitmap later reads that recorded slice, scales it to the area and
 * renders the page through the base class. addImage must therefore precede each drawBitmap, and
 * pages are prepared in order because the reader's position is shared.
 */
package com.obvovan.mfc.brprint.v2.conv.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obvovan.mfc.brprint.R;
import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.generic.FileOperations;
import com.obvovan.mfc.brprint.v2.conv.text.TextPrinterBase;

import validation.Checks;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class ImageDividePrinter extends TextPrinterBase {
    private static final String TAG = ImageDividePrinter.class.getSimpleName();
    private final ImageView imageArea;
    private ImageDivideReader imageReader = null;
    private final Context context;
    private final View rootView;
    private int readPosition = 0;    //bitmap読み込み位置
    /**
     * Rows of the source image covered by the current page, set by addImage.
     */
    private int sliceHeight = 0;
    private int pageNo = -1;

    public ImageDividePrinter(Context context, Params params) {
        // The layout is inflated before super runs, and dpi sizing is applied right after.
        super(context, inflateLayout(context, R.layout.v2_print_preview_image, params), params);
        updateLayout(view, params.getDpi());
        this.context=context;
        this.rootView=getView();

        this.imageArea = Checks.checkNotNull((ImageView)rootView.findViewById(R.id.imagearea1), "R.id.imagearea1");
    }

    private static View inflateLayout(Context context, int layoutId, Params params) {
        final View view = LayoutInflater.from(context).inflate(layoutId, null);
        view.setDrawingCacheEnabled(false);
        return view;
    }

    public static class Params extends TextPrinterBase.Params {
        public Params(Params v) {
            super(v);
        }
        public Params() {
            super();
        }
    }

    /**
     * Source of image rows. Position is the next unread row and remaining is the rows left;
     * advance moves the position and reports whether rows remain.
     */
    public interface ImageDivideReader {
        Bitmap readBitmap(int bmpPosition, int bmpHeight) throws IOException;
        int getPosition();
        int getRemaining();
        void close();

        boolean advance(int v);
        int getWidth();
    }

    /**
     * File layout: four big-endian ints (width, height, Bitmap.Config ordinal and a fourth int
     * that is read and skipped), then width x height pixels at 2 bytes each.
     */
    public static class FileImageDivideReader implements ImageDivideReader {
        private int width;
        private int height;
        private Bitmap.Config config;
        private RandomAccessFile file;
        private FileChannel channel;
        private int position = 0;

        private final Context context;
        private final Uri uri;

        public FileImageDivideReader(Context context, Uri uri) throws IOException {
            this.context = context;
            this.uri=uri;

            // Only file scheme Uris are accepted, since the data is opened as a local File.
            if (!"file".equals(uri.getScheme()))
                throw new IllegalArgumentException("sorry read uri file only but " + uri);
            final File input = new File(uri.getPath());
            file = new RandomAccessFile(input, "rw");
            try {
                width = file.readInt();
                height = file.readInt();
                int configNo = file.readInt();
                // Only RGB_565 data is accepted, which fixes the 2 bytes per pixel used in
                // readBitmap.
                if (configNo != Bitmap.Config.RGB_565.ordinal())
                    throw new IOException("not support config file. Bitmap.Config.RGB_565 only " + uri);
                config = Bitmap.Config.RGB_565;
                file.readInt();// unused header field
                channel = file.getChannel();
            } catch (IOException e) {
                // On any failure the file is closed before rethrowing.
                close();
                throw e;
            } catch (RuntimeException e) {
                close();
                throw e;
            }
        }

        @Override
        public Bitmap readBitmap(int position, int sliceHeight) throws IOException {
            // Rows are clamped to those left below position; having zero or fewer rows left is an
            // error.
            int heightRe=Math.min(sliceHeight,height - position);
            if (heightRe <= 0) throw new IOException(this.getClass().getSimpleName() + "#getBitmap() bitmap enough...");

            if (channel == null) throw new IOException("channel=null");

            Bitmap bmp = Bitmap.createBitmap(width, heightRe, config);

            int headerSize = 4 * 3 + 4; // width, height, Bitmap.Config.ordinal(), unused int
            // The offset skips the 16-byte header plus position rows of 2*width bytes each: with
            // width 1000 and position 500 the map starts at byte 1000016 and spans 2000 bytes per
            // row.
            bmp.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, headerSize + 2 * width * position, 2 * width * heightRe));
            //2 * width : 横ピクセル( * 2はRGB565なのでデータ量が2byte)
            return bmp;
        }

        @Override
        public int getPosition() {
            return position;
        }

        @Override
        public int getRemaining() {
            return height - position;
        }

        @Override
        public void close() {
            FileOperations.closeQuietly(file);
            file = null;
        }

        @Override
        public boolean advance(int v) {
            // Returns false once the position reaches or passes the image height.
            position += v;
            return position < height;
        }

        @Override
        public int getWidth() {
            return width;
        }
    }

    @Override
    public Bitmap drawBitmap() throws IOException {
        AppLog.debug(TAG, "draw pageNo=" + pageNo);
        final ImageDivideReader bitmapReader = Checks.checkNotNull(imageReader, "imageDividerReader=null please call before addImage()");
        // Reads the slice recorded by the last addImage call, not the reader's current position.
        final Bitmap source = bitmapReader.readBitmap(readPosition, sliceHeight);
        // The scale maps the source width to the area width, and the slice height is scaled by the
        // same factor to keep the aspect ratio.
        float scale = Math.abs((float) imageArea.getWidth() / (float) bitmapReader.getWidth());
        final Bitmap scaledBmp = Bitmap.createScaledBitmap(source, imageArea.getWidth(), (int) (sliceHeight * scale), false);
        // The unscaled slice is recycled once the scaled copy exists.
        source.recycle();
        final BitmapDrawable d = new BitmapDrawable(context.getResources(), scaledBmp);
        d.setAntiAlias(false);
        Checks.requireNonNull(imageArea).setImageDrawable(d);

        // The layout is refreshed with the new image before the base class renders the view.
        layoutPage();
        return super.drawBitmap();
    }

    @Override
    protected void layoutPage() {
        super.layoutPage();
    }

    @Override
    public void showTitle(String title) {
        super.showTitle(title);
        layoutPage();
    }

    @Override
    public void applyEmailHeader(EmailHeaderParams header) {
        super.applyEmailHeader(header);
        layoutPage();
    }

    public boolean addImage(ImageDivideReader imageReader) {
        AppLog.debug(TAG, "addImage");
        // Layout runs first; the checks below need a positive imageArea size.
        layoutPage();
        this.imageReader = imageReader;
        this.readPosition = imageReader.getPosition();
        Checks.checkArgument(imageArea.getWidth() > 0, TAG + "#addImage() wrong size imageArea1.getWidth()<=0");
        Checks.checkArgument(imageArea.getHeight() > 0, TAG + "#addImage() wrong size imageArea1.getHeight()<=0");


        float scale = Math.abs((float) imageArea.getWidth() / (float) imageReader.getWidth());
        // Rows needed to fill the area height at this scale: an 800 x 1000 area over a 1600-wide
        // image gives scale 0.5 and 2000 rows.
        int slice = (int) Math.ceil(imageArea.getHeight() / scale);
        sliceHeight = Math.min(slice, imageReader.getRemaining());
        // True only when rows remain after this slice. With 3000 rows, the first call takes 2000
        // and returns true; the second takes 1000 and returns false, though that last slice is
        // still recorded for drawBitmap.
        return imageReader.advance(sliceHeight) && sliceHeight > 0;
    }

    /**
     * Keeps the base class's page number and the one used in debug logging in step.
     */
    protected ImageDividePrinter setPageNo(int pageNo) {
        super.setPageNumber(pageNo);
        this.pageNo = pageNo;
        return this;
    }

    /**
     * Removes the image and refreshes the layout.
     */
    public void clearImage() {
        imageArea.setImageBitmap(null);
        layoutPage();
    }
}
