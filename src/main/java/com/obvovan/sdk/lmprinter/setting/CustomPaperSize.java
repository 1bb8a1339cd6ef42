package com.obvovan.sdk.lmprinter.setting;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

/**
 * This class holds custom paper size settings
 */
public class CustomPaperSize implements Serializable {
    /**
     * ByFile takes every paper property from a binary file, so its numeric fields stay zero.
     */
    public enum PaperKind { Roll, DieCut, MarkRoll, ByFile };

    public enum Unit { Inch, Mm }

    private PaperKind paperKind;
    private String paperBinFilePath;
    private float width;
    private float length;
    private Margins margins;
    private float gapLength;
    private float markVerticalOffset;
    private float markLength;
    private Unit unit;
    /**
     * Null means no energy rank was given. Only the overloads that take an int set it.
     */
    private @Nullable Integer energyRank;

    /**
     * This class constructor initializes all properties.
     * 
     * @param paperKind      This field defines the paper kind to be used
     * @param paperBinFilePath This field defines the binary file of custom paper for thermal printing to use. 
     * @param rollWidth   The paper roll width.
     * @param rollLength  The paper roll length.
     * @param margins    The margins for the paper. It needs to be able to print in the margins.
     * @param gapLength  The length of a part without the printed surface for a label connection part.
     * @param unit       The unit of measurement for the values provided with this custom paper description.
     */
    private CustomPaperSize(PaperKind paperKind, String paperBinFilePath, float rollWidth, float rollLength, Margins margins, float gapLength, float markVerticalOffset, float markLength, Unit unit, @Nullable Integer energyRank) {
        this.paperKind = paperKind;
        this.paperBinFilePath = paperBinFilePath;
        this.width = rollWidth;
        this.length = rollLength;
        this.margins = margins;
        this.gapLength = gapLength;
        this.markVerticalOffset = markVerticalOffset;
        this.markLength = markLength;
        this.unit = unit;
        this.energyRank = energyRank;
    }

    /**
     * This method creates a binary file setting (roll) with optional properties set.
     * 
     * @param paperDataFile   The binary file of custom paper for thermal printing. All properties of paper are included.
     * @return A new class instance.
     */
    public static CustomPaperSize newFile( String paperDataFile )
    {
        // Every dimension is zero and the unit is Mm only as placeholders; the file supplies the
        // real values.
        float rollWidth = 0.0f;
        float rollLength = 0.0f;
        Margins margins = new Margins(0, 0, 0, 0);
        float gapLength = 0.0f;
        float markVerticalOffset = 0.0f;
        float markLength = 0.0f;
        Unit unit = Unit.Mm;
        @Nullable Integer energyRank = null;
        return new CustomPaperSize(PaperKind.ByFile, paperDataFile, rollWidth, rollLength, margins, gapLength, markVerticalOffset, markLength, unit, energyRank);
    }

    /**
     * These roll paper methods creates a new class instance with mandatory properties set.
     * The difference between the roll paper methods below are the optional properties included.
     * 
     * @param rollWidth   The width of the paper roll to be printed on.
     * @param margins The margins for the printable area on the label. The printer may print not in the print area of the paper. 
     * In this case, the margins need to be added.
     * @param unit    The unit of measurement for the values provided with this custom paper description.
     * @return A new class instance.
     */
    public static CustomPaperSize newRollPaperSize(float rollWidth, Margins margins, Unit unit )
    {
        // Roll paper has no fixed length, gap or mark, so these fields are zero and the file path
        // is empty.
        float length = 0.0f;
        float gapLength = 0.0f;
        float markVerticalOffset = 0.0f;
        float markLength = 0.0f;
        @Nullable Integer energyRank = null;
        return new CustomPaperSize(PaperKind.Roll, "", rollWidth, length, margins, gapLength, markVerticalOffset, markLength, unit, energyRank);
    }

    /**
     * See newRollPaperSize(float, Margins, Unit)
     */
    public static CustomPaperSize newRollPaperSize(float rollWidth, Margins margins, Unit unit, int energyRank )
    {
        float length = 0.0f;
        float gapLength = 0.0f;
        float markVerticalOffset = 0.0f;
        float markLength = 0.0f;
        return new CustomPaperSize(PaperKind.Roll, "", rollWidth, length, margins, gapLength, markVerticalOffset, markLength, unit, energyRank);
    }

    /**
     * These die-cut paper methods creates a new class instance with mandatory properties set.
     * The difference between the die-cut paper methods below are the optional properties included.
     * 
     * @param rollWidth   The width of the target paper.
     * @param rollLength   The length of the target paper.
     * @param margins The margins for the printable area on the label. The printer may not print in the print area of the paper. 
     * In this case, the margins need to be added.
     * @param gapLength   The length of a part without the printed surface for a label connection part.
     * @param unit    The unit of measurement for the width, length, and gap properties provided.
     * @return A new class instance.
     */
    public static CustomPaperSize newDieCutPaperSize(float rollWidth, float rollLength, Margins margins, float gapLength, Unit unit )
    {
        // Die-cut labels use the gap between labels, so the mark fields are zero.
        float markVerticalOffset = 0.0f;
        float markLength = 0.0f;
        @Nullable Integer energyRank = null;
        return new CustomPaperSize(PaperKind.DieCut, "", rollWidth, rollLength, margins, gapLength, markVerticalOffset, markLength, unit, energyRank);
    }

