package com.obvovan.sdk.esprint;

import com.obvovan.sdk.common.ContentType;
import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrintOrientation;
import com.obvovan.sdk.common.device.printer.PrintQuality;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterCase;

import com.obvovan.sdk.print.PrintParameters;

import lombok.Generated;

public class PJPrintParameters extends PrintParameters {
    public PrintFeedMode feedMode;
    
    public PrintHalftone halftone;

    public HorizontalAlignment hAlignment;

    public VerticalAlignment vAlignment;

    public int density;

    public PrinterCase printerCase;

    public PJPrintParameters(){
        paperSize = MediaSize.A4;
        mediaType = PrintMediaType.Plain;
        duplex = Duplex.Simplex;
        colorProcessing = ColorProcessing.BlackAndWhite;
        orientation = PrintOrientation.AutoRotation;
        scale = PrintScale.FitToPrintableArea;
        quality = PrintQuality.Document;
        resolution = new Resolution(300,300);
        margin = PrintMargin.Normal;
        contentType = ContentType.IMAGE_JPEG;
        copies = 1;
        collate = PrintCollate.OFF;

        feedMode = PrintFeedMode.Free;
        halftone = PrintHalftone.ErrorDiffusion;
        hAlignment = HorizontalAlignment.CENTER;
        vAlignment = VerticalAlignment.CENTER;
        density = 5;
        printerCase = PrinterCase.RollCaseOff;
    }

    @Override
    @Generated
    public String toString() {
        return "PJPrintParameters(feedMode=" + feedMode + ", halftone=" + halftone + ", hAlignment=" + hAlignment
                + ", vAlignment=" + vAlignment + ", density=" + density + ", printerCase=" + printerCase + ")";
    }

}
