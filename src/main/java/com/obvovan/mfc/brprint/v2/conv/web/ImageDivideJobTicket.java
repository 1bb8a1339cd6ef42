/*
 * Job ticket for dividing an image into printed pages. It mirrors paper size, margins and dpi from
 * a cloud job ticket into an ImageDividePrinter.Params object. The constructor and every dpi
 * setter push the base class's x and y dpi into those params as a new Dpi. outputWithMargin must
 * be set before setCloudJobTicket, since it decides whether margins are kept or subtracted from
 * the paper size.
 */
package com.obvovan.mfc.brprint.v2.conv.web;

import android.graphics.Bitmap;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.mfc.brprint.v2.conv.CloudConvertJobTicket;
import com.obvovan.mfc.brprint.v2.conv.text.Dpi;
import com.obvovan.mfc.brprint.v2.conv.text.RectMicrons;
import com.obvovan.mfc.brprint.v2.conv.text.SizeMicrons;
import com.obvovan.mfc.brprint.v2.conv.text.TextPrinterBase;
import com.obvovan.mfc.gcp.descriptor.CJT;
import com.obvovan.mfc.gcp.descriptor.GcpDescHelper;

import validation.Checks;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Setter;

@Data
@EqualsAndHashCode(callSuper = true)
public class ImageDivideJobTicket extends CloudConvertJobTicket {
    private static final String TAG = ImageDivideJobTicket.class.getSimpleName();
    private String subject = null;
    private TextPrinterBase.EmailHeaderParams emailHeader = null;
    /**
     * Lombok rejects null for this field in the generated setter; PNG at quality 100 is the
     * default output.
     */
    @NonNull
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int compressQuality = 100;
    public boolean outputWithMargin = false;
    /**
     * No setter is generated, so only the copy constructor replaces the params object; other
     * changes go through the setters below.
     */
    @Setter(AccessLevel.NONE)
    private ImageDividePrinter.Params imageDividePrinterParams = new ImageDividePrinter.Params();

    public ImageDivideJobTicket() {
        setToParams();
    }

    /**
     * Only this class's fields are assigned, and by reference, so both tickets share one params
     * object.
     */
    public ImageDivideJobTicket(ImageDivideJobTicket ticket) {
        subject = ticket.subject;
        emailHeader = ticket.emailHeader;
        compressFormat = ticket.compressFormat;
        compressQuality = ticket.compressQuality;
        outputWithMargin = ticket.outputWithMargin;
        imageDividePrinterParams = ticket.imageDividePrinterParams;
    }

    /**
     * Rebuilds the params Dpi from the base class's current x and y dpi.
     */
    private void setToParams() {
        imageDividePrinterParams.setDpi(new Dpi().setWidthDpi(super.getXdpi()).setHeightDpi(super.getYdpi()));
    }


    @Override
    public ImageDivideJobTicket setCloudJobTicket(CJT.CloudJobTicket cj) {
        // The base ticket is applied first, then paper geometry and dpi are derived from the print
        // section.
        super.setCloudJobTicket(cj);
        if (cj.hasPrint()) {
            final CJT.PrintTicketSection print = Checks.requireNonNull(cj.getPrint());
            final CJT.MediaSizeTicketItem mediaSize = print.hasMediaSize() ? print.getMediaSize() : null;
            final CJT.MarginsTicketItem margins = print.hasMargins() ? print.getMargins() : null;
            final CJT.DpiTicketItem dpi = print.hasDpi() ? print.getDpi() : null;
                // With margins kept, the paper is the full media size, and margins come from the
                // ticket or default to zero.
                if (outputWithMargin) {
                    // margin have
                    if (null != mediaSize) {
                        if (null == margins) {
                            setPaperSize(new SizeMicrons(mediaSize.getWidthMicrons(), mediaSize.getHeightMicrons()));
                            setMargins(new RectMicrons(0, 0, 0, 0));
                        } else {
                            setPaperSize(new SizeMicrons(mediaSize.getWidthMicrons(), mediaSize.getHeightMicrons()));
                            setMargins(new RectMicrons(margins.getLeftMicrons(), margins.getTopMicrons(),
                                    margins.getRightMicrons(), margins.getBottomMicrons()));
                        }
                    }
                } else {
                    // margin nothing
                    if (null != mediaSize) {
                        if (null == margins) {
                            setPaperSize(new SizeMicrons(mediaSize.getWidthMicrons(), mediaSize.getHeightMicrons()));
                            setMargins(new RectMicrons(0, 0, 0, 0));
                        } else {
                            // Without margins, the printable area becomes the paper: a 210000 x
                            // 297000 micron sheet with 5000 micron margins on every side gives
                            // 200000 x 287000 with zero margins.
                            int paperW = mediaSize.getWidthMicrons() - margins.getLeftMicrons() - margins.getRightMicrons();
                            int paperH = mediaSize.getHeightMicrons() - margins.getTopMicrons() - margins.getBottomMicrons();

                            setPaperSize(new SizeMicrons(paperW, paperH));
                            setMargins(new RectMicrons(0, 0, 0, 0));
                        }
                    }
                }

            if (null != dpi) {
                // When more than one page goes on a sheet (getNin1, default 1), dpi is forced to
                // 300 x 300 and the ticket's dpi is ignored.
                if (1 != GcpDescHelper.getNin1(cj.getPrint(), 1)) {
                    AppLog.warn(TAG, "#setCloudJobTicket() force dpi(300");
                    setXdpi(300);
                    setYdpi(300);
                    return this;
                }
                setXdpi(dpi.getHorizontalDpi());
                setYdpi(dpi.getVerticalDpi());
            }
        }
        return this;
    }

    @Override
    public ImageDivideJobTicket setXdpi(int dpi) {
        // Each dpi setter resyncs the params so the printer sees the new value.
        super.setXdpi(dpi);
        setToParams();
        return this;
    }

    @Override
    public ImageDivideJobTicket setYdpi(int dpi) {
        super.setYdpi(dpi);
        setToParams();
        return this;
    }

    public ImageDivideJobTicket setPaperSize(SizeMicrons v) {
        imageDividePrinterParams.setPaperSize(v);
        return this;
    }

    public ImageDivideJobTicket setMargins(RectMicrons v) {
        imageDividePrinterParams.setMargins(v);
        return this;
    }

    public ImageDivideJobTicket setCreateBitmapConfig(Bitmap.Config v) {
        imageDividePrinterParams.setCreateBitmapConfig(v);
        return this;
    }
}
