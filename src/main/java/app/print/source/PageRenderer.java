/*
 * Turns a printable job into one bitmap per sheet of paper and writes each bitmap to a URI. The
 * constructor works out the sheet and margin rectangles in pixels from the print ticket's media
 * size, margins and dpi. It does this after PrintOptions has decided whether margins are drawn
 * into the image. print walks the job one sheet at a time and builds a detached FrameLayout with
 * one, two or four PageImageView children. It measures, lays out and draws that layout into a
 * bitmap, then passes the resulting URI to the job and to observers. Each child fetches its page
 * bitmap inside onDraw, so loading, rotation and upscaling all happen during the draw pass.
 */
package app.print.source;

import android.annotation.SuppressLint;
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

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.dev.vp.VirtualPrinterException;
import com.obvovan.mfc.edittor.util.BitmapUtils;
import com.obvovan.mfc.gcp.descriptor.CDD;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;
import com.obvovan.mfc.gcp.descriptor.TicketHelper;
import com.obvovan.sdk.common.device.MediaSize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import validation.Checks;
import validation.ObjectUtils;

/**
 * ページレンダラ
 *
 * PageRenderer rend = new PageRenderer(context, options);
 * rend.addObserver(observer);
 * rend.print(printableSource);
 */
public class PageRenderer extends Observable {
    /** マイクロメートルからインチへの換算係数 */
    private static final double MICRONS_TO_INCHES = 3.937007874015748e-05;

    /** コンテキスト */
    @Getter protected final Context context;
    /** 一時出力ディレクトリ */
    @Getter protected final File outputDir;
    /**
     * Print section of the ticket. The constructor guarantees it exists, and every PageImageView
     * reads fit-to-page and page orientation from it.
     */
    @Getter protected final CJT.PrintTicketSection printTicket;
    /**
     * The same object the caller passed in, already adjusted by applyTextMargins. print reads
     * pagesPerSheet, bitmap config, format and quality from it.
     */
    @Getter protected PrintOptions options;
    /** 紙のサイズ( ピクセル) */
    protected final Rect paperRect;
    /** 紙のマージン( ピクセル) */
    protected final Rect marginRect;

    /**
     * The steps must run in this order, because applyTextMargins may switch outputWithMargin on
     * and both rectangle computations branch on that flag. A ticket without a print section is
     * rejected with IllegalArgumentException before any size is computed.
     */
    public PageRenderer(final Context context, final PrintOptions options) {
        this.context = context;
        this.outputDir = options.getOutDir();
        this.options = options.applyTextMargins();
        if (!options.getCloudJobTicket().hasPrint()) {
            throw new IllegalArgumentException("print ticket not have in cjt.");
        }
        this.printTicket = Checks.checkNotNull(options.getCloudJobTicket().getPrint(),
                "CloudJobTicket#PrintTicket");
        // Worked example for a page of 215900 x 279400 microns with 6350 micron margins at 300
        // dpi. With outputWithMargin off, paperRect is about 2400 x 3150 and marginRect is all
        // zero. With it on, paperRect is about 2550 x 3300 and marginRect is about 75 pixels on
        // each side.
        this.paperRect = this.computePaperRect(this.printTicket, options);
        this.marginRect = this.computeMarginRect(this.printTicket, options);
    }

    @SuppressFBWarnings(
            value = "DMI_HARDCODED_ABSOLUTE_FILENAME",
            justification = "For L124, because initial dummy dir.(ZZPX0890)")
    public static class PrintOptions {
        /**
         * Defaults to the device data directory, or to the filesystem root when that is null.
         * setOutDir replaces it.
         */
        @Getter private File outDir = firstNonNull(Environment.getDataDirectory(), new File("/"));
        @Getter private CJT.CloudJobTicket cloudJobTicket = CJT.CloudJobTicket.newBuilder().build();
        /**
         * Format pattern that receives the zero-based page number in pageUri, so page 5 becomes
         * printable.005.jpg.cache.
         */
        @Getter private String outputFormat = "printable.%03d.jpg.cache";
        @Getter public String mimeType = "";
        @Getter private int convertMode = 1;
        /** 1枚の用紙に配置するページ数 */
        @Getter public int pagesPerSheet = 1;
        /**
         * Bitmap config, compression format and quality are read by render and writeBitmap.
         * Bitmap.compress accepts qualities from 0 to 100 and ignores the value for lossless
         * formats such as PNG.
         */
        public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        public int quality = 100;
        /** 余白の明示指定 */
        @Getter public boolean outputWithMargin = false;

        /**
         * The ticket-derived fields come from setTicket, so pagesPerSheet and convertMode follow
         * the ticket rather than the field defaults.
         */
        public PrintOptions(CJT.CloudJobTicket cjt) {
            this.setTicket(cjt);
        }

