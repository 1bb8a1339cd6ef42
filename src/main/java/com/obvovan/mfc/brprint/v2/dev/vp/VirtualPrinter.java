/*
 * Renders print-ready page images from source pages. Each pass of create builds an off-screen
 * white FrameLayout the size of the page, fills it with one, two or four image views, and draws it
 * into a Bitmap. That Bitmap is compressed to a Uri and sent to Observable observers. VpOption
 * carries the output settings and a print ticket cut down to the layout items. The constructor
 * turns that ticket's media size, margins and dpi into the pixel rectangles that every page writer
 * reuses. Each MyImageView asks the adapter for its source bitmap only while being drawn, and any
 * VirtualPrinterException raised there is wrapped in a RuntimeException and unwrapped again in
 * createBitmap.
 */
package com.obvovan.mfc.brprint.v2.dev.vp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvovan.mfc.brprint.generic.Log;
import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.annotations.Uty;
import com.obvovan.mfc.edittor.util.BitmapUtil;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.sdk.common.device.MediaSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

public class VirtualPrinter extends Observable {

    /**
     * Microns times this, times a dpi value, gives pixels: 215900 microns (8.5 in) at 300 dpi is
     * 2550 px.
     */
    private static final double DOT_PER_MICRON = 3.937007874015748e-05;  // = 1 / 25400 (micron -> inch)

    public Context getContext() {
        return context;
    }

    protected final Context context;
    protected final File outDir;
    protected final Rect basePaperRectPx;//用紙(またはプリント可能領域)の矩形(px)
    protected final Rect baseMarginsRectPx;//bitmapの端から、プリント可能領域までの距離
    /**
     * Holds the caller's own option object, because initOutputWithMargin returns this rather than
     * a copy.
     */
    protected VpOption vpOption;
    /**
     * The print section of the option's ticket, read by every MyImageView for its fit-to-page and
     * orientation items.
     */
    protected CJT.PrintTicketSection printTicket;

    public File getOutDir() {
        return outDir;
    }

    public CJT.PrintTicketSection getPrintTicket() {
        return printTicket;
    }

    public VpOption getVpOption() {
        return vpOption;
    }

    /**
     * Wraps the files in a VirtualPrinterFileAdapter, renders every page through the adapter
     * overload, then returns the adapter's destination list.
     */
    public List<Uri> create(List<File> srcList) throws FileNotFoundException, VirtualPrinterException, OutOfMemoryError {
        VirtualPrinterFileAdapter adapter = new VirtualPrinterFileAdapter(srcList);
        create(adapter);
        return adapter.getDestList();
    }

    /**
     * Each loop pass renders one output sheet holding nin1 source pages that start at basePageno0.
     * The loop ends as soon as the adapter reports no printable source at the next base page
     * number.
     */
    public void create(VirtualPrinterAdapter adapter) throws VirtualPrinterException, FileNotFoundException, OutOfMemoryError {
        int nin1 = vpOption.nin1;
        List<VirtualPrinterInputAdapter> nin1ItemList = new ArrayList<>(); // 2イン1や、4イン1用
        // The same adapter fills every slot, so a multi-up writer takes list item i for source
        // page basePageno0 + i, with one list entry per page on the sheet.
        for (int i = 0; i < nin1; i++) nin1ItemList.add(adapter);

        int basePageno0 = 0;
        while (adapter.hasPrintableSource(this, basePageno0)) {
            // Interruption is checked once per sheet, so a cancelled thread stops between pages
            // with an exception instead of returning partial output.
            Thread thread = Thread.currentThread();
            if(thread.isInterrupted()){
                throw new VirtualPrinterException("isInterrupted=true break.");
            }

            PrintWriterBase writer;
            // Only 2 and 4 get multi-up writers; every other value falls to the single-page
            // writer. Each writer constructor adds its image views right away.
            switch (nin1) {
                case 2:
                    writer = new Print2in1Writer(context, basePaperRectPx, baseMarginsRectPx, basePageno0, Preconditions.checkNotNull(nin1ItemList));
                    break;
                case 4:
                    writer = new Print4in1Writer(context, basePaperRectPx, baseMarginsRectPx, basePageno0, Preconditions.checkNotNull(nin1ItemList));
                    break;
                case 1:
                default:
                    writer = new Print1in1Writer(context, basePaperRectPx, baseMarginsRectPx, basePageno0, adapter);
                    break;
            }
            // Drawing happens here, and each image view loads its source bitmap from the adapter
            // during this call.
            Bitmap bitmap = writer.createBitmap(vpOption.bitmapConfig);
            // The adapter may name its own destination; createSaveUri builds the fallback file Uri
            // in outDir that is passed to Uty.nonNull alongside it.
            Uri destUri = Uty.nonNull(adapter.getPrintableBitmapUri(this, basePageno0, nin1), createSaveUri(basePageno0));
            save(destUri, bitmap);
            // Called after the file is written, so the adapter sees a finished destination.
            adapter.onPrintableBitmapCreated(this, destUri, basePageno0, nin1);
            // Moves past the pages just placed: 4-in-1 visits base pages 0, 4, 8 and so on.
            basePageno0 += nin1;
            // Observable ignores notifyObservers unless setChanged was called first. Observers get
            // one destUri per sheet.
            super.setChanged();
            super.notifyObservers(destUri);
        }
    }

