package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

/**
 * Contains print settings for Pt printers.
 */
public class PTPrintSettings implements Serializable {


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

    /**
     * LabelSize enum containing the tape widths used in ptouch printers.
     */
    public enum LabelSize {
        /**
         * Constants are serialized by name, so renaming or removing one breaks saved settings that
         * hold it. Adding new constants at the end keeps existing names valid.
         */
        Width3_5mm,

        Width6mm,
        Width9mm,
        Width12mm,
        Width18mm,
        Width24mm,
        Width36mm,

        WidthHS_5_8mm,
        WidthHS_8_8mm,
        WidthHS_11_7mm,
        WidthHS_17_7mm,
        WidthHS_23_6mm,

        WidthFL_21x45mm,

        WidthHS_5_2mm,
        WidthHS_9_0mm,
        WidthHS_11_2mm,
        WidthHS_21_0mm,
        WidthHS_31_0mm,

        ;
    }

    /**
     * The model is stored before the defaults are applied and is never changed afterwards;
     * copyPrintSettings is the only way to get the same values for another model.
     */
    public PTPrintSettings(PrinterModel printerModel) {
        this.printerModel = printerModel;
        // Defaults must run before the model check below, because they set print quality to Best
        // and the check then lowers it to Fast for the two models. Reversing the order would leave
        // every model at Best.
        setDefaultPrintSettings();
        // Only these two models start at Fast; every other model keeps Best. A caller can still
        // set any quality afterwards.
        if ((printerModel == PrinterModel.PT_P900W) || (printerModel == PrinterModel.PT_P950NW)) {
            this.printQuality = PrintImageSettings.PrintQuality.Fast;
        }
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

        // The label size field is declared further down, but Java lets this method assign it
        // because it runs from the constructor after all fields exist.
        this.labelSize = LabelSize.Width6mm;
        this.cutmarkPrint = false;
        this.autoCut = false;
        this.halfCut = false;
        this.chainPrint = false;
        // A count of 1 means a cut after every label when autoCut is on.
        this.autoCutForEachPageCount = 1;
        this.specialTapePrint = false;
        this.resolution = PrintImageSettings.Resolution.Normal;
        this.forceVanishingMargin = false;
        this.cutPause = false;
    }

    // Helper to copy this print setting into new settings for the given printer model.
    public PTPrintSettings copyPrintSettings(PrinterModel printerModel) {
        PTPrintSettings settings = new PTPrintSettings(printerModel);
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
        // Copies the raw field, so a null set on the source stays null in the copy; the getter
        // hides it as Best.
        settings.printQuality = this.printQuality;
        settings.trimTrailingBlankData = this.trimTrailingBlankData;
        settings.labelSize = this.labelSize;

        settings.cutmarkPrint = this.cutmarkPrint;
        settings.cutPause = this.cutPause;
        settings.autoCut = this.autoCut;
        settings.halfCut = this.halfCut;
        settings.chainPrint = this.chainPrint;

        settings.specialTapePrint = this.specialTapePrint;
        settings.resolution = this.resolution;
        settings.autoCutForEachPageCount = this.autoCutForEachPageCount;
        settings.forceVanishingMargin = this.forceVanishingMargin;

        settings.feedDirectionMargins = this.feedDirectionMargins;
        // The work path string is shared by reference, which is harmless because strings cannot
        // change.
        settings.workPath = this.workPath;

        return settings;
    }

    /**
     * Number of labels to be printed per cut
     * @return auto cut page range
     */
    public int getAutoCutForEachPageCount() {
        return autoCutForEachPageCount;
    }
    /**
     * Current compress mode config currently in use with pt printers.
     * @return {@link PrintImageSettings.CompressMode}
     */
    public PrintImageSettings.CompressMode getCompress() {
        // Setters accept null, so each enum getter falls back to the same value that
        // setDefaultPrintSettings uses. If a default changes, the matching fallback here must
        // change with it.
        return (this.compress == null) ? PrintImageSettings.CompressMode.Mode9 : this.compress;
    }

    /**
     * Top/bottom margins in the feed direction
     * @return feed direction margins
     */
    public int getFeedDirectionMargins() {
        return feedDirectionMargins;
    }
    /**
     * Current horizontal alignment config currently in use with pt printers.
     * @return {@link PrintImageSettings.HorizontalAlignment}
     */
    public PrintImageSettings.HorizontalAlignment getHAlignment() {
        return (this.hAlignment == null) ? PrintImageSettings.HorizontalAlignment.Left : this.hAlignment;
    }

    /**
     * Current halftone config currently in use with pt printers.
     * @return {@link PrintImageSettings.Halftone}
     */
    public PrintImageSettings.Halftone getHalftone() {
        return (this.halftone == null) ? PrintImageSettings.Halftone.Threshold : this.halftone;
    }
    /**
     * Current halftone threshold currently in use with pt printers.
     * @return halftone threshold
     */
    public int getHalftoneThreshold() {
        // Returned as stored; nothing here limits it to a range, and the default is 128.
        return halftoneThreshold;
    }
    /**
     * Image Rotation Config for pt printers.
     * @return {@link PrintImageSettings.Rotation}
     */
    public PrintImageSettings.Rotation getImageRotation() {
        return (this.imageRotation == null) ? PrintImageSettings.Rotation.Rotate0 : this.imageRotation;
    }

