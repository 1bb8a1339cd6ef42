package com.obvovan.sdk.common.device.printer;

import com.obvovan.sdk.common.device.MediaSize;

/**
 * Page margins of a print.
 */
public enum PrintMargin {
    Normal,
    Borderless,
    CDLabel;

    /** The part of a page that can be printed, in inches. */
    public static class PrintableArea {
        public final double width;
        public final double height;

        public PrintableArea(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The printable area of a page of the given size on the given kind of printer. Borderless
     * and CD label prints use the whole page; normal prints leave the engine's margin on each
     * side (none on mobile and thermal printers).
     */
    public PrintableArea getPrintableArea(MediaSize size, PrinterModelType modelType) {
        double margin = 0;
        // Borderless and CD label prints, and a null model type, keep a margin of 0. UNKNOWN gets
        // the laser margin.
        if (this == Normal && modelType != null) {
            switch (modelType) {
                case PRINT_LASER:
                case PRINT_LED:
                case UNKNOWN:
                    margin = 0.17;
                    break;
                case PRINT_INKJET:
                    margin = 0.12;
                    break;
                default:
                    margin = 0;
                    break;
            }
        }
        // Example: an 8.5 by 11 page on a laser printer gives 8.16 by 10.66. A page narrower than
        // both margins gives 0, never a negative size.
        double width = Math.max(0, size.width - 2 * margin);
        double height = Math.max(0, size.height - 2 * margin);
        return new PrintableArea(width, height);
    }
}