    protected void save(Uri destUri, Bitmap bitmap) throws FileNotFoundException, VirtualPrinterException {
        // Going through the ContentResolver lets both file: and content: Uris work; a Uri it
        // cannot open raises FileNotFoundException.
        OutputStream os = context.getContentResolver().openOutputStream(destUri);
        try {
            // Format and quality come from VpOption; the result of compress is not checked.
            bitmap.compress(vpOption.format, vpOption.quality, os);
        } finally {
            try {
                // The stream is closed even when compress throws, and a failed close is ignored.
                os.close();
            } catch (IOException ignore) {}
        }
    }

    /**
     * The order matters: initOutputWithMargin must run before the two rectangle helpers, because
     * both read isOutputWithMargin. A ticket without a print section throws
     * IllegalArgumentException. A print section without a media size or dpi fails the checkState
     * calls in getPaperRectPx.
     */
    public VirtualPrinter(Context context, VpOption vpOption) {
        this.context = context;
        // Captured before initOutputWithMargin, which returns the same option object anyway.
        this.outDir = vpOption.getOutDir();
        this.vpOption = vpOption.initOutputWithMargin();
        if (!vpOption.getCloudJobTicket().hasPrint()) {
            throw new IllegalArgumentException("print ticket not have in cjt.");
        }
        CJT.PrintTicketSection finalPrintTicketSection = Preconditions.checkNotNull(vpOption.getCloudJobTicket().getPrint(), "CloudJobTicket#PrintTicket");

        this.printTicket = finalPrintTicketSection;
        // Both rectangles are computed once here and shared by every page writer this printer
        // creates.
        this.basePaperRectPx = getPaperRectPx(finalPrintTicketSection, vpOption);
        this.baseMarginsRectPx = getMarginRect(finalPrintTicketSection, vpOption);
    }

    /**
     * Mutable settings with chaining setters. setCloudJobTicket keeps only the print items used
     * for layout, and initOutputWithMargin may override outputWithMargin based on the mime.
     */
    public static class VpOption {

        /**
         * setCloudJobTicket overwrites this from the ticket, so call setNin1 afterwards to force a
         * different value.
         */
        public int nin1 = 1; // 2 or 4
        public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        /**
         * Passed straight to Bitmap.compress, which accepts 0 to 100; PNG output ignores it.
         */
        public int quality = 100;
        /**
         * When true, the page bitmap spans the whole media size and the margins are placed inside
         * it as offsets. When false, the bitmap spans only the printable area and the margins are
         * zero.
         */
        public boolean outputWithMargin = false;
        /**
         * Only "text/plain" and "text/html" have any effect, and only inside initOutputWithMargin.
         */
        public String argumentsMime = "";

        public int getNin1() {
            return nin1;
        }

        /**
         * 2in1か4in1設定。他の値では1in1になる
         *
         * @param nin1 イン1値(2or4)
         */
        public VpOption setNin1(int nin1) {
            this.nin1 = nin1;
            return this;
        }

        public Bitmap.Config getBitmapConfig() {
            return bitmapConfig;
        }