        /**
         * Copies field by field. The CloudJobTicket reference is shared with the other instance,
         * not rebuilt.
         */
        public PrintOptions(PrintOptions other) {
            this.pagesPerSheet = other.pagesPerSheet;
            this.bitmapConfig = other.bitmapConfig;
            this.format = other.format;
            this.quality = other.quality;
            this.outDir = other.outDir;
            this.outputFormat = other.outputFormat;
            this.cloudJobTicket = other.cloudJobTicket;
            this.outputWithMargin = other.outputWithMargin;
        }

        /**
         * Compares the scalar rendering settings, then uses TicketHelper to compare media size,
         * margins and dpi of both print sections. copySection turns a null section into an empty
         * one first, so both sides always have something to compare.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (object == null || !(object instanceof PrintOptions)) return false;
            PrintOptions opt = (PrintOptions) object;
            final CJT.PrintTicketSection pt1 = copySection(opt.cloudJobTicket.getPrint());
            final CJT.PrintTicketSection pt2 = copySection(this.cloudJobTicket.getPrint());

            return opt.pagesPerSheet == this.pagesPerSheet
                    && opt.bitmapConfig.equals(this.bitmapConfig)
                    && opt.format.equals(this.format)
                    && opt.quality == this.quality
                    && opt.outDir.equals(this.outDir)
                    && opt.outputFormat.equals(this.outputFormat)
                    && TicketHelper.equals(pt1.getMediaSize(), pt2.getMediaSize())
                    && TicketHelper.equals(pt1.getMargins(), pt2.getMargins())
                    && TicketHelper.equals(pt1.getDpi(), pt2.getDpi())
                    && TicketHelper.equals(pt1.getMediaSize(), pt2.getMediaSize());
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /** 余白を付ける/付けないの調整 */
        public PrintOptions applyTextMargins() {
            // Only text/plain and text/html change the flag. For those types it becomes true
            // exactly when the ticket's paper is Letter and two pages share a sheet, and false
            // otherwise. Other MIME types keep whatever setOutputWithMargin set. The method
            // returns this, so the constructor keeps working on the caller's object.
            final String mime = this.getMimeType();
            if (mime.equals("text/plain") || mime.equals("text/html")) {
                this.outputWithMargin =
                        MediaSize.Letter.equals(GcpDescHelper.getPaperSize(this.cloudJobTicket))
                                && this.pagesPerSheet == 2;
            }
            return this;
        }

        public PrintOptions setMimeType(String mimeType) {
            if (mimeType == null) {
                throw new NullPointerException("argumentsMime is marked non-null but is null");
            }
            this.mimeType = mimeType;
            return this;
        }

        /**
         * The new ticket keeps only the fields that copySection carries. The pages-per-sheet count
         * and convert mode are read from the caller's original print section.
         */
        public PrintOptions setTicket(CJT.CloudJobTicket cjt) {
            CJT.PrintTicketSection pts = copySection(cjt.getPrint());
            this.pagesPerSheet = GcpDescHelper.getNin1(cjt.getPrint(), 1);
            this.cloudJobTicket =
                    CJT.CloudJobTicket.newBuilder().setPrint(pts).build();
            this.convertMode = GcpDescHelper.getPdfConvertModeItemFromTicket(cjt.getPrint());
            return this;
        }

        public PrintOptions setPagesPerSheet(int pagesPerSheet) {
            this.pagesPerSheet = pagesPerSheet;
            return this;
        }

        public PrintOptions setOutDir(File outDir) {
            if (outDir == null) {
                throw new NullPointerException("outDir is marked non-null but is null");
            }
            this.outDir = outDir;
            return this;
        }

        public PrintOptions setOutputFormat(String outputFormat) {
            if (outputFormat == null) {
                throw new NullPointerException("outputFormat is marked non-null but is null");
            }
            this.outputFormat = outputFormat;
            return this;
        }

        public PrintOptions setOutputWithMargin(boolean outputWithMargin) {
            this.outputWithMargin = outputWithMargin;
            return this;
        }

        @Override
        public String toString() {
            return "VirtualPrinter.VpOption(nin1=" + this.pagesPerSheet + ", bitmapConfig=" + this.bitmapConfig
                    + ", format=" + this.format + ", quality=" + this.quality
                    + ", outputWithMargin=" + this.outputWithMargin + ", argumentsMime=" + this.mimeType
                    + ", outDir=" + this.outDir + ", outputFormat=" + this.outputFormat
                    + ", cloudJobTicket=" + this.cloudJobTicket + ", convertMode=" + this.convertMode + ")";
        }

        /**
         * Builds a fresh print section holding media size, margins, dpi, fit-to-page, orientation
         * and color, copying each only when it is set. A null section yields an empty one.
         */
        private static CJT.PrintTicketSection copySection(CJT.PrintTicketSection section) {
            CJT.PrintTicketSection.Builder builder = CJT.PrintTicketSection.newBuilder();
            if (section != null) {
                if (section.hasMediaSize()) {
                    builder.setMediaSize(section.getMediaSize());
                }
                if (section.hasMargins()) {
                    builder.setMargins(section.getMargins());
                }
                if (section.hasDpi()) {
                    builder.setDpi(section.getDpi());
                }
                if (section.hasFitToPage()) {
                    builder.setFitToPage(section.getFitToPage());
                }
                if (section.hasPageOrientation()) {
                    builder.setPageOrientation(section.getPageOrientation());
                }
                if (section.hasColor()) {
                    builder.setColor(section.getColor());
                }
            }
            return Checks.requireNonNull(builder.build());
        }
    }

