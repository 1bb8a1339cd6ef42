package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

/**
 * Contains print settings for QL printers.
 */
public class QLPrintSettings implements Serializable {
    /** The Printer Model */
    private PrinterModel printerModel;
    /** The Print Image Settings */
    private PrintImageSettings.ScaleMode scaleMode;
    private float scaleValue;
    private PrintImageSettings.Orientation printOrientation;
    private PrintImageSettings.Rotation imageRotation;
    private PrintImageSettings.Halftone halftone;
    private PrintImageSettings.HorizontalAlignment hAlignment;
    private PrintImageSettings.VerticalAlignment vAlignment;
    private PrintImageSettings.CompressMode compress;
    private int halftoneThreshold;
    private int numCopies;
    private boolean skipStatusCheck;
    private PrintImageSettings.PrintQuality printQuality;
    private boolean trimTrailingBlankData;
    private int feedDirectionMargins;
    private String workPath;
    private int biColorRedEnhancement;
    private int biColorGreenEnhancement;
    private int biColorBlueEnhancement;

    /**
     * Unlike the PT settings, the model does not alter any default, so every QL model starts with
     * the same values.
     */
    public QLPrintSettings(PrinterModel printerModel) {
        this.printerModel = printerModel;
        // Nothing but the model is set before this call, so the constructor leaves each field at a
        // default value or at the Java zero value.
        setDefaultPrintSettings();
    }

    /**
     * Override PrintSettings values with default values
     */
    private void setDefaultPrintSettings() {
        this.scaleMode = PrintImageSettings.ScaleMode.FitPageAspect;
        this.scaleValue = 1.0f;
        this.printOrientation = PrintImageSettings.Orientation.Portrait;
        this.imageRotation = PrintImageSettings.Rotation.Rotate0;

        this.halftone = PrintImageSettings.Halftone.Threshold;
        this.hAlignment = PrintImageSettings.HorizontalAlignment.Left;
        this.vAlignment = PrintImageSettings.VerticalAlignment.Top;
        this.compress = PrintImageSettings.CompressMode.Mode9;
        this.halftoneThreshold = 128;

        this.numCopies = 1;
        this.skipStatusCheck = false;
        this.printQuality = PrintImageSettings.PrintQuality.Best;

        // The label size field is declared further down; that is fine because this runs from the
        // constructor.
        this.labelSize = LabelSize.RollW62;
        this.autoCut = false;
        this.cutAtEnd = false;
        this.resolution = PrintImageSettings.Resolution.Normal;
        this.autoCutForEachPageCount = 1;
    }

    // Helper to copy this print setting into new settings for the given printer model.
    public QLPrintSettings copyPrintSettings(PrinterModel printerModel) {
        QLPrintSettings settings = new QLPrintSettings(printerModel);
        settings.scaleMode = this.scaleMode;
        settings.scaleValue = this.scaleValue;
        settings.printOrientation = this.printOrientation;
        settings.imageRotation = this.imageRotation;

        settings.halftone = this.halftone;
        settings.hAlignment = this.hAlignment;
        settings.vAlignment = this.vAlignment;
        settings.compress = this.compress;
        settings.halftoneThreshold = this.halftoneThreshold;

        settings.numCopies = this.numCopies;
        settings.skipStatusCheck = this.skipStatusCheck;
        settings.printQuality = this.printQuality;
        settings.trimTrailingBlankData = this.trimTrailingBlankData;
        settings.labelSize = this.labelSize;
        settings.autoCut = this.autoCut;
        settings.cutAtEnd = this.cutAtEnd;
        settings.resolution = this.resolution;
        settings.autoCutForEachPageCount = this.autoCutForEachPageCount;
        // The bi-colour values are copied as raw ints. A source never given a value passes on 0.
        settings.biColorRedEnhancement = this.biColorRedEnhancement;
        settings.biColorGreenEnhancement = this.biColorGreenEnhancement;
        settings.biColorBlueEnhancement = this.biColorBlueEnhancement;
        settings.feedDirectionMargins = this.feedDirectionMargins;
        settings.workPath = this.workPath;
        return settings;
    }

    /**
     * Number of labels to be printed per cut for auto cut
     * @return auto cut page range
     */
    public int getAutoCutForEachPageCount() {
        return autoCutForEachPageCount;
    }

    /**
     * Bi-Color Blue Brightness Enhancement
     * @return Integer
     */
    public int getBiColorBlueEnhancement() {
        // Returns 0 unless the setter was called; nothing limits the range.
        return biColorBlueEnhancement;
    }

    /**
     * Bi-Color Green Brightness Enhancement
     * @return Integer
     */
    public int getBiColorGreenEnhancement() {
        return biColorGreenEnhancement;
    }
    /**
     * Bi-Color Red Brightness Enhancement
     * @return Integer
     */
    public int getBiColorRedEnhancement() {
        return biColorRedEnhancement;
    }

    /**
     * Current compress mode config currently in use with ql printers.
     * @return {@link PrintImageSettings.CompressMode}
     */
    public PrintImageSettings.CompressMode getCompress() {
        // Setters accept null, so each enum getter falls back to the same value
        // setDefaultPrintSettings uses. Keep the two in step if a default changes.
        return (this.compress == null) ? PrintImageSettings.CompressMode.Mode9 : this.compress;
    }