        /**
         * BitmapConfigの生成parameter
         *
         * @param bitmapConfig
         * @return
         */
        public VpOption setBitmapConfig(final Bitmap.Config bitmapConfig) {
            if (bitmapConfig == null) {
                throw new NullPointerException("bitmapConfig");
            }
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public Bitmap.CompressFormat getFormat() {
            return format;
        }

        /**
         * Bitmapからファイル生成のjpegや png 生成parameter
         *
         * @param format
         * @return
         */
        public VpOption setFormat(final Bitmap.CompressFormat format) {
            if (format == null) {
                throw new NullPointerException("format");
            }
            this.format = format;
            return this;
        }

        public int getQuality() {
            return quality;
        }

        /**
         * Bitmapからファイル生成のjpegや png の品質parameter
         *
         * @param quality
         * @return
         */
        public VpOption setQuality(final int quality) {
            // No range check is made here.
            this.quality = quality;
            return this;
        }

        /**
         * 用紙全体のサイズにCJTのマージンを付けて出力するかを返す。
         *
         * @return true=用紙全体+マージン, false=マージンを除いたプリント範囲
         */
        public boolean isOutputWithMargin() {
            return outputWithMargin;
        }

        /**
         * 用紙全体のサイズにCJTのマージンを付けて出力するかを設定する。
         *
         * @param outputWithMargin true=用紙全体+マージン, false=マージンを除いたプリント範囲
         * @return
         */
        public VpOption setOutputWithMargin(final boolean outputWithMargin) {
            // For text mimes, the value set here is replaced when a VirtualPrinter is constructed,
            // because initOutputWithMargin runs then.
            this.outputWithMargin = outputWithMargin;
            return this;
        }

        public String getArgumentsMime() {
            return argumentsMime;
        }

        /**
         * mime。outputWithMarginに影響あり。
         *
         * @param argumentsMime
         * @return
         */
        public VpOption setArgumentsMime(final String argumentsMime) {
            if (argumentsMime == null) {
                throw new NullPointerException("argumentsMime");
            }
            this.argumentsMime = argumentsMime;
            return this;
        }

        public File getOutDir() {
            return outDir;
        }

        /**
         * 作業ディレクトリ。 未指定時は外部Directory。
         *
         * @param outDir
         * @return
         */
        public VpOption setOutDir(final File outDir) {
            if (outDir == null) {
                throw new NullPointerException("outDir");
            }
            this.outDir = outDir;
            return this;
        }

        public String getOutputFormat() {
            return outputFormat;
        }

        /**
         * 作業Fileのformat。 未指定時は"printable.%03d.jpg.cache"
         *
         * @param outputFormat
         * @return
         */
        public VpOption setOutputFormat(final String outputFormat) {
            if (outputFormat == null) {
                throw new NullPointerException("outputFormat");
            }
            this.outputFormat = outputFormat;
            return this;
        }

        public CJT.CloudJobTicket getCloudJobTicket() {
            return cloudJobTicket;
        }

        public int getConvertMode() {
            return convertMode;
        }

        /**
         * CJTから必要なprint itemだけを取り出して設定する。
         *
         * @param cjt
         * @return
         */
        public VpOption setCloudJobTicket(final CJT.CloudJobTicket cjt) {
            // Calling this with a null ticket throws NullPointerException at cjt.getPrint(). The
            // reduced section keeps media size, margins, dpi, fit-to-page, orientation and color.
            CJT.PrintTicketSection print = createPrintTicketSectionUseOnly(cjt.getPrint());
            // NIN1
            nin1 = GcpDescHelper.getNin1(cjt.getPrint(), 1);
            // The stored ticket contains nothing except the reduced print section.
            cloudJobTicket = CJT.CloudJobTicket.newBuilder().setPrint(print).build();

            // Read from the full ticket, so it can use items that the reduced copy drops.
            convertMode = GcpDescHelper.getPdfConvertModeItemFromTicket(cjt.getPrint());


            return this;
        }

        /**
         * Field-by-field copy; the ticket object is shared by reference, not rebuilt.
         */
        public VpOption(final VpOption option) {
            this.nin1 = option.nin1;
            this.bitmapConfig = option.bitmapConfig;
            this.format = option.format;
            this.quality = option.quality;
            this.outDir = option.outDir;
            this.outputFormat = option.outputFormat;
            this.cloudJobTicket = option.cloudJobTicket;
            this.outputWithMargin = option.outputWithMargin;
        }

        /**
         * Field initializers run before this body, so the empty default ticket is replaced and
         * nin1 and convertMode are set from cjt.
         */
        public VpOption(final CJT.CloudJobTicket cjt) {
            setCloudJobTicket(cjt);
        }

        /**
         * Defaults to the external storage root, or "/" when that call returns null.
         */
        private File outDir = notNull(Environment.getExternalStorageDirectory(), new File("/"));
        /**
         * Formatted with the base page number, so base page 4 gives "printable.004.jpg.cache".
         */
        private String outputFormat = "printable.%03d.jpg.cache";
        private CJT.CloudJobTicket cloudJobTicket = CJT.CloudJobTicket.newBuilder().build();
        private int convertMode = 1;

        /**
         * For the two text mimes, outputWithMargin is forced to true only for Letter paper at
         * 2-in-1, and to false otherwise. Any value set earlier is overridden. Other mimes keep
         * the current value. It reads nin1 as it stands, which may come from the ticket.
         */
        public VpOption initOutputWithMargin() {
            String mime = getArgumentsMime();
            if (mime.equals("text/plain") || mime.equals("text/html")) {
                MediaSize paperSize = GcpDescHelper.getPaperSize(cloudJobTicket);
                // MediaSize.Letter is the receiver, so a null paper size from the helper just
                // yields false.
                this.outputWithMargin = MediaSize.Letter.equals(paperSize) && this.nin1 == 2;
            }
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null) return false;
            if (!(o instanceof VpOption)) return false;

            final VpOption other = (VpOption) o;
            // Both sides are reduced in the same way, so the item-by-item comparison that follows
            // is symmetric.
            CJT.PrintTicketSection my_print = createPrintTicketSectionUseOnly(other.cloudJobTicket.getPrint());
            CJT.PrintTicketSection other_print = createPrintTicketSectionUseOnly(this.cloudJobTicket.getPrint());
            final boolean b = other.nin1 == this.nin1 &&
                    other.bitmapConfig.equals(this.bitmapConfig) &&
                    other.format.equals(this.format) &&
                    other.quality == this.quality &&
                    other.outDir.equals(this.outDir) &&
                    other.outputFormat.equals(this.outputFormat) &&
                    TicketHelper.equals(my_print.getMediaSize(), other_print.getMediaSize()) &&
                    TicketHelper.equals(my_print.getMargins(), other_print.getMargins()) &&
                    TicketHelper.equals(my_print.getDpi(), other_print.getDpi()) &&
                    TicketHelper.equals(my_print.getMediaSize(), other_print.getMediaSize());
            return b;
        }

        /**
         * Copies only the items that the source actually has. A null source yields an empty
         * section rather than throwing.
         */
        private static CJT.PrintTicketSection createPrintTicketSectionUseOnly(final CJT.PrintTicketSection source) {
            final CJT.PrintTicketSection.Builder sb = CJT.PrintTicketSection.newBuilder();
            if (source != null) {
                if (source.hasMediaSize()) sb.setMediaSize(source.getMediaSize());
                if (source.hasMargins()) sb.setMargins(source.getMargins());
                if (source.hasDpi()) sb.setDpi(source.getDpi());
                if (source.hasFitToPage()) sb.setFitToPage(source.getFitToPage());
                if (source.hasPageOrientation()) sb.setPageOrientation(source.getPageOrientation());
                if (source.hasColor()) sb.setColor(source.getColor());
            }
            return Preconditions.checkNotNull(sb.build());
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public String toString() {
            return "VirtualPrinter.VpOption"
                    + "("
                    + "nin1=" + nin1
                    + ", bitmapConfig=" + bitmapConfig
                    + ", format=" + format
                    + ", quality=" + quality
                    + ", outputWithMargin=" + outputWithMargin
                    + ", argumentsMime=" + argumentsMime
                    + ", outDir=" + outDir
                    + ", outputFormat=" + outputFormat
                    + ", cloudJobTicket=" + cloudJobTicket
                    + ", convertMode=" + convertMode
                    + ")";
        }
    }