    /**
     * ページ描画rendering.<br/>
     * このクラスは、各向きでViewを描画している.<br/>
     */
    protected abstract class PageLayout extends FrameLayout {

        /**
         * The layout is never attached to a window. Its own LayoutParams carry the sheet size that
         * render later feeds to measure. The white background fills any cell whose page is absent
         * or drawn smaller than its cell.
         */
        public PageLayout(Context context, Rect paperRect, Rect marginRect, int basePageno0) {
            super(context);

            AppLog.d(this.getClass().getSimpleName(),
                    "c'tor paperRectPx=" + paperRect + " marginRectPx=" + marginRect + " basePageno0=" + basePageno0);
            this.applyLayout(paperRect, marginRect);
            this.setBackgroundColor(Color.WHITE);
            this.setDrawingCacheEnabled(true);
        }

        /**
         * ページレイアウトの指定* 左, 上, 右, 下 の margin をつける.<br/>
         * @param paperRect 実際の面積 x は画像の横幅, y は画像の縦幅(PrintTicketから算出)
         * @param marginRect 余白(描画に使う面積を特定する)
         */
        private void applyLayout(Rect paperRect, Rect marginRect) {
            // The FrameLayout has no parent, so these params are read back only in render. There
            // their width and height become the bitmap size, while the margins stored here do not
            // enter that size.
            final LayoutParams lp = new LayoutParams(paperRect.width(), paperRect.height());
            /* 上下左右の margin を与える */
            lp.setMargins(marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);
            this.setLayoutParams(lp);
        }

        /**
         * ページ描画を行う
         * @param config Bitmap.Config Bitmapのフォーマット(Config.RGB_565, Config.ARGB_8888)
         * @return レンダリングされたBitmap
         * @throws VirtualPrinterException
         */
        public Bitmap render(Bitmap.Config config) throws VirtualPrinterException {
            // Measure with EXACTLY specs and layout at the origin must both come before draw.
            // PageImageView.drawPage sizes its page from getWidth and getHeight, which stay zero
            // until layout has run.
            final ViewGroup.LayoutParams lp = this.getLayoutParams();
            /* ImageView, TextView などと同等となるよう, onMeasureを呼び出す */
            this.measure(
                    View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
            /* ImageView, TextView などと同等となるよう, onLayoutを呼び出す */
            this.layout(0, 0, lp.width, lp.height);

            this.invalidate();

            // ARGB_8888 costs four bytes per pixel, so a 2550 x 3300 sheet needs about 33.7 MB. A
            // null result is turned into VirtualPrinterException.
            final Bitmap bm = Bitmap.createBitmap(lp.width, lp.height, config);
            if (bm == null) {
                throw new VirtualPrinterException("can't create base bm");
            }

            try {
                /* bm に描画内容を含める(Drawされたことになる?) */
                this.draw(new Canvas(bm));
            } catch (RuntimeException e) {
                // PageImageView.onDraw wraps VirtualPrinterException in a RuntimeException because
                // onDraw cannot throw checked exceptions. Here the cause is unwrapped and
                // rethrown, so print sees the original exception.
                Throwable childCause = e.getCause();
                if (childCause != null && childCause instanceof VirtualPrinterException) {
                    throw (VirtualPrinterException) childCause;
                }
            } catch (OutOfMemoryError e3) {
                e3.getCause();
                throw e3;
            }
            return bm;
        }
    }

    /**
     * 画像1枚ページ用 rendering.<br/>
     * この描画では、左上の位置に描画が行われる.<br/>
     */
    protected class SinglePageLayout extends PageLayout {

        private PrintableSource src;

        public SinglePageLayout(Context context, Rect paperRect, Rect marginRect, int basePageno0, PrintableSource src) {
            super(context, paperRect, marginRect, basePageno0);
            // src must be stored before layoutSingle runs, because the child view is built from
            // this.src. The superclass constructor has already run by then.
            this.src = src;
            this.layoutSingle(context, paperRect, marginRect, basePageno0);
        }

        @SuppressLint("RtlHardcoded")
        protected void layoutSingle(Context context, Rect paperRect, Rect marginRect, int basePageno0) {
            // The content area is the paper minus the margins. Example: a 2550 x 3300 paperRect
            // with 75 px margins gives 2400 x 3150, placed 75 px in from the left and top.
            final Rect contentRectPx = new Rect(paperRect.left + marginRect.left,
                            paperRect.top + marginRect.top,
                            paperRect.right - marginRect.right,
                            paperRect.bottom - marginRect.bottom);

            final PageImageView view = new PageImageView(context, basePageno0, this.src);
            /* こちらは、contentRectPx が最大の大きさとなるようなレイアウトになっている */
            final LayoutParams lp = new LayoutParams(contentRectPx.width(), contentRectPx.height());
            lp.setMargins(marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            view.setLayoutParams(lp);
            this.addView(view);
        }
    }

