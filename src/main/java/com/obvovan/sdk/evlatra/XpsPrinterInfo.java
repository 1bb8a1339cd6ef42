/*
 * Holds an XPS-style printer capability listing as nested beans: a list of printers, each with a
 * list of capabilities, each with string bounds, defaults and a list of options. Nothing in these
 * classes assigns the fields, so each getter returns null until the values are supplied from
 * outside, as the JSON-bean annotations indicate. Each toString embeds the toString of the level
 * below, so one call on the outer object prints the whole tree.
 */
package com.obvovan.sdk.evlatra;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

@SuppressFBWarnings(
        value = "UWF_UNWRITTEN_FIELD",
        justification = "json bean class"
)
public class XpsPrinterInfo extends BasePrinterInfo {
    /**
     * Stays null unless populated externally, since this class has no setter and does not assign
     * it.
     */
    private List<XpsPrinters> printers;


    /**
     * A non-static inner class, so in Java each instance belongs to an enclosing XpsPrinterInfo;
     * its toString prints only capabilities, not any fields inherited from BasePrinters.
     */
    public class XpsPrinters extends BasePrinters {
        private List<XpsCapabilities> capabilities;

        @Override
        public String toString() {
            return "XpsPrinterInfo.XpsPrinters(" +
                    "capabilities=" + getCapabilities() +
                    ")";
        }

        public List<XpsCapabilities> getCapabilities() {
            return capabilities;
        }
    }

    /**
     * Bounds, defaults and units are kept as raw strings; nothing here parses them into numbers.
     */
    @SuppressFBWarnings(
            value = {"SIC_INNER_SHOULD_BE_STATIC", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"},
            justification = "json bean class")
    public class XpsCapabilities {
        public String name;
        public String psf_DataType;
        public String psf_MinValue;
        public String psf_UnitType;
        public String psk_DisplayName;
        public String type;
        public String psf_DefaultValue;
        public String psf_MaxValue;
        public List<XpsOptions> options;

        @Override
        public String toString() {
            return "XpsPrinterInfo.XpsCapabilities(" +
                    "name=" + name +
                    ", psf_DataType=" + psf_DataType +
                    ", psf_MinValue=" + psf_MinValue +
                    ", psf_UnitType=" + psf_UnitType +
                    ", psk_DisplayName=" + psk_DisplayName +
                    ", type=" + type +
                    ", psf_DefaultValue=" + psf_DefaultValue +
                    ", psf_MaxValue=" + psf_MaxValue +
                    ", options=" + options +
                    ")";
        }

        // Inner class of an inner class, so each instance is tied to an XpsCapabilities instance;
        // width, height and resolution are kept as unparsed strings.
        public class XpsOptions {
            public String defaults;
            public String name;
            public String psk_MediaSizeWidth;
            public String psk_MediaSizeHeight;
            public String psk_DisplayName;
            public String psk_ResolutionX;
            public String psk_ResolutionY;

            @Override
            public String toString() {
                return "XpsPrinterInfo.XpsCapabilities.XpsOptions(" +
                        "defaults=" + defaults +
                        ", name=" + name +
                        ", psk_MediaSizeWidth=" + psk_MediaSizeWidth +
                        ", psk_MediaSizeHeight=" + psk_MediaSizeHeight +
                        ", psk_DisplayName=" + psk_DisplayName +
                        ", psk_ResolutionX=" + psk_ResolutionX +
                        ", psk_ResolutionY=" + psk_ResolutionY +
                        ")";
            }
        }
    }

    @Override
    public String toString() {
        return "XpsPrinterInfo(" +
                "printers=" + getPrinters() +
                ")";
    }

    public List<XpsPrinters> getPrinters() {
        return printers;
    }
}