    /**
     * Returns v unless it is null, in which case it returns the default.
     */
    private static <V> V notNull(final V v, final V defaultWhenNull) {
        return (v != null) ? v : defaultWhenNull;
    }


    /**
     * Landscape only when strictly wider than tall: 4000x3000 is LANDSCAPE, while a square or
     * 3000x4000 is PORTRAIT.
     */
    private static CDD.PageOrientation.Type getBitmapDesireOrientation(Point point) {
        return point.x > point.y ? CDD.PageOrientation.Type.LANDSCAPE : CDD.PageOrientation.Type.PORTRAIT;
    }

    /**
     * A detached FrameLayout that is never attached to a window. Its size comes from its own
     * layout params, and createBitmap measures and lays it out by hand. Subclasses store their
     * adapters and then call addImageViews from their constructors, because the views need those
     * adapters.
     */
    protected abstract class PrintWriterBase extends FrameLayout {

        /**
         * @param context      Context
         * @param basePaperRectPx Rect
         * @param baseMarginsRectPx  CJT.Margins相当
         * @param basePageno0
         */
        public PrintWriterBase(Context context, Rect basePaperRectPx, Rect baseMarginsRectPx, int basePageno0) {
            super(context);
            Log.i(getClass().getSimpleName(), "c'tor paperRectPx=" + basePaperRectPx + " marginRectPx=" + baseMarginsRectPx + " basePageno0=" + basePageno0);

            // Must be set here, because createBitmap reads the width and height back from these
            // params.
            setMyLayoutParams(basePaperRectPx, baseMarginsRectPx);

            // Margins and empty slots come out white in the saved image.
            setBackgroundColor(Color.WHITE);
            setDrawingCacheEnabled(true);
        }

        private void setMyLayoutParams(Rect basePaperRectPx, Rect baseMarginsRectPx) {
            // The frame is as large as the paper rectangle, which is either the full media or only
            // the printable area, depending on outputWithMargin.
            LayoutParams lps = new LayoutParams(basePaperRectPx.width(), basePaperRectPx.height());
            // These margins are stored, but createBitmap lays the frame out at 0,0 using width and
            // height alone, so only the child views apply margin offsets.
            lps.setMargins(baseMarginsRectPx.left, baseMarginsRectPx.top, baseMarginsRectPx.right, baseMarginsRectPx.bottom);

            setLayoutParams(lps);
        }

        /**
         * A detached view gets no layout pass of its own, so measure with EXACTLY specs and layout
         * must run before draw. Without them the children would stay at zero size. Full-media A4
         * at 300 dpi gives a 2480x3507 bitmap.
         */
        public Bitmap createBitmap(Bitmap.Config bitmapConfig) throws VirtualPrinterException, OutOfMemoryError {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            int left = 0;
            int top = 0;
            int right = layoutParams.width;
            int bottom = layoutParams.height;

            int desiredWidth = View.MeasureSpec.makeMeasureSpec(right, View.MeasureSpec.EXACTLY);
            int desiredHeight = View.MeasureSpec.makeMeasureSpec(bottom, View.MeasureSpec.EXACTLY);
            measure(desiredWidth, desiredHeight);
            layout(left, top, right, bottom);
            invalidate();
            // Same size as the frame, in the configured pixel format.
            Bitmap out = Bitmap.createBitmap(layoutParams.width, layoutParams.height, bitmapConfig);
            if (out == null) {
                throw new VirtualPrinterException("can't create base bm");
            }
            try {
                Canvas c = new Canvas(out);
                // Drawing the frame runs each child's onDraw, which is where the source bitmaps
                // are loaded.
                draw(c);
            }
            catch (RuntimeException e) {
                // MyImageView wraps its checked VirtualPrinterException in a RuntimeException; it
                // is unwrapped here so callers see the declared type again.
                Throwable t = e.getCause();
                if (t != null && t instanceof VirtualPrinterException) {
                    throw (VirtualPrinterException) t;
                }
            }
            catch (OutOfMemoryError e) {
                // Out-of-memory errors are passed on unchanged, as declared in the signature.
                Throwable t = e.getCause();
                throw e;
            }
            return out;
        }

        /**
         * Called from subclass constructors after their adapters are stored; implementations add
         * the child image views.
         */
        protected abstract void addImageViews(Context context, Rect paperRectPx, Rect marginRectPx, int basePageno0) throws VirtualPrinterException;
    }

    /**
     * Places one image view over the whole printable area, showing source page basePageno0.
     */
    protected class Print1in1Writer extends PrintWriterBase {
        private VirtualPrinterInputAdapter adapter;

        /**
         * @param context
         * @param paperRect
         * @param marginRect    CJT.Margins相当
         * @param basePageno0
         * @param adapter
         */
        public Print1in1Writer(Context context, Rect paperRect, Rect marginRect, int basePageno0, VirtualPrinterInputAdapter adapter) {
            super(context, paperRect, marginRect, basePageno0);
            this.adapter = adapter;
            addImageViews(context, paperRect, marginRect, basePageno0);
        }