    /**
     * 画像2枚ページ用 rendering.<br/>
     * 上下に2ページを並べて描画する.<br/>
     */
    protected class DualPageLayout extends PageLayout {

        /**
         * Holds the job once per slot. print passes a list of pagesPerSheet copies of the same
         * job, so the slots differ only by page index.
         */
        private List<? extends PrintableSource> sources;

        public DualPageLayout(Context context, Rect paperRect, Rect marginRect, int basePageno0,
                              List<? extends PrintableSource> srcs) {
            super(context, paperRect, marginRect, basePageno0);
            this.sources = srcs;
            this.layoutDual(context, paperRect, marginRect, basePageno0);
        }

        /**
         * 配列を抜き出す
         * @param index 配列番号
         * @return src (範囲外の場合は null)
         */
        private PrintableSource pageSource(int index) {
            // Returns null past the end of the list. PageImageView treats a null source as an
            // empty cell.
            if (index < sources.size()) {
                return sources.get(index);
            }
            return null;
        }

        @SuppressLint("RtlHardcoded")
        protected void layoutDual(Context context, Rect paperRect, Rect marginRect, int basePageno0) {
            final Rect contentRectPx = new Rect(paperRect.left + marginRect.left,
                            paperRect.top + marginRect.top,
                            paperRect.right - marginRect.right,
                            paperRect.bottom - marginRect.bottom);

            // set up from top to bottom.
            {
                /* 1ページ目(上半分)の設定 */
                final PageImageView v = new PageImageView(context, basePageno0, this.pageSource(0));

                // Integer halving drops an odd pixel: a 3151 px content height gives two 1575 px
                // halves.
                final LayoutParams lp1 = new LayoutParams(contentRectPx.width(), contentRectPx.height() / 2); /* 用紙上半分の size */
                lp1.setMargins(marginRect.left, marginRect.top, 0, 0);
                lp1.gravity = Gravity.NO_GRAVITY;
                v.setLayoutParams(lp1);
                // Bottom padding on the upper half and top padding on the lower half leave a gap
                // of bottom margin plus top margin between the two pages. contentSize subtracts
                // this padding, so each page is sized to the smaller area.
                v.setPadding(0, 0, 0, marginRect.bottom);
                // fitted flips the orientation rule in drawPage. Under a PORTRAIT ticket these
                // wide half-sheet cells rotate their page by 90 degrees; under a LANDSCAPE ticket
                // they do not.
                v.setFitted(true);
                this.addView(v);
            }

            {
                /* 2ページ目(下半分)の設定 */
                final PageImageView v = new PageImageView(context, basePageno0 + 1, this.pageSource(1));

                final LayoutParams lp2 = new LayoutParams(contentRectPx.width(), contentRectPx.height() / 2);
                lp2.setMargins(marginRect.left, marginRect.top + contentRectPx.height() / 2, 0, 0);
                lp2.gravity = Gravity.NO_GRAVITY;
                v.setLayoutParams(lp2);
                v.setPadding(0, marginRect.top, 0, 0);
                v.setFitted(true);
                this.addView(v);
            }
        }
    }

    /**
     * 画像4枚ページ用 rendering.<br/>
     * 2x2 に4ページを並べて描画する.<br/>
     */
    protected class QuadPageLayout extends PageLayout {

        private List<? extends PrintableSource> sources;

        public QuadPageLayout(Context context, Rect paperRect, Rect marginRect, int basePageno0,
                              List<? extends PrintableSource> srcs) {
            super(context, paperRect, marginRect, basePageno0);
            this.sources = srcs;
            this.layoutQuad(context, paperRect, marginRect, basePageno0);
        }

        private PrintableSource pageSource(int index) {
            if (index < sources.size()) {
                return sources.get(index);
            }
            return null;
        }