    /**
     * Returned as stored; the field starts at 0 because the defaults do not set it.
     */
    public int getFeedDirectionMargins() {
        return feedDirectionMargins;
    }

    /**
     * Current horizontal alignment config currently in use with ql printers.
     * @return {@link PrintImageSettings.HorizontalAlignment}
     */
    public PrintImageSettings.HorizontalAlignment getHAlignment() {
        return (this.hAlignment == null) ? PrintImageSettings.HorizontalAlignment.Left : this.hAlignment;
    }

    /**
     * Current halftone config currently in use with ql printers.
     * @return {@link PrintImageSettings.Halftone}
     */
    public PrintImageSettings.Halftone getHalftone() {
        return (this.halftone == null) ? PrintImageSettings.Halftone.Threshold : this.halftone;
    }
    /**
     * Current halftone threshold currently in use with ql printers.
     * @return halftone threshold
     */
    public int getHalftoneThreshold() {
        return halftoneThreshold;
    }
    /**
     * Image Rotation Config for ql printers.
     * @return {@link PrintImageSettings.Rotation}
     */
    public PrintImageSettings.Rotation getImageRotation() {
        return (this.imageRotation == null) ? PrintImageSettings.Rotation.Rotate0 : this.imageRotation;
    }


    private LabelSize labelSize;


    public LabelSize getLabelSize() {
        // Falls back to the 62 mm roll when null, matching the default in setDefaultPrintSettings.
        return (this.labelSize == null) ? LabelSize.RollW62 : this.labelSize;
    }


    private boolean autoCut;

    private boolean cutAtEnd;


    private int autoCutForEachPageCount;


    private PrintImageSettings.Resolution resolution;

    /**
     * Current Number of copies to print config
     * @return number of print copies
     */
    public int getNumCopies() {
        // Not validated, so zero or a negative count is returned as set.
        return numCopies;
    }

    /**
     * Current print orientation config
     * @return {@link PrintImageSettings.Orientation}
     */
    public PrintImageSettings.Orientation getPrintOrientation() {
        return (this.printOrientation == null) ? PrintImageSettings.Orientation.Portrait : this.printOrientation;
    }

    /**
     * Current print quality config
     * @return {@link PrintImageSettings.PrintQuality}
     */
    public PrintImageSettings.PrintQuality getPrintQuality() {
        return (this.printQuality == null) ? PrintImageSettings.PrintQuality.Best : this.printQuality;
    }

    /**
     * Printer Model to get print settings for
     * @return PrinterModel enum value
     */
    public PrinterModel getPrinterModel() {
        return printerModel;
    }

    /**
     * Current resolution config
     * @return {@link PrintImageSettings.Resolution}
     */
    public PrintImageSettings.Resolution getResolution() {
        return (this.resolution == null) ? PrintImageSettings.Resolution.Normal : this.resolution;
    }

    /**
     * Current scale mode config currently in use with ql printers.
     * @return {@link PrintImageSettings.ScaleMode}
     */
    public PrintImageSettings.ScaleMode getScaleMode() {
        return (this.scaleMode == null) ? PrintImageSettings.ScaleMode.FitPageAspect : this.scaleMode;
    }
    /**
     * Current scale value config currently in use with ql printers.
     * @return scale factor
     */
    public float getScaleValue() {
        return scaleValue;
    }

    /**
     * Current vertical alignment config currently in use with ql printers.
     * @return {@link PrintImageSettings.VerticalAlignment}
     */
    public PrintImageSettings.VerticalAlignment getVAlignment() {
        return (this.vAlignment == null) ? PrintImageSettings.VerticalAlignment.Top : this.vAlignment;
    }

    /**
     * Path where temporary files are located
     * @return a string
     */
    public String getWorkPath() {
        // Null unless setWorkPath was called.
        return workPath;
    }

    /**
     * Auto cut for each print cut config
     * @return {@link Boolean}
     */
    public boolean isAutoCut() {
        return autoCut;
    }

    /**
     * The default is false; this is set separately from autoCut and copied on its own.
     */
    public boolean isCutAtEnd() {
        return  cutAtEnd;
    }

    /**
     * Skip Status check during print
     * @return boolean value
     */
    public boolean isSkipStatusCheck() {
        return skipStatusCheck;
    }

    /**
     * Trim trailing blank data config
     * @return {@link Boolean}
     */
    public boolean isTrimTrailingBlankData() {
        return trimTrailingBlankData;
    }


    /**
     * setAutoCut
     * @param autoCut
     *   Default is false
     */
    public void setAutoCut(boolean autoCut) {
        this.autoCut = autoCut;
    }


    

    /**
     * setAutoCutForEachPageCount
     * @param setCount
     *   Default is 1
     */
    public void setAutoCutForEachPageCount(int setCount) {
        // Stored without checks; the default of 1 means a cut after every label when autoCut is
        // on.
        autoCutForEachPageCount = setCount;
    }