        @Override
        protected void addImageViews(Context context, Rect paperRect, Rect marginRect, int basePageno0) {

            // Paper rectangle shrunk by the margins: paper 0,0,2550,3300 with 150 px on each side
            // gives 150,150,2400,3150, which is 2250x3000.
            Rect printRect = new Rect(paperRect.left + marginRect.left, paperRect.top + marginRect.top, paperRect.right - marginRect.right, paperRect.bottom - marginRect.bottom);

            ImageView iv = new MyImageView(context, basePageno0 + 0, this.adapter);
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(printRect.width(), printRect.height());
            // The child is offset by the margins inside the frame; TOP|LEFT gravity makes
            // FrameLayout honour the left and top margins.
            lps.setMargins(marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);
            lps.gravity = Gravity.TOP | Gravity.LEFT;
            iv.setLayoutParams(lps);

            addView(iv);
        }
    }

    /**
     * Splits the printable area into a top half and a bottom half, one source page each, and marks
     * both as landOrigin so each page is turned relative to the ticket orientation.
     */
    protected class Print2in1Writer extends PrintWriterBase {

        private List<? extends VirtualPrinterInputAdapter> adapterList;

        /**
         * @param context
         * @param paperRect
         * @param marginRect    CJT.Margins相当
         * @param basePageno0
         * @param adapterList
         */
        public Print2in1Writer(Context context, Rect paperRect, Rect marginRect, int basePageno0, List<? extends VirtualPrinterInputAdapter> adapterList) throws VirtualPrinterException {
            super(context, paperRect, marginRect, basePageno0);
            this.adapterList = adapterList;
            addImageViews(context, paperRect, marginRect, basePageno0);
        }

        @Override
        protected void addImageViews(Context context, Rect paperRect, Rect marginRect, int basePageno0) {

            Rect printRect = new Rect(paperRect.left + marginRect.left, paperRect.top + marginRect.top, paperRect.right - marginRect.right, paperRect.bottom - marginRect.bottom);

            MyImageView iv;
            LayoutParams lps;

            // 上
            iv = new MyImageView(context, basePageno0 + 0, getItemOrNull(0));
            // Integer halving drops a pixel when the height is odd: 3000 gives 1500 per half, and
            // 3001 gives 1500 as well.
            lps = new FrameLayout.LayoutParams(printRect.width(), printRect.height() / 2);
            lps.setMargins(marginRect.left, marginRect.top, 0, 0);
            lps.gravity = Gravity.NO_GRAVITY;
            iv.setLayoutParams(lps);
            // Padding shrinks the box that getDrawSize reports, leaving a gap of one bottom margin
            // under the top page.
            iv.setPadding(0, 0, 0, marginRect.bottom); // 下余白
            // In tryOnDraw this swaps the fixed orientations: a PORTRAIT ticket rotates by 90
            // degrees, because a half-sheet of a portrait page is wider than it is tall.
            iv.setLandOrigin(true);
            addView(iv);

            // 下
            iv = new MyImageView(context, basePageno0 + 1, getItemOrNull(1));
            lps = new FrameLayout.LayoutParams(printRect.width(), printRect.height() / 2);
            // Starts exactly one half-height below the top of the printable area.
            lps.setMargins(marginRect.left, marginRect.top + printRect.height() / 2, 0, 0);
            lps.gravity = Gravity.NO_GRAVITY;
            iv.setLayoutParams(lps);
            // Mirrors the upper half: a top-margin gap separates the two pages.
            iv.setPadding(0, marginRect.top, 0, 0); // 上余白
            iv.setLandOrigin(true);
            addView(iv);
        }

        /**
         * Returns null past the end of the list, and a slot with a null adapter draws nothing.
         */
        private VirtualPrinterInputAdapter getItemOrNull(final int i) {
            return (i < adapterList.size()) ? adapterList.get(i) : null;
        }
    }

    /**
     * Splits the printable area into four quadrants. The page order follows the ticket
     * orientation, or the first page's shape when the ticket says AUTO. No slot is marked
     * landOrigin.
     */
    protected class Print4in1Writer extends PrintWriterBase {

        private List<? extends VirtualPrinterInputAdapter> adapterList;

        /**
         * @param context
         * @param paperRect
         * @param marginRect    CJT.Margins相当
         * @param basePageno0
         * @param adapterList
         */
        public Print4in1Writer(Context context, Rect paperRect, Rect marginRect, int basePageno0, List<? extends VirtualPrinterInputAdapter> adapterList) throws VirtualPrinterException {
            super(context, paperRect, marginRect, basePageno0);
            this.adapterList = adapterList;
            addImageViews(context, paperRect, marginRect, basePageno0);
        }

