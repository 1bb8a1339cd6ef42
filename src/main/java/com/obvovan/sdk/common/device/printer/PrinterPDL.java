package com.obvovan.sdk.common.device.printer;

/**
 * The page description language a printer takes.
 */
public enum PrinterPDL {
    BrotherCommonPDL_AutoPageFlip,
    BrotherCommonPDL_ManualPageFlip,
    BrJpc_PWGRaster,
    PCL_BrotherMonochrome,
    PostScript,
    Jpeg_BH9,
    Jpeg_BH11,
    Jpeg_BHmini11,
    Jpeg_BHS13
}
