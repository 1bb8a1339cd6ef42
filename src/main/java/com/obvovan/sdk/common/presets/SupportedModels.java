/*
 * Lists supported printer models in two ModelMatcher tables. One table matches by name alone. In
 * the other, only the HL entries carry the firmware versions "1.00" to "1.02".
 */
package com.obvovan.sdk.common.presets;

/**
 * Package-private and holds only static arrays of matchers, with no methods of its own.
 */
class SupportedModels {
    /**
     * No entry here has firmware versions, so only matchesAnyModel can accept them; for example
     * "HL-3170CDW series" matches once normalized.
     */
    static final ModelMatcher[] modelsWithoutFirmware = {
        new ModelMatcher("HL-3140CW"),
        new ModelMatcher("HL-3170CDW"),
        new ModelMatcher("HL-3142CW"),
        new ModelMatcher("HL-3150CDW"),
        new ModelMatcher("HL-3150CDN"),
        new ModelMatcher("HL-3152CDW"),
        new ModelMatcher("HL-3172CDW"),
    };

    /**
     * Through matchesAnyModelVersion, an HL entry such as HL-L5100DN accepts firmware "1.00",
     * "1.01" or "1.02" by exact string equality and rejects "1.03". The DCP and MFC entries carry
     * no versions, so that method rejects them and only matchesAnyModel accepts them. The scan
     * returns on the first match, so entry order changes only how long a lookup takes, not its
     * result.
     */
    static final ModelMatcher[] modelsWithFirmware = {            
        new ModelMatcher("HL-5585D", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-5580D", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-5590DN", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-5595DN", "1.00", "1.01", "1.02"),
                
        new ModelMatcher("HL-L5000D", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-L5102DW", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-L5100DN", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-L5100DNT", "1.00", "1.01", "1.02"),
        
        new ModelMatcher("HL-L5200DW", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-L5200DWT", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-L5202DW", "1.00", "1.01", "1.02"),

        new ModelMatcher("HL-L6200DW", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-L6200DWT", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-L6202DW", "1.00", "1.01", "1.02"),
        
        new ModelMatcher("HL-L6250DN", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-L6250DW", "1.00", "1.01", "1.02"),

        new ModelMatcher("HL-L6300DW", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-L6300DWT", "1.00", "1.01", "1.02"),

        new ModelMatcher("HL-L6400DW", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-L6400DWT", "1.00", "1.01", "1.02"),
        new ModelMatcher("HL-L6402DW", "1.00", "1.01", "1.02"),

        new ModelMatcher("DCP-L5500D"),
        new ModelMatcher("DCP-L5500DN"),
        new ModelMatcher("DCP-L5502DN"),

        new ModelMatcher("DCP-L5600DN"),
        new ModelMatcher("DCP-L5602DN"),

        new ModelMatcher("DCP-L5650DN"),
        new ModelMatcher("DCP-L5652DN"),

        new ModelMatcher("DCP-L6600DW"),

        new ModelMatcher("MFC-8530DN"),
        new ModelMatcher("MFC-8535DN"),
        new ModelMatcher("MFC-8540DN"),

        new ModelMatcher("MFC-L5700DN"),
        new ModelMatcher("MFC-L5700DW"),
        new ModelMatcher("MFC-L5702DW"),
        new ModelMatcher("MFC-L5705DW"),
        new ModelMatcher("MFC-L5750DW"),
        new ModelMatcher("MFC-L5755DW"),
        new ModelMatcher("MFC-L5800DW"),
        new ModelMatcher("MFC-L5802DW"),
        new ModelMatcher("MFC-L5850DW"),

        new ModelMatcher("MFC-L5900DW"),
        new ModelMatcher("MFC-L5902DW"),
        
        new ModelMatcher("MFC-L6700DW"),
        new ModelMatcher("MFC-L6702DW"),
        new ModelMatcher("MFC-L6750DW"),

        new ModelMatcher("MFC-L6800DW"),
        new ModelMatcher("MFC-L6900DW"),
        new ModelMatcher("MFC-L6902DW"),
        new ModelMatcher("MFC-L6800DW")
    };
}