        @Override
        protected void addImageViews(Context context, Rect paperRect, Rect marginRect, int basePageno0) throws VirtualPrinterException {

            Rect printRect = new Rect(paperRect.left + marginRect.left, paperRect.top + marginRect.top, paperRect.right - marginRect.right, paperRect.bottom - marginRect.bottom);

            // 配置順 (左上, 右上, 左下, 右下)
            // portrait : ABCD
            // landscape: CADB
            int[] indexOrientationLandscape = new int[]{2, 0, 3, 1};
            int[] indexOrientationPortrait = new int[]{0, 1, 2, 3};

            // The order is chosen once per sheet. For a landscape order at base page 0, the
            // top-left slot shows page 2, top-right page 0, bottom-left page 3 and bottom-right
            // page 1.
            VirtualPrinterInputAdapter item = getItemOrNull(0);
            int[] indexOrientation = indexOrientationPortrait;
            if (item != null) {
                final CDD.PageOrientation.Type ori = vpOption.getCloudJobTicket().getPrintOrBuilder().getPageOrientation().getType();
                if (CDD.PageOrientation.Type.AUTO.equals(ori)) {
                    // Only the first page's source size decides the layout: a 4000x3000 source
                    // switches all four slots to the landscape order.
                    Point desiredBm = item.getPrintableSourceBitmapSize(VirtualPrinter.this, basePageno0);
                    final CDD.PageOrientation.Type desiredOrientation = VirtualPrinter.getBitmapDesireOrientation(desiredBm);
                    if (CDD.PageOrientation.Type.LANDSCAPE.equals(desiredOrientation)) {
                        indexOrientation = indexOrientationLandscape;
                    }
                } else if (CDD.PageOrientation.Type.LANDSCAPE.equals(ori)) {
                    indexOrientation = indexOrientationLandscape;
                }
            }

            MyImageView iv;
            LayoutParams lps;
            // 左上
            iv = new MyImageView(context, basePageno0 + indexOrientation[0], getItemOrNull(indexOrientation[0]));
            // Each quadrant is half the printable width and half its height, rounded down.
            lps = new FrameLayout.LayoutParams(printRect.width() / 2, printRect.height() / 2);
            lps.setMargins(marginRect.left, marginRect.top, 0, 0);
            lps.gravity = Gravity.NO_GRAVITY;
            iv.setLayoutParams(lps);
            addView(iv);

            // 右上
            iv = new MyImageView(context, basePageno0 + indexOrientation[1], getItemOrNull(indexOrientation[1]));
            lps = new FrameLayout.LayoutParams(printRect.width() / 2, printRect.height() / 2);
            // The right column starts half a printable width to the right of the left margin.
            lps.setMargins(marginRect.left + printRect.width() / 2, marginRect.top, 0, 0);
            lps.gravity = Gravity.NO_GRAVITY;
            iv.setLayoutParams(lps);
            addView(iv);

            // 左下
            iv = new MyImageView(context, basePageno0 + indexOrientation[2], getItemOrNull(indexOrientation[2]));
            lps = new FrameLayout.LayoutParams(printRect.width() / 2, printRect.height() / 2);
            lps.setMargins(marginRect.left, marginRect.top + printRect.height() / 2, 0, 0);
            lps.gravity = Gravity.NO_GRAVITY;
            iv.setLayoutParams(lps);
            addView(iv);

            // 右下
            iv = new MyImageView(context, basePageno0 + indexOrientation[3], getItemOrNull(indexOrientation[3]));
            lps = new FrameLayout.LayoutParams(printRect.width() / 2, printRect.height() / 2);
            lps.setMargins(marginRect.left + printRect.width() / 2, marginRect.top + printRect.height() / 2, 0, 0);
            lps.gravity = Gravity.NO_GRAVITY;
            iv.setLayoutParams(lps);
            addView(iv);
        }

        private VirtualPrinterInputAdapter getItemOrNull(final int i) {
            return (i < adapterList.size()) ? adapterList.get(i) : null;
        }
    }

    /**
     * Shows one source page in one slot. It holds the adapter and its page number, and loads,
     * sizes and rotates the bitmap only when drawn.
     */
    private class MyImageView extends android.widget.ImageView {

        /**
         * Absolute page number: the sheet's base page plus the slot's offset.
         */
        private final int srcPageno0;
        private final VirtualPrinterInputAdapter adapter;

        public MyImageView(Context context, int srcPageno0, VirtualPrinterInputAdapter adapter) {
            super(context);
            this.srcPageno0 = srcPageno0;

            this.adapter = adapter;

            setDrawingCacheEnabled(true);

            // Without a fit-to-page item the view behaves as NO_FITTING.
            CDD.FitToPage.Type fitToPageType = CDD.FitToPage.Type.NO_FITTING;

            if (printTicket.hasFitToPage()) {
                fitToPageType = printTicket.getFitToPage().getType();
            }

            // CENTER_INSIDE only shrinks, which is why tryOnDraw upscales small bitmaps itself.
            // CENTER_CROP fills the box and crops the overflow. MATRIX with the default identity
            // matrix draws at the top-left, unscaled.
            switch (fitToPageType) {
                case FIT_TO_PAGE:
                    setScaleType(ScaleType.CENTER_INSIDE);
                    break;

                case FILL_PAGE:
                    setScaleType(ScaleType.CENTER_CROP);
                    break;

                case GROW_TO_PAGE:
                case NO_FITTING:
                default:
                    setScaleType(ScaleType.MATRIX);
                    break;
            }
        }


        protected boolean isLandOrigin() {
            return landOrigin;
        }

        protected MyImageView setLandOrigin(boolean landOrigin) {
            this.landOrigin = landOrigin;
            return this;
        }