        @SuppressLint("RtlHardcoded")
        protected void layoutQuad(Context context, Rect paperRect, Rect marginRect, int basePageno0) {
            final Rect contentRectPx = new Rect(paperRect.left + marginRect.left,
                            paperRect.top + marginRect.top,
                            paperRect.right - marginRect.right,
                            paperRect.bottom - marginRect.bottom);

            // The default order fills the grid row by row: top-left, top-right, bottom-left and
            // bottom-right show pages base+0, base+1, base+2 and base+3.
            int[] openedSourceIndices = new int[]{0, 1, 2, 3};

            // Orientation is only considered when the first slot has a source. AUTO decides from
            // the pixel size of the sheet's first page, using orientationOf.
            if (pageSource(0) != null) {
                CDD.PageOrientation.Type type = PageRenderer.this.options.getCloudJobTicket()
                        .getPrintOrBuilder().getPageOrientation().getType();
                /* プリントチケットの PageOrientation 部分を取得できている */
                if (CDD.PageOrientation.Type.AUTO.equals(type)) {

                    Point size = pageSource(0).getPrintableSourceBitmapSize(PageRenderer.this, basePageno0);

                    if (CDD.PageOrientation.Type.LANDSCAPE.equals(orientationOf(size))) {
                        // The landscape order puts pages base+2 and base+3 down the left column
                        // and pages base+0 and base+1 down the right column.
                        openedSourceIndices = new int[]{2, 0, 3, 1};
                    }
                } else if (CDD.PageOrientation.Type.LANDSCAPE.equals(type)) {
                    openedSourceIndices = new int[]{2, 0, 3, 1};
                }
            }

            // Each cell is half the content width and half the content height, offset from the
            // margins. A page index past the end of the job leaves its cell white, because
            // drawPage returns early.
            View view0 = new PageImageView(context, basePageno0 + openedSourceIndices[0], pageSource(openedSourceIndices[0]));
            final LayoutParams lp1 = new LayoutParams(contentRectPx.width() / 2, contentRectPx.height() / 2);
            lp1.setMargins(marginRect.left, marginRect.top, 0, 0);
            lp1.gravity = Gravity.NO_GRAVITY;
            view0.setLayoutParams(lp1);
            this.addView(view0);
            View v1 = new PageImageView(context, basePageno0 + openedSourceIndices[1], pageSource(openedSourceIndices[1]));
            final LayoutParams lp2 = new LayoutParams(contentRectPx.width() / 2, contentRectPx.height() / 2);
            lp2.setMargins(marginRect.left + contentRectPx.width() / 2, marginRect.top, 0, 0);
            lp2.gravity = Gravity.NO_GRAVITY;
            v1.setLayoutParams(lp2);
            this.addView(v1);
            View v2 = new PageImageView(context, basePageno0 + openedSourceIndices[2], pageSource(openedSourceIndices[2]));
            final LayoutParams lp3 = new LayoutParams(contentRectPx.width() / 2, contentRectPx.height() / 2);
            lp3.setMargins(marginRect.left, marginRect.top + contentRectPx.height() / 2, 0, 0);
            lp3.gravity = Gravity.NO_GRAVITY;
            v2.setLayoutParams(lp3);
            this.addView(v2);
            View v3 = new PageImageView(context, basePageno0 + openedSourceIndices[3], pageSource(openedSourceIndices[3]));
            final LayoutParams lp4 = new LayoutParams(contentRectPx.width() / 2, contentRectPx.height() / 2);
            lp4.setMargins(marginRect.left + contentRectPx.width() / 2, marginRect.top + contentRectPx.height() / 2, 0, 0);
            lp4.gravity = Gravity.NO_GRAVITY;
            v3.setLayoutParams(lp4);
            this.addView(v3);
        }
    }

    /**
     * 印刷ページを構成するViewクラス.<br/>
     * このクラスでは、{@link #printTicket}の設定に沿って{@link ImageView.ScaleType}を設定する	 */
    private class PageImageView extends ImageView {
        /** ページ番号 */
        private final int pageIndex;
        /** 描画する向きを入れ替えるか否か */
        @Getter(AccessLevel.PROTECTED) @Setter(AccessLevel.PROTECTED) @Accessors(chain = true)
        private boolean fitted = false;
        /**
         * May be null, in which case drawPage draws nothing.
         */
        private final PrintableSource source;

        public PageImageView(Context context, int pageIndex, PrintableSource source) {
            super(context);
            this.pageIndex = pageIndex;
            this.source = source;
            this.setDrawingCacheEnabled(true);

            // A ticket without fit-to-page behaves as NO_FITTING. CENTER_INSIDE shrinks the
            // drawable to fit the view, CENTER_CROP fills the view and crops the excess, and
            // MATRIX with its default identity matrix draws the drawable at its own size from the
            // top-left corner.
            CDD.FitToPage.Type type = PageRenderer.this.printTicket.hasFitToPage() ?
                    PageRenderer.this.printTicket.getFitToPage().getType() : CDD.FitToPage.Type.NO_FITTING;
            /* ここで、ImageViewに ScaleType を設定する
            *  NO_FITTING, GROW_TO_PAGE => MATRIX */
            switch (type) {
            case FIT_TO_PAGE:
                this.setScaleType(ScaleType.CENTER_INSIDE); // for fit
                break;
            case FILL_PAGE:
                this.setScaleType(ScaleType.CENTER_CROP);// for fill
                break;
            case NO_FITTING:
            case GROW_TO_PAGE: // NO_FITTING == GROW_TO_PAGE
            default:
                this.setScaleType(ScaleType.MATRIX);
                break;
            }
        }

