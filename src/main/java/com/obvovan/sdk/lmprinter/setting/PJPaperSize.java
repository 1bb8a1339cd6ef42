package com.obvovan.sdk.lmprinter.setting;

import java.io.Serializable;
import java.util.Objects;

/**
 * Supported paper sizes for PJ printers
 */
public class PJPaperSize implements Serializable {
    /**
     * Custom is the only size that carries a PJCustomPaperSize; every other size leaves it null.
     */
    public enum PaperSize { A4, Legal, Letter, A5, A5_Landscape, Custom }

    private PaperSize paperSize;
    private PJCustomPaperSize customPaperSize;

    private PJPaperSize( PaperSize paperSize, PJCustomPaperSize customPaperSize ) {
        this.paperSize = paperSize;
        this.customPaperSize = customPaperSize;
    }

    /**
     * Factory method for custom paper PJPaperSize instances
     * @return a PJPaperSize instance holding the custom paper size
     */
    public static PJPaperSize newCustomPaper(PJCustomPaperSize customPaperSize ) {
        return new PJPaperSize( PaperSize.Custom, customPaperSize );
    }

    /**
     * Factory method for PJPaperSize instances
     * @return a PJPaperSize instance
     */
    public static PJPaperSize newPaperSize(PaperSize paperSize) {
        // customPaperSize is null for standard sizes, which is why equals and hashCode use the
        // null-tolerant Objects helpers.
        return new PJPaperSize( paperSize, null );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PJPaperSize that = (PJPaperSize) o;
        return paperSize == that.paperSize && Objects.equals(customPaperSize, that.customPaperSize);
    }

    public PJCustomPaperSize getCustomPaperSize() {
        return customPaperSize;
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    @Override
    public int hashCode() {
        return Objects.hash(paperSize, customPaperSize);
    }
}