    /**
     * See newDieCutPaperSize(float, float, Margins, float, Unit)
     */
    public static CustomPaperSize newDieCutPaperSize(float rollWidth, float rollLength, Margins margins, float gapLength, Unit unit, int energyRank )
    {
        float markVerticalOffset = 0.0f;
        float markLength = 0.0f;
        return new CustomPaperSize(PaperKind.DieCut, "", rollWidth, rollLength, margins, gapLength, markVerticalOffset, markLength, unit, energyRank);
    }

    /**
     * These mark-roll paper methods creates a new class instance with mandatory properties set.
     * The difference between the mark-roll paper methods below are the optional properties included.
     * 
     * @param rollWidth   The width of the target paper.
     * @param rollLength   The length of the target paper.
     * @param margins The margins for the printable area on the label. The printer may not print in the print area of the paper. 
     * In this case, the margins need to be added.
     * @param markVerticalOffset   The offset of the reference mark of the paper.
     * @param markLength    The mark length used to detect the mark.
     * @param unit    The unit of measurement for the width, length, offset, and mark properties provided.
     * @return A new class instance.
     */
    public static CustomPaperSize newMarkRollPaperSize(float rollWidth, float rollLength, Margins margins, float markVerticalOffset, float markLength, Unit unit )
    {
        // Mark-roll paper uses a printed mark instead of a gap, so gapLength is zero.
        float gapLength = 0.0f;
        @Nullable Integer energyRank = null;
        return new CustomPaperSize(PaperKind.MarkRoll, "", rollWidth, rollLength, margins, gapLength, markVerticalOffset, markLength, unit, energyRank);
    }

    /**
     * See newMarkRollPaperSize(float, float, Margins, float, float, Unit)
     */
    public static CustomPaperSize newMarkRollPaperSize(float rollWidth, float rollLength, Margins margins, float markVerticalOffset, float markLength, Unit unit, int energyRank )
    {
        float gapLength = 0.0f;
        return new CustomPaperSize(PaperKind.MarkRoll, "", rollWidth, rollLength, margins, gapLength, markVerticalOffset, markLength, unit, energyRank);
    }

    /**
     * Paper Margins
     */
    public static class Margins implements Serializable {
        /**
         * The argument order is top, left, bottom, right, which is not clockwise; swapping the
         * arguments moves the margins silently.
         */
        public Margins( float top, float left, float bottom, float right )
        {
            this.top    = top;
            this.left   = left;
            this.bottom = bottom;
            this.right  = right;
        }

        /**
         * Comparing with Float.compare treats NaN as equal to itself and 0.0 as different from
         * -0.0.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Margins margins = (Margins) o;
            return Float.compare(margins.top, top) == 0 && Float.compare(margins.left, left) == 0 && Float.compare(margins.bottom, bottom) == 0 && Float.compare(margins.right, right) == 0;
        }

        @Override
        public int hashCode() {
            return Objects.hash(top, left, bottom, right);
        }

        /**
         * Margin added at the top edge of the paper to print
         */
        public float top;

        /**
         * Margin added at the left edge of the paper to print
         */
        public float left;

        /**
         * Margin added at the bottom edge of the paper to print
         */
        public float bottom;

        /**
         * Margin added at the right edge of the paper to print
         */
        public float right;
    }

    /**
     * Value equality over every field, so two separate instances describing the same paper compare
     * equal. hashCode must hash the same set of fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomPaperSize that = (CustomPaperSize) o;
        return Float.compare(that.width, width) == 0 && Float.compare(that.length, length) == 0 && Float.compare(that.gapLength, gapLength) == 0 && Float.compare(that.markVerticalOffset, markVerticalOffset) == 0 && Float.compare(that.markLength, markLength) == 0 && paperKind == that.paperKind && Objects.equals(paperBinFilePath, that.paperBinFilePath) && Objects.equals(margins, that.margins) && unit == that.unit && Objects.equals(energyRank, that.energyRank);
    }

    @Nullable
    public Integer getEnergyRank() {
        return energyRank;
    }

    public float getGapLength() {
        return gapLength;
    }

    public float getLength() {
        return length;
    }

    public Margins getMargins() {
        return margins;
    }

    public float getMarkLength() {
        return markLength;
    }

    public float getMarkVerticalOffset() {
        return markVerticalOffset;
    }

    public String getPaperBinFilePath() {
        return paperBinFilePath;
    }

    public PaperKind getPaperKind() {
        return paperKind;
    }

    public Unit getUnit() {
        return unit;
    }

    public float getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        return Objects.hash(paperKind, paperBinFilePath, width, length, margins, gapLength, markVerticalOffset, markLength, unit, energyRank);
    }
}