        /**
         * onDraw cannot throw checked exceptions, so VirtualPrinterException is wrapped here and
         * unwrapped by createBitmap.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // supress checked exception...
            try {
                tryOnDraw(canvas);
            } catch (VirtualPrinterException e) {
                throw new RuntimeException(e);
            } catch (OutOfMemoryError e) {
                throw e;
            }
        }

        /**
         * Steps: pick a rotation, fetch the bitmap from the adapter, upscale it for the fit modes
         * when it is too small, install it as a drawable, and draw. After that it recycles the
         * stretched copy and hands the source back to the adapter.
         */
        private void tryOnDraw(Canvas canvas) throws VirtualPrinterException, OutOfMemoryError {
            // Empty slots, meaning a missing adapter or a page past the end, return without
            // drawing, so the white background shows through.
            if (adapter == null) return;
            if (!adapter.hasPrintableSource(VirtualPrinter.this, srcPageno0)) return;
            // The source size is needed only for the AUTO decision below.
            Point bitmapSize = adapter.getPrintableSourceBitmapSize(VirtualPrinter.this, srcPageno0);
            CDD.PageOrientation.Type desireOrientation;
            final CDD.PageOrientation.Type desiredTicket = printTicket.getPageOrientation().getType();
            // For AUTO, the page is rotated when the box and the source differ in orientation: a
            // 2250x1500 box with a 2000x3000 source gives LANDSCAPE, and so 90 degrees.
            if (CDD.PageOrientation.Type.AUTO.equals(desiredTicket)) {
                desireOrientation = computeOrientation(getDrawSize(), bitmapSize);
            }
            else if (CDD.PageOrientation.Type.LANDSCAPE.equals(desiredTicket)) {
                // With landOrigin set, a LANDSCAPE ticket means no rotation inside a half-sheet
                // slot.
                desireOrientation = isLandOrigin() ? CDD.PageOrientation.Type.PORTRAIT : CDD.PageOrientation.Type.LANDSCAPE;
            }
            else {
                desireOrientation = isLandOrigin() ? CDD.PageOrientation.Type.LANDSCAPE : CDD.PageOrientation.Type.PORTRAIT;
            }

            // The rotation is only ever 0 or 90 degrees.
            int rotateDegree = CDD.PageOrientation.Type.LANDSCAPE.equals(desireOrientation) ? 90 : 0;

            CJT.FitToPageTicketItem fitToPage = printTicket.getFitToPage();

            Preconditions.checkNotNull(fitToPage, "FitToPageTicketItem not have in CJT");
            CDD.FitToPage.Type fitToPageType = fitToPage.getType();

            // This is the padded box from getDrawSize, whichever orientation was chosen.
            Point desiredBitmapSize = getDesireBitmapSize(desireOrientation);

            VirtualPrinterInputAdapter inputAdapter = this.adapter;

            // The adapter receives the fit item, the target box and the rotation; the size it
            // returns is what the checks below measure.
            Bitmap bm = inputAdapter.getPrintableSourceBitmap(VirtualPrinter.this, srcPageno0, fitToPage, desiredBitmapSize, rotateDegree);
            saveBitmapDebugOnly(context, "tryOnDraw.getPrintableSourceBitmap", bm);
            Bitmap bm2 = null;
            // Upscaling applies only in the three scaling fit modes, and only when the bitmap is
            // smaller than the box in width or height. Bitmaps that are already large enough are
            // left to the ImageView scale type.
            if ((CDD.FitToPage.Type.FIT_TO_PAGE.equals(fitToPageType) || CDD.FitToPage.Type.FILL_PAGE.equals(fitToPageType) || CDD.FitToPage.Type.GROW_TO_PAGE.equals(fitToPageType)) && ((bm.getWidth() < desiredBitmapSize.x) || (bm.getHeight() < desiredBitmapSize.y))) {
                float ratioX = desiredBitmapSize.x / (float) bm.getWidth();
                float ratioY = desiredBitmapSize.y / (float) bm.getHeight();
                // The smaller ratio keeps the aspect and fits both sides: a 2250x1500 box and a
                // 1125x1000 bitmap give ratios 2.0 and 1.5, so the scale is 1.5.
                float minRatio = Math.min(ratioX, ratioY);
                // The same factor is used on both axes, so the aspect ratio is kept.
                bm2 = BitmapUtil.stretchBitmap(bm, new PointF(minRatio, minRatio));
                saveBitmapDebugOnly(context, "tryOnDraw.bm2", bm2);

                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bm2);
                // Filtering smooths any scaling the ImageView still applies.
                drawable.setAntiAlias(false);
                drawable.setFilterBitmap(true);
                // Set during the draw pass, and drawn right away by super.onDraw using the
                // configured scale type.
                super.setImageDrawable(drawable);
            }
            else {
                saveBitmapDebugOnly(context, "tryOnDraw.bm", bm);
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bm);
                drawable.setAntiAlias(false);
                drawable.setFilterBitmap(true);
                super.setImageDrawable(drawable);
            }
            // Recycling must wait until this point, because the canvas needs the bitmap pixels
            // while it draws.
            super.onDraw(canvas);
            // Only the stretched copy is recycled here; the source goes back to the adapter, which
            // owns it.
            if (bm2 != null) {
                bm2.recycle();
            }
            inputAdapter.recyclePrintableSource(VirtualPrinter.this, bm);
        }

        // デバッグ用。何もしない
        private void saveBitmapDebugOnly(Context context, String s, Bitmap bm) {
        }

        /**
         * Returns the padded draw box for either orientation.
         */
        private Point getDesireBitmapSize(CDD.PageOrientation.Type desireOrientation) {
            return getDrawSize();
        }

        /**
         * The view size minus padding: a 2250x1500 half-sheet with 150 px of bottom padding gives
         * 2250x1350.
         */
        private Point getDrawSize() {
            int width = MyImageView.this.getWidth();
            int padL = MyImageView.this.getPaddingLeft();
            int padR = MyImageView.this.getPaddingRight();
            int boxWidth = width - padL - padR;

            int height = MyImageView.this.getHeight();
            int padT = MyImageView.this.getPaddingTop();
            int padB = MyImageView.this.getPaddingBottom();
            int boxHeight = height - padT - padB;
            return new Point(boxWidth, boxHeight);
        }

