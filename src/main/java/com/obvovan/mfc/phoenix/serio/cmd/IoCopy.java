/*
 * Holds the settings of a copy command as XML element values. Most setters take an enum and store
 * its Serio text through SerioValues.toSerio, the number and flag setters store String.valueOf
 * their argument, and background removal stays a nested RemoveBackgroundDetail element. Setters
 * may be called in any order, and only the fields that were set are written.
 */
package com.obvovan.mfc.phoenix.serio.cmd;

import com.obvovan.mfc.phoenix.serio.types.ColorMode;
import com.obvovan.mfc.phoenix.serio.types.CopyQuality;
import com.obvovan.mfc.phoenix.serio.types.Layout;
import com.obvovan.mfc.phoenix.serio.types.LayoutOrientation;
import com.obvovan.mfc.phoenix.serio.types.PaperSize;
import com.obvovan.mfc.phoenix.serio.types.PaperSizeScale;
import com.obvovan.mfc.phoenix.serio.types.PaperType;
import com.obvovan.mfc.phoenix.serio.types.RemoveBackgroundDetail;
import com.obvovan.mfc.phoenix.serio.types.Selection5;
import com.google.api.client.util.Key;

/**
 * Command that makes the device copy with the given settings; a setting left null is not sent
 * and the device uses its own.
 */
public class IoCopy extends IoBase {
    @Key("ColorMode")
    private String colorMode;
    /**
     * Kept as an object rather than text, so it is written as a nested element with its own mono
     * and color children.
     */
    @Key("RemoveBackgroundDetail")
    private RemoveBackgroundDetail removeBackgroundDetail;
    @Key("CopyQuality")
    private String copyQuality;
    @Key("NumCopies")
    private String numCopies;
    @Key("PaperType")
    private String paperType;
    @Key("PaperSize")
    private String paperSize;
    @Key("Density")
    private String density;
    @Key("Layout")
    private String layout;
    @Key("LayoutOrientation")
    private String layoutOrientation;
    @Key("Ratio")
    private String ratio;
    @Key("FitToPage")
    private String fitToPage;
    @Key("PaperSizeScale")
    private String paperSizeScale;
    @Key("SubCommandAckUrl")
    private String subCommandAckUrl;

    public void setColorMode(ColorMode value) {
        colorMode = SerioValues.toSerio(value);
    }

    public void setRemoveBackgroundDetail(RemoveBackgroundDetail value) {
        removeBackgroundDetail = value;
    }

    public void setCopyQuality(CopyQuality value) {
        copyQuality = SerioValues.toSerio(value);
    }

    /**
     * A primitive argument is never null, so once this is called the element is always sent, e.g.
     * 2 becomes "2"; the value is not range checked.
     */
    public void setNumCopies(int value) {
        numCopies = String.valueOf(value);
    }

    public void setPaperType(PaperType value) {
        paperType = SerioValues.toSerio(value);
    }

    public void setPaperSize(PaperSize value) {
        paperSize = SerioValues.toSerio(value);
    }

    public void setDensity(Selection5 value) {
        density = SerioValues.toSerio(value);
    }

    public void setLayout(Layout value) {
        layout = SerioValues.toSerio(value);
    }

    public void setLayoutOrientation(LayoutOrientation value) {
        layoutOrientation = SerioValues.toSerio(value);
    }

    public void setRatio(int value) {
        ratio = String.valueOf(value);
    }

    /**
     * Sent as "true" or "false".
     */
    public void setFitToPage(boolean value) {
        fitToPage = String.valueOf(value);
    }

    /**
     * The text is the constant without its leading underscore, e.g. _141_A5_to_A4 sends
     * "141_A5_to_A4".
     */
    public void setPaperSizeScale(PaperSizeScale value) {
        paperSizeScale = SerioValues.toSerio(value);
    }

    public void setSubCommandAckUrl(String value) {
        subCommandAckUrl = value;
    }
}