    private LabelSize labelSize;

    public LabelSize getLabelSize() {
        // Falls back to the 6 mm tape when null, matching the default in setDefaultPrintSettings.
        return (this.labelSize == null) ? LabelSize.Width6mm : this.labelSize;
    }

    private boolean cutmarkPrint;

    private boolean cutPause;

    private boolean autoCut;

    private boolean halfCut;

    private boolean chainPrint;

    private int autoCutForEachPageCount;

    private boolean specialTapePrint;

    private boolean forceVanishingMargin;

    private PrintImageSettings.Resolution resolution;

    /**
     * Current Number of copies to print config
     * @return number of print copies
     */
    public int getNumCopies() {
        // Not validated, so zero or a negative count is returned exactly as set.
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
     * Current scale mode config currently in use with pt printers.
     * @return {@link PrintImageSettings.ScaleMode}
     */
    public PrintImageSettings.ScaleMode getScaleMode() {
        return (this.scaleMode == null) ? PrintImageSettings.ScaleMode.FitPageAspect : this.scaleMode;
    }
    /**
     * Current scale value config currently in use with pt printers.
     * @return scale factor
     */
    public float getScaleValue() {
        // Only the default of 1.0 is guaranteed; any float, including zero or negative, is kept as
        // given.
        return scaleValue;
    }

    /**
     * Current vertical alignment config currently in use with pt printers.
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
        // Null unless setWorkPath was called, because the defaults never set it.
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
     * Chain print config
     * @return {@link Boolean}
     */
    public boolean isChainPrint() {
        return chainPrint;
    }
    /**
     * Cut pause print config
     * @return {@link Boolean}
     */
    public boolean isCutPause() {
        return cutPause;
    }
    /**
     * Cutmark print config
     * @return {@link Boolean}
     */
    public boolean isCutmarkPrint() {
        return cutmarkPrint;
    }
    /**
     * Force vanishing margin config to compensate for margins.
     * @return {@link Boolean}
     */
    public boolean isForceVanishingMargin() {
        return forceVanishingMargin;
    }
    /**
     * Half cut config on model that supports this option
     * @return {@link Boolean}
     */
    public boolean isHalfCut() {
        return halfCut;
    }
    /**
     * Skip status check getter
     * @return boolean
     */
    public boolean isSkipStatusCheck() {
        return skipStatusCheck;
    }

    /**
     * Special tape print config for models that supports this option
     * @return {@link Boolean}
     */
    public boolean isSpecialTapePrint() {
        return specialTapePrint;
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
        // Stored without checks; zero or negative values pass through unchanged.
        autoCutForEachPageCount = setCount;
    }

    /**
     * setChainPrint
     * @param chainPrint
     *   true:  Chain printing is enabled
     *   false: Chain printing is disabled
     *   Default is false
     */
    public void setChainPrint(boolean chainPrint) {
        this.chainPrint = chainPrint;
    }

    public void setCompress(PrintImageSettings.CompressMode compress) {
        // Null is accepted here; getCompress then reports Mode9.
        this.compress = compress;
    }

    /**
     * setCutPause
     * @param cutPause
     *   Default is false
     */
    public void setCutPause(boolean cutPause) {
        this.cutPause = cutPause;
    }

    /**
     * setCutmarkPrint
     * @param cutmarkPrint
     *   Function for printing cutmark
     *   true: Enabled printing cutmark
     *   false: Disabled printing cutmark
     *   Default is false
     */
    public void setCutmarkPrint(boolean cutmarkPrint) {
        this.cutmarkPrint = cutmarkPrint;
    }

    /**
     * setForceVanishingMargin
     * @param forceVanishingMargin
     *   Default is false
     */
    public void setForceVanishingMargin(boolean forceVanishingMargin) {
        this.forceVanishingMargin = forceVanishingMargin;
    }

    /**
     * setFeedDirectionMargins
     * @param setValue Adjust top/bottom margins in the feed direction
     */
    public void setFeedDirectionMargins(int setValue) {
        // Stored without checks; the field starts at 0 and the defaults do not touch it.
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

    public void setHalfCut(boolean halfCut) {
        this.halfCut = halfCut;
    }

    /**
     * The amount of rotation (Clockwise rotation) of the loaded image applied during printing.
     * @param imageRotation {@link PrintImageSettings.Rotation}
     */
    public void setImageRotation(PrintImageSettings.Rotation imageRotation) {
        this.imageRotation = imageRotation;
    }

    public void setLabelSize(LabelSize labelSize) {
        // Null is accepted; getLabelSize then reports the 6 mm width.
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
        // Overrides the model-dependent default chosen in the constructor.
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

    public void setSkipStatusCheck(boolean skipStatusCheck) {
        this.skipStatusCheck = skipStatusCheck;
    }

    /**
     * Set use of special tape print.
     * @param specialTapePrint
     *   Function for special tape print
     *   true: Enabled special tape print
     *   false: Disabled special tape print
     *   Default is false
     */
    public void setSpecialTapePrint(boolean specialTapePrint) {
        this.specialTapePrint = specialTapePrint;
    }

    /**
     * Sets whether trailing blank data is trimmed.
     */
    public void setTrimTrailingBlankData(boolean newTrimTrailingBlankData) {
        // Not reset by the defaults, so it stays false until this setter is called.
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
}