    /**
     * Bi-Color Blue Brightness Enhancement
     * @param newValue
     */
    public void setBiColorBlueEnhancement(int newValue) {
        // Stored as given; no range is enforced for any of the three colour values.
        this.biColorBlueEnhancement= newValue;
    }

    /**
     * Bi-Color Green Brightness Enhancement
     * @param newValue
     */
    public void setBiColorGreenEnhancement(int newValue) {
        this.biColorGreenEnhancement= newValue;
    }
    /**
     * Bi-Color Red Brightness Enhancement
     * @param newValue
     */
    public void setBiColorRedEnhancement(int newValue) {
        this.biColorRedEnhancement= newValue;
    }

    public void setCompress(PrintImageSettings.CompressMode compress) {
        // Null is accepted; getCompress then reports Mode9.
        this.compress = compress;
    }

    public void setCutAtEnd(boolean cutAtEnd) {
        this.cutAtEnd = cutAtEnd;
    }

    /**
     * setFeedDirectionMargins
     * @param setValue Adjust top/bottom margins in the feed direction
     */
    public void setFeedDirectionMargins(int setValue) {
        this.feedDirectionMargins = setValue;
    }

     public void setHAlignment(PrintImageSettings.HorizontalAlignment hAlignment) {
        this.hAlignment = hAlignment;
    }

    /**
     * Set halftone type.
     * @param halftone {@link PrintImageSettings.Halftone}
     */
    public void setHalftone(PrintImageSettings.Halftone halftone) {
        this.halftone = halftone;
    }
    /**
     * Set halftone threshold.
     * @param halftoneThreshold halftone threshold
     */
    public void setHalftoneThreshold(int halftoneThreshold) {
        this.halftoneThreshold = halftoneThreshold;
    }
 
    /**
     * The amount of rotation (Clockwise rotation) of the loaded image applied during printing.
     * @param imageRotation {@link PrintImageSettings.Rotation}
     */
    public void setImageRotation(PrintImageSettings.Rotation imageRotation) {
        this.imageRotation = imageRotation;
    }

    public void setLabelSize(LabelSize labelSize) {
        // Null is accepted; getLabelSize then reports the 62 mm roll.
        this.labelSize = labelSize;
    }
    /**
     * Number of copies to print.
     */
    public void setNumCopies(int numCopies) {
        // No lower bound is enforced here.
        this.numCopies = numCopies;
    }

    /**
     * Sets the print orientation of the loaded image.
     * @param orientation {@link PrintImageSettings.Orientation}
     */
    public void setPrintOrientation(PrintImageSettings.Orientation orientation) {
        this.printOrientation = orientation;
    }

    /**
     * Print quality config.
     * @param quality {@link PrintImageSettings.PrintQuality}
     */
    public void setPrintQuality(PrintImageSettings.PrintQuality quality) {
        this.printQuality = quality;
    }

    public void setResolution(PrintImageSettings.Resolution resolution) {
        this.resolution = resolution;
    }
    /**
     * Scale mode used on the loaded image.
     * @param scaleMode {@link PrintImageSettings.ScaleMode}
     */
    public void setScaleMode(PrintImageSettings.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }
    /**
     * The custom scale factor applied on the loaded image.
     * @param value scale factor to apply
     */
    public void setScaleValue(float value) {
        // Stored as given, with no range check.
        this.scaleValue = value;
    }

    /**
     * Sets whether to skip the printer status check during print
     * @param skipStatusCheck
     */
    public void setSkipStatusCheck(boolean skipStatusCheck) {
        this.skipStatusCheck = skipStatusCheck;
    }

    /**
     * Sets whether trailing blank data is trimmed.
     */
    public void setTrimTrailingBlankData(boolean newTrimTrailingBlankData) {
        trimTrailingBlankData= newTrimTrailingBlankData;
    }

    /**
     * Sets the Vertical alignment of the loaded image.
     * @param value {@link PrintImageSettings.VerticalAlignment}
     */
    public void setVAlignment(PrintImageSettings.VerticalAlignment value) {
        this.vAlignment = value;
    }
    /**
     * Path where temporary files are located
     * @param wp directory in where temporary files are located
     */
    public void setWorkPath(String wp) {
        this.workPath = wp;
    }

    /**
     * LabelSize enum containing the label sizes used in QL models.
     */
    public enum LabelSize {
        DieCutW17H54,
        DieCutW17H87,
        DieCutW23H23,
        DieCutW29H42,
        DieCutW29H90,
        DieCutW38H90,
        DieCutW39H48,
        DieCutW52H29,
        DieCutW62H29,
        DieCutW62H60,
        DieCutW62H75,
        DieCutW62H100,
        DieCutW60H86,
        DieCutW54H29,
        DieCutW102H51,
        DieCutW102H152,
        DieCutW103H164,
        RollW12,
        RollW29,
        RollW38,
        RollW50,
        RollW54,
        RollW62,
        RollW62RB,
        RollW102,
        RollW103,
        DTRollW90,
        DTRollW102,
        DTRollW102H51,
        DTRollW102H152,
        RoundW12DIA,
        RoundW24DIA,
        RoundW58DIA,
        ;
    }
}
