package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

/**
 * The RJPrintSettings class is a collection of properties used to change the default print setting.
 */
public class RJPrintSettings implements Serializable {

    public enum Density { WeakLevel5, WeakLevel4, WeakLevel3, WeakLevel2, WeakLevel1, Neutral, StrongLevel1, StrongLevel2, StrongLevel3, StrongLevel4, StrongLevel5, UsePrinterSetting }

    /**
     * The printer model these settings are made for
     */
    private PrinterModel printerModel;

    /**
     * This property controls scaling of the printing image to match the paper size configured.
     */
    private PrintImageSettings$ScaleMode scaleMode;

    /**
     * This property controls the scaling factor of the printed image.
     */
    private float scaleValue;

    /**
     * This property positions the image within the margins during rotation.
     */
    private PrintImageSettings$Orientation printOrientation;

    /**
     * The logical image orientation within the page. The rotation control the printing orientation.
     */
    private PrintImageSettings$Rotation imageRotation;

    /**
     * The algorithm used to convert grayscale to the binary representation
     */
    private PrintImageSettings$Halftone halftone;

    /**
     * The horizontal alignment of the image
     */
    private PrintImageSettings$HorizontalAlignment hAlignment;

    /**
     * The vertical alignment of the image
     */
    private PrintImageSettings$VerticalAlignment vAlignment;

    /**
     * The software based compression scheme used for sending images to printers.
     */
    private PrintImageSettings$CompressMode compress;

    /**
     * This value is valid in Grayscale mode to threshold the values of pixel into black or white values.
     * The value range is 0 to 255 level with colors represent:
     * 0 black - 255 white
     */
    private int halftoneThreshold;

    /**
     * The number of labels to print
     */
    private int numCopies;

    /**
     * Allows to skip status checking by library, in order to increase the performance speed
     */
    private boolean skipStatusCheck;

    /**
     * This property controls the printing quality.
     */
    private PrintImageSettings$PrintQuality printQuality;

    /**
     * Removes the trailing blank data of an image before printing.
     */
    private boolean trimTrailingBlankData;

    /**
     * Custom paper definition for non-standard paper sizes, for printing images without scaling.
     */
    private CustomPaperSize customPaperSize;

    /**
     * The density classification used during printing.
     * Some P-touch printers do not support all the values.
     */
    private Density density;

    /**
     * Kept so it is still copied and serialized.
     */
    @Deprecated
    private boolean rotate180degrees;

    /**
     * Whether labels are peeled.
     */
    private boolean peelLabel;

    /**
     * The value is used to increase or decrease a margin in the feed direction.
     */
    private int feedDirectionMargins;

    /**
     * Used for variable label support, this specifies a directory path to a filter or truelite file(s) for use on the printer.
     */
    private String workPath;

    /**
     * Create a new print job settings instance.
     */
    public RJPrintSettings(PrinterModel printerModel) {
        // The defaults set printQuality to Best, and the next line overrides it with Fast, so a
        // new instance starts at Fast.
        this.printerModel = printerModel;
        setDefaultPrintSettings();
        printQuality = PrintImageSettings$PrintQuality.Fast;
    }

    /**
     * Set the print job settings to default values
     */
    private void setDefaultPrintSettings() {
        scaleMode = PrintImageSettings$ScaleMode.FitPageAspect;
        scaleValue = 1.0f;
        printOrientation = PrintImageSettings$Orientation.Portrait;
        imageRotation = PrintImageSettings$Rotation.Rotate0;
        halftone = PrintImageSettings$Halftone.Threshold;
        hAlignment = PrintImageSettings$HorizontalAlignment.Left;
        vAlignment = PrintImageSettings$VerticalAlignment.Top;
        compress = PrintImageSettings$CompressMode.Mode9;
        // 128 sits in the middle of the 0 to 255 threshold range.
        halftoneThreshold = 128;
        numCopies = 1;
        skipStatusCheck = false;
        printQuality = PrintImageSettings$PrintQuality.Best;
        // The default paper is a 2 inch roll with zero margins.
        customPaperSize = CustomPaperSize.newRollPaperSize(2.0f, new CustomPaperSize.Margins(0.0f, 0.0f, 0.0f, 0.0f), CustomPaperSize.Unit.Inch);
        density = Density.UsePrinterSetting;
        rotate180degrees = false;
        peelLabel = false;
    }

    /**
     * Create a copy of these settings for use with another printer
     * @param newPrinterModel The printer model to copy to
     * @return A new settings instance copied from current settings
     */
    public RJPrintSettings copyPrintSettings( PrinterModel newPrinterModel )
    {
        // The constructor applies defaults first, and every field is then overwritten, including
        // printQuality, which would otherwise stay Fast.
        RJPrintSettings newSetting = new RJPrintSettings( newPrinterModel );
        newSetting.scaleMode = scaleMode;
        newSetting.scaleValue = scaleValue;
        newSetting.printOrientation = printOrientation;
        newSetting.imageRotation = imageRotation;
        newSetting.halftone = halftone;
        newSetting.hAlignment = hAlignment;
        newSetting.vAlignment = vAlignment;
        newSetting.compress = compress;
        newSetting.halftoneThreshold = halftoneThreshold;
        newSetting.numCopies = numCopies;
        newSetting.skipStatusCheck = skipStatusCheck;
        newSetting.printQuality = printQuality;
        newSetting.trimTrailingBlankData = trimTrailingBlankData;
        // The CustomPaperSize reference is shared with the copy, not cloned; it has no setters.
        newSetting.customPaperSize = customPaperSize;
        newSetting.density = density;
        newSetting.rotate180degrees = rotate180degrees;
        newSetting.peelLabel = peelLabel;
        newSetting.feedDirectionMargins = feedDirectionMargins;
        newSetting.workPath = workPath;
        return newSetting;
    }