        /**
         * ImageViewの向きと、あるべき向きから 画像の向きを設定する.<br/>
         * @param currentSize 描画することでの ImageViewの向き
         * @param bm view上で表示するbitmap
         * @return 画像の向き
         */
        private CDD.PageOrientation.Type orientationFor(Point currentSize, Point bm) {
            // PORTRAIT here means no rotation and is returned when the view and the bitmap share a
            // shape; a square on either side matches both. Example: a 2400 x 1575 view and a 1000
            // x 1400 bitmap do not match, so the result is LANDSCAPE.
            return (currentSize.x >= currentSize.y && bm.x >= bm.y) ||
                    (currentSize.x <= currentSize.y && bm.x <= bm.y) ?
                    CDD.PageOrientation.Type.PORTRAIT : CDD.PageOrientation.Type.LANDSCAPE;
        }

        /**
         * 引数の向きで、このViewのサイズを返す.ただし、この実装では、contentSize() と同じ.<br/>
         * @param t 向き
         * @return このViewが実際に表示されるサイズ
         */
        private Point viewSize(CDD.PageOrientation.Type t) {
            // The orientation argument does not change the result.
            return contentSize();
        }

        /**
         * @return 中身のある大きさ
         */
        private Point contentSize() {
            // Both values are zero before layout, which is why render lays out before drawing.
            int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            int height = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
            return new Point(width, height);
        }

        /**
         * bitmap のログ出力用(この実装では何もしない)
         * @param context
         * @param tag log tag
         * @param bm bitmap
         */
        private void logBitmap(Context context, String tag, Bitmap bm) {

        }

        /**
         * imageview(の現在のサイズ) に適したbitmapをsetし、描画を行う.<br/>
         * @param canvas
         */
        @SuppressLint("WrongCall")
        private void drawPage(final Canvas canvas) throws VirtualPrinterException {
            // A missing source or page index leaves the cell blank. This is how trailing cells on
            // the last sheet stay empty.
            if ((this.source == null) || !this.source.hasPrintableSource(PageRenderer.this, this.pageIndex)) {
                return;
            }

            // 画像の実際の大きさを取得.
            Point bitmapSize = this.source.getPrintableSourceBitmapSize(PageRenderer.this, this.pageIndex);
            // プリントチケットから "PageOrientation" 部分を取得
            CDD.PageOrientation.Type pageOrientationType = PageRenderer.this.printTicket.getPageOrientation().getType();
            // Orientation here decides whether to rotate. AUTO compares the page shape with the
            // view shape. An explicit LANDSCAPE rotates unless the view is fitted. PORTRAIT or any
            // other type rotates only in fitted views.
            CDD.PageOrientation.Type orientationType;

            // チケットを読み込み、ポートレイトか ランドスケープか確認する.
            if (CDD.PageOrientation.Type.AUTO.equals(pageOrientationType)) {
                orientationType = this.orientationFor(this.contentSize(), bitmapSize);
            } else if (CDD.PageOrientation.Type.LANDSCAPE.equals(pageOrientationType)) {
                orientationType = this.isFitted() ? CDD.PageOrientation.Type.PORTRAIT : CDD.PageOrientation.Type.LANDSCAPE;
            } else {
                orientationType = this.isFitted() ? CDD.PageOrientation.Type.LANDSCAPE : CDD.PageOrientation.Type.PORTRAIT;
            }

            // The angle is passed to getPrintableSourceBitmap as its orientation argument,
            // together with the view's content size.
            int rotationDegree = CDD.PageOrientation.Type.LANDSCAPE.equals(orientationType) ? 90 : 0;
            // 画像を、プリントチケットから読み込んだ入力指定に変換して取得
            CJT.FitToPageTicketItem fitToPage = Checks.checkNotNull(PageRenderer.this.printTicket.getFitToPage(),
                    "FitToPageTicketItem not have in CJT");
            CDD.FitToPage.Type type = fitToPage.getType();
            Point size = this.viewSize(orientationType);
            Bitmap sourceBitmap = this.source.getPrintableSourceBitmap(PageRenderer.this,
                    this.pageIndex, fitToPage, size, rotationDegree);

            this.logBitmap(PageRenderer.this.context, "tryOnDraw.getPrintableSourceBitmap", sourceBitmap);

            Bitmap scaledBitmap = null; // null or new
            // Only upscales, and only for FIT_TO_PAGE, FILL_PAGE or GROW_TO_PAGE when the bitmap
            // is narrower or shorter than the view. The smaller ratio keeps the aspect ratio and
            // the whole image inside the view. Example: a 2400 x 1575 view and a 1200 x 1000
            // bitmap give ratios 2.0 and 1.575, so both axes scale by 1.575.
            if ((CDD.FitToPage.Type.FIT_TO_PAGE.equals(type) || CDD.FitToPage.Type.FILL_PAGE.equals(type)
                    || CDD.FitToPage.Type.GROW_TO_PAGE.equals(type)) &&
                    (sourceBitmap.getWidth() < size.x || sourceBitmap.getHeight() < size.y)) {
                float scaleX = (float) size.x / sourceBitmap.getWidth();
                float scaleY = (float) size.y / sourceBitmap.getHeight();
                float scale = Math.min(scaleX, scaleY);
                scaledBitmap = BitmapUtils.scaleBitmap(sourceBitmap, new PointF(scale, scale));
                this.logBitmap(PageRenderer.this.context, "tryOnDraw.bm2", scaledBitmap);
                BitmapDrawable scaledDrawable = new BitmapDrawable(PageRenderer.this.context.getResources(), scaledBitmap);
                scaledDrawable.setAntiAlias(false);
                // Bitmap filtering smooths resampling when the ImageView scales the drawable
                // further.
                scaledDrawable.setFilterBitmap(true);
                super.setImageDrawable(scaledDrawable);
            } else {
                this.logBitmap(PageRenderer.this.context, "tryOnDraw.bm", sourceBitmap);
                BitmapDrawable drawable = new BitmapDrawable(PageRenderer.this.context.getResources(), sourceBitmap);
                drawable.setAntiAlias(false);
                drawable.setFilterBitmap(true);
                super.setImageDrawable(drawable);
            }

            // ImageView draws the drawable using the scale type set in the constructor. Both
            // bitmaps must stay alive until this call returns, which is why they are released only
            // afterwards.
            super.onDraw(canvas);

            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            // The source bitmap is handed back through recyclePrintableSource rather than recycled
            // here.
            this.source.recyclePrintableSource(PageRenderer.this, sourceBitmap);
        }