        /**
         * Returns PORTRAIT, meaning no rotation, when the box and the bitmap share an orientation.
         * A square matches either orientation. Returns LANDSCAPE only when one is wider and the
         * other taller.
         */
        private CDD.PageOrientation.Type computeOrientation(Point printableSize, Point printableSourceBitMap) {
            CDD.PageOrientation.Type ret;
            if (printableSize.x >= printableSize.y && printableSourceBitMap.x >= printableSourceBitMap.y) {
                // 方向一致(つまり両方とも横長)
                ret = CDD.PageOrientation.Type.PORTRAIT;
            }
            else if (printableSize.x <= printableSize.y && printableSourceBitMap.x <= printableSourceBitMap.y) {
                // 方向一致(つまり両方とも縦長)
                ret = CDD.PageOrientation.Type.PORTRAIT;
            }
            else { // 方向が異なる
                ret = CDD.PageOrientation.Type.LANDSCAPE;
            }
            return ret;
        }

        /**
         * Set only by the 2-in-1 writer.
         */
        private boolean landOrigin = false;

    }

    protected Uri createSaveUri(int basePageno0) {
        // Locale.ENGLISH keeps the %03d digits ASCII whatever the device locale is.
        File outBasePath = new File(this.vpOption.getOutDir(), String.format(Locale.ENGLISH, this.vpOption.getOutputFormat(), basePageno0));
        return Uri.fromFile(outBasePath);
    }


    /**
     * Converts the ticket margins to pixels, rounding each side up with ceil, for example 5000
     * microns at 300 dpi: 59.06 becomes 60.
     */
    private Rect getMarginRect(CJT.PrintTicketSection ps, VpOption option) {
        // Without outputWithMargin the bitmap is already the printable area, so the margins are
        // zero. A ticket without a media size also gets zero margins.
        if (!option.isOutputWithMargin() || !ps.hasMediaSize()) {
            return new Rect(0, 0, 0, 0);
        }
        // A dpi is required once margins are needed; otherwise checkState fails.
        Preconditions.checkState(ps.hasDpi(), "not found dpi in CJT");
        CJT.MarginsTicketItem margins = ps.getMargins();
        CJT.DpiTicketItem vpi = ps.getDpi();

        // double->int 切り上げ
        int left = (((int) Math.ceil(margins.getLeftMicrons() * DOT_PER_MICRON * vpi.getHorizontalDpi()))); // left_micron -> pixel_left
        int top = (((int) Math.ceil(margins.getTopMicrons() * DOT_PER_MICRON * vpi.getVerticalDpi())));     // top_micron -> pixel_top
        int right = (((int) Math.ceil(margins.getRightMicrons() * DOT_PER_MICRON * vpi.getHorizontalDpi()))); // right_micron -> pixel_right
        int bottom = (((int) Math.ceil(margins.getBottomMicrons() * DOT_PER_MICRON * vpi.getVerticalDpi()))); // bottom_micron -> pixel_bottom
        return new Rect(left, top, right, bottom);
    }

    /**
     * In full-media mode the rectangle is the whole sheet. Otherwise it is the media minus the
     * margins. Either way the result is cast down to whole pixels, and the origin is always 0,0.
     */
    private Rect getPaperRectPx(CJT.PrintTicketSection ps, VpOption option) {

        // Full-media mode: Letter at 300 dpi gives 2550x3300 px.
        if (option.isOutputWithMargin()) {
            Preconditions.checkState(ps.hasMediaSize(), "not found media size in CJT");
            Preconditions.checkState(ps.hasDpi(), "not found dpi in CJT");
            CJT.MediaSizeTicketItem mediaSize = ps.getMediaSize();
            CJT.DpiTicketItem dpi = ps.getDpi();
            // The int cast truncates, whereas the margins are rounded up, so full-media pixel
            // sizes round down.
            int paperWidth = (int) (mediaSize.getWidthMicrons() * DOT_PER_MICRON * dpi.getHorizontalDpi()); //micron > pixel
            int paperHeight = (int) (mediaSize.getHeightMicrons() * DOT_PER_MICRON * dpi.getVerticalDpi()); //micron > pixel
            return new Rect(0, 0, paperWidth, paperHeight);
        }

        // CJT.Printに用紙サイズ,解像度(dpi)が無ければ例外
        Preconditions.checkState(ps.hasMediaSize(), "not found media size in CJT");
        // Both media size and dpi are required in this mode too; a missing item fails checkState.
        Preconditions.checkState(ps.hasDpi(), "not found dpi in CJT");
        CJT.MediaSizeTicketItem mediaSize = ps.getMediaSize();

        CJT.MarginsTicketItem margins;
        // Margins missing from the ticket count as zero, so the printable area equals the media
        // size.
        if (ps.hasMargins()) {
            // チケット指定マージン
            margins = ps.getMargins();
        }
        else {
            // マージン未指定時はマージンを0として扱う
            margins = CJT.MarginsTicketItem.newBuilder().build();
        }
        CJT.DpiTicketItem dpi = ps.getDpi();

        // Subtraction happens in microns before conversion: Letter width 215900 minus two margins
        // of 6350 leaves 203200.
        int paperWidth = mediaSize.getWidthMicrons() - margins.getLeftMicrons() - margins.getRightMicrons();
        int paperHeight = mediaSize.getHeightMicrons() - margins.getTopMicrons() - margins.getBottomMicrons();
        // 203200 microns is 8 in, so at 300 dpi the width is 2400 px.
        paperWidth = (int) (paperWidth * DOT_PER_MICRON * dpi.getHorizontalDpi()); //micron > pixel
        paperHeight = (int) (paperHeight * DOT_PER_MICRON * dpi.getVerticalDpi());//micron > pixel

        return new Rect(0, 0, paperWidth, paperHeight);
    }

}