    public PrintImageSettings$CompressMode getCompress() {
        // The setters accept null, so these getters fall back to the defaults set in
        // setDefaultPrintSettings.
        return compress == null ? PrintImageSettings$CompressMode.Mode9 : compress;
    }

    public CustomPaperSize getCustomPaperSize() {
        return customPaperSize;
    }

    public Density getDensity() {
        return density == null ? Density.UsePrinterSetting : density;
    }

    public int getFeedDirectionMargins() {
        return feedDirectionMargins;
    }

    public PrintImageSettings$HorizontalAlignment getHAlignment() {
        return hAlignment == null ? PrintImageSettings$HorizontalAlignment.Left : hAlignment;
    }

    public PrintImageSettings$Halftone getHalftone() {
        return halftone == null ? PrintImageSettings$Halftone.Threshold : halftone;
    }

    public int getHalftoneThreshold() {
        return halftoneThreshold;
    }

    public PrintImageSettings$Rotation getImageRotation() {
        return imageRotation == null ? PrintImageSettings$Rotation.Rotate0 : imageRotation;
    }

    public int getNumCopies() {
        return numCopies;
    }

    public PrintImageSettings$Orientation getPrintOrientation() {
        return printOrientation == null ? PrintImageSettings$Orientation.Portrait : printOrientation;
    }

    public PrintImageSettings$PrintQuality getPrintQuality() {
        // The null fallback is Best, but a new instance starts at Fast.
        return printQuality == null ? PrintImageSettings$PrintQuality.Best : printQuality;
    }

    public PrinterModel getPrinterModel() {
        return printerModel;
    }

    public PrintImageSettings$ScaleMode getScaleMode() {
        return scaleMode == null ? PrintImageSettings$ScaleMode.FitPageAspect : scaleMode;
    }

    public float getScaleValue() {
        return scaleValue;
    }

    public PrintImageSettings$VerticalAlignment getVAlignment() {
        return vAlignment == null ? PrintImageSettings$VerticalAlignment.Top : vAlignment;
    }

    public String getWorkPath() {
        return workPath;
    }

    public boolean isPeelLabel() {
        return peelLabel;
    }

    @Deprecated
    public boolean isRotate180degrees() {
        return rotate180degrees;
    }

    public boolean isSkipStatusCheck() {
        return skipStatusCheck;
    }

    public boolean isTrimTrailingBlankData() {
        return trimTrailingBlankData;
    }

    public void setCompress(PrintImageSettings$CompressMode compress) {
        this.compress = compress;
    }

    public void setCustomPaperSize(CustomPaperSize customPaperSize) {
        this.customPaperSize = customPaperSize;
    }

    public void setDensity(Density density) {
        this.density = density;
    }

    public void setFeedDirectionMargins(int feedDirectionMargins) {
        this.feedDirectionMargins = feedDirectionMargins;
    }

    public void setHAlignment(PrintImageSettings$HorizontalAlignment hAlignment) {
        this.hAlignment = hAlignment;
    }

    public void setHalftone(PrintImageSettings$Halftone halftone) {
        this.halftone = halftone;
    }

    public void setHalftoneThreshold(int halftoneThreshold) {
        this.halftoneThreshold = halftoneThreshold;
    }

    public void setImageRotation(PrintImageSettings$Rotation imageRotation) {
        this.imageRotation = imageRotation;
    }

    public void setNumCopies(int numCopies) {
        this.numCopies = numCopies;
    }

    public void setPeelLabel(boolean peelLabel) {
        this.peelLabel = peelLabel;
    }

    public void setPrintOrientation(PrintImageSettings$Orientation printOrientation) {
        this.printOrientation = printOrientation;
    }

    public void setPrintQuality(PrintImageSettings$PrintQuality printQuality) {
        this.printQuality = printQuality;
    }

    @Deprecated
    public void setRotate180degrees(boolean rotate180degrees) {
        this.rotate180degrees = rotate180degrees;
    }

    public void setScaleMode(PrintImageSettings$ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setSkipStatusCheck(boolean skipStatusCheck) {
        this.skipStatusCheck = skipStatusCheck;
    }

    public void setTrimTrailingBlankData(boolean trimTrailingBlankData) {
        this.trimTrailingBlankData = trimTrailingBlankData;
    }

    public void setVAlignment(PrintImageSettings$VerticalAlignment vAlignment) {
        this.vAlignment = vAlignment;
    }

    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }
}