        /**
         * 描画時に呼ばれる
         * @param canvas
         */
        @Override
        @SuppressLint({"DrawAllocation"})
        protected void onDraw(Canvas canvas) {
            // Any VirtualPrinterException travels wrapped to PageLayout.render, which unwraps it.
            // OutOfMemoryError passes through unchanged.
            try {
                this.drawPage(canvas);
            } catch (VirtualPrinterException e) {
                throw new RuntimeException(e);
            } catch (OutOfMemoryError e2) {
                throw e2;
            }
        }
    }

    /**
     * ファイルへbmを書き込む note. FileNotFoundExceptionは、getContentResolverがContentProviderClient fileができなかったとき
     *
     * @param uri uri
     * @param bm bitmap
     * @throws FileNotFoundException 出力先を開けなかったとき
     */
    protected void writeBitmap(final Uri uri, final Bitmap bm) throws FileNotFoundException {
        // ContentResolver.openOutputStream handles both file and content URIs, so a URI supplied
        // by the job works as well as pageUri's file URI. The stream is closed even if compress
        // throws, and a failure while closing is ignored.
        OutputStream out = this.context.getContentResolver().openOutputStream(uri); // 送り先 OutputStream の openOutputStream
        try {
            bm.compress(this.options.format, this.options.quality, out);
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 一時出力ファイルのuriを取得
     * @param pageno0 ページ番号(0始まり)
     * @return Uri(outDir, index) 出力フォルダ, インデックスから出力ファイルを指定
     */
    protected Uri pageUri(int pageno0) {
        // Locale.ENGLISH keeps the page number in ASCII digits whatever the device locale. With
        // the default pattern, page 12 maps to printable.012.jpg.cache inside outDir.
        return Uri.fromFile(new File(this.options.getOutDir(),
                String.format(Locale.ENGLISH, this.options.getOutputFormat(), pageno0)));
    }

    private static <V> V firstNonNull(V v1, V v2) {
        return (v1 != null) ? v1 : v2;
    }

    /**
     * ページの向きを返す
     * @param size 画像のサイズ
     * @return 縦長, 横長
     */
    private static CDD.PageOrientation.Type orientationOf(Point size) {
        // Only strictly wider than tall counts as landscape, so a square size is portrait.
        return (size.x > size.y) ? CDD.PageOrientation.Type.LANDSCAPE : CDD.PageOrientation.Type.PORTRAIT;
    }

    /**
     * ページ描画<br/>
     * @param src ソース
     * @throws VirtualPrinterException 中断されたとき、描画に失敗したとき
     * @throws FileNotFoundException 出力先を開けなかったとき
     */
    public void print(PrintableJob src) throws VirtualPrinterException, FileNotFoundException {
        // A value of 2 or 4 picks a multi-page layout; any other value, including 1, draws one
        // page per sheet.
        int pagesPerSheet = options.pagesPerSheet; /* 1枚の用紙に何ページ配置するか */
        final List<PrintableSource> sources = new ArrayList<>();

        // The same job fills every slot. Slots are told apart by page index, not by source.
        for (int i = 0; i < pagesPerSheet; i++) {
            sources.add(src);
        }
        // 用紙単位のループ
        for (int pos = 0; src.hasPrintableSource(this, pos); pos += pagesPerSheet) {
            // already interrupted, throw exception
            if (Thread.currentThread().isInterrupted()) {
                // Interruption is checked once per sheet, before that sheet is drawn, so a
                // cancelled thread stops between sheets.
                throw new VirtualPrinterException("isInterrupted=true break.");
            }
            // pos advances one sheet at a time. With four pages per sheet and a ten-page job, pos
            // is 0, 4 and 8. The third sheet then shows pages 8 and 9 beside two blank cells, and
            // the loop ends when the job reports page 12 absent.
            PageLayout layout;
            switch (pagesPerSheet) {
            case 2: // 2ページを1枚に...
                layout = new DualPageLayout(this.context, this.paperRect, this.marginRect, pos, Checks.requireNonNull(sources));
                break;
            case 4: // 4ページを1枚に...
                layout = new QuadPageLayout(this.context, this.paperRect, this.marginRect, pos, Checks.requireNonNull(sources));
                break;
            default: // 1ページを1枚に...
                layout = new SinglePageLayout(this.context, this.paperRect, this.marginRect, pos, src);
                break;
            }
            /* ↑で一時的なレイアウトを設定し、↓でそれを使って bm に描画 */
            final Bitmap bm = layout.render(options.bitmapConfig);
            /* 出力するuriを取得 */
            final Uri uri = ObjectUtils.firstNonNull(src.getPrintableBitmapUri(this, pos, pagesPerSheet), this.pageUri(pos));
            this.writeBitmap(uri, bm);
            // The job is told about the written file before observers are. setChanged is required
            // because Observable skips notifyObservers unless the changed flag is set.
            src.onPrintableBitmapCreated(this, uri, pos, pagesPerSheet);
            this.setChanged();
            this.notifyObservers(uri);
        }

    }

    /**
     * 紙の(ピクセル単位の)大きさを算出
     * @param ticket プリントチケット
     * @param options レンダラーに渡されるオプション 
     * @return 紙の(ピクセル単位の)大きさ
     */
    private Rect computePaperRect(final CJT.PrintTicketSection ticket, final PrintOptions options) {
        // With outputWithMargin, the bitmap covers the whole sheet and the margins become white
        // space inside it. Otherwise it covers only the printable area and marginRect is all zero.
        // Microns convert to pixels as microns / 25400 × dpi, truncated to an int. Both branches
        // require media size and dpi.
        if (options.isOutputWithMargin()) {
            Checks.checkState(ticket.hasMediaSize(), "not found media size in CJT");
            Checks.checkState(ticket.hasDpi(), "not found dpi in CJT");
            final CJT.MediaSizeTicketItem mediaSize = ticket.getMediaSize();
            final CJT.DpiTicketItem dpi = ticket.getDpi();
            int cw = (int) (mediaSize.getWidthMicrons() * MICRONS_TO_INCHES * dpi.getHorizontalDpi());
            int ch = (int) (mediaSize.getHeightMicrons() * MICRONS_TO_INCHES * dpi.getVerticalDpi());
            return new Rect(0, 0, cw, ch);
        } else {
            Checks.checkState(ticket.hasMediaSize(), "not found media size in CJT");
            Checks.checkState(ticket.hasDpi(), "not found dpi in CJT");
            final CJT.MediaSizeTicketItem mediaSize = ticket.getMediaSize(); // 用紙サイズ
            // A ticket without margins counts as zero margins on every side.
            final CJT.MarginsTicketItem margins = ticket.hasMargins()
                    ? ticket.getMargins() : CJT.MarginsTicketItem.newBuilder().build(); // 余白に関する部分
            final CJT.DpiTicketItem dpi = ticket.getDpi(); // 解像度
            int cw = mediaSize.getWidthMicrons() - margins.getLeftMicrons() - margins.getRightMicrons(); // 用紙 - 余白
            int ch = mediaSize.getHeightMicrons() - margins.getTopMicrons() - margins.getBottomMicrons();
            cw = (int) (cw * MICRONS_TO_INCHES * dpi.getHorizontalDpi()); // 示したい画像のサイズへ変換
            ch = (int) (ch * MICRONS_TO_INCHES * dpi.getVerticalDpi());
            return new Rect(0, 0, cw, ch);
        }
    }

    /**
     * 余白の大きさを計算
     * @param ticket プリントチケット 
     * @param options レンダラーに渡されるオプション
     * @return 余白の大きさ
     */
    private Rect computeMarginRect(CJT.PrintTicketSection ticket, PrintOptions options) {
        // Returns zero margins whenever the paper rectangle already excludes them, so the content
        // is never inset twice. Math.ceil rounds each side up to a whole pixel.
        if (!options.isOutputWithMargin() || !ticket.hasMediaSize()) {
            return new Rect(0, 0, 0, 0);
        }
        Checks.checkState(ticket.hasDpi(), "not found dpi in CJT");
        final CJT.MarginsTicketItem margins = ticket.getMargins(); // ticketから余白だけ取得する
        final CJT.DpiTicketItem dpi = ticket.getDpi(); // ticketから解像度を取得する
        return new Rect(
                (int) Math.ceil(margins.getLeftMicrons() * MICRONS_TO_INCHES * dpi.getHorizontalDpi()),
                (int) Math.ceil(margins.getTopMicrons() * MICRONS_TO_INCHES * dpi.getVerticalDpi()),
                (int) Math.ceil(margins.getRightMicrons() * MICRONS_TO_INCHES * dpi.getHorizontalDpi()),
                (int) Math.ceil(margins.getBottomMicrons() * MICRONS_TO_INCHES * dpi.getVerticalDpi()));
    }
}
