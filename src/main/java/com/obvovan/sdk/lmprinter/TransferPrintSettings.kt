/*
 * Copies a GeneralPrintSettings object into a PrinterInfo object field by field, turning each
 * setting enum into the matching PrinterInfo constant, label index or integer level. The public
 * entry point, transferSettings, first checks eleven fields that must be non-null and throws
 * IllegalArgumentException at the first null one. It then applies each optional field that is set,
 * in a fixed order, so a later write to the same PrinterInfo field replaces an earlier one. The
 * private converters are plain lookups that only transferSettings calls. convertCustomPaperSize is
 * not private, so other code in the module can call it too. PrinterInfo is changed in place, so
 * fields written before a failure keep their new values.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.CustomPaperInfo
import com.obvovan.ptouch.sdk.LabelInfo
import com.obvovan.ptouch.sdk.PrinterInfo
import com.obvovan.sdk.lmprinter.setting.CustomPaperSize
import com.obvovan.sdk.lmprinter.setting.MWPrintSettings
import com.obvovan.sdk.lmprinter.setting.PJPaperSize
import com.obvovan.sdk.lmprinter.setting.PJPrintSettings
import com.obvovan.sdk.lmprinter.setting.PTPrintSettings
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings.CompressMode
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings.Halftone
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings.HorizontalAlignment
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings.Orientation
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings.PrintQuality
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings.Resolution
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings.ScaleMode
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings.VerticalAlignment
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings
import com.obvovan.sdk.lmprinter.setting.RJPrintSettings
import com.obvovan.sdk.lmprinter.setting.TDPrintSettings

import kotlin.NoWhenBranchMatchedException

/**
 * Holds no state, and every member lives in the companion object, so the class serves only as a
 * holder for the conversion functions.
 */
internal class TransferPrintSettings {
    /**
     * JvmStatic on transferSettings lets Java callers call it as
     * TransferPrintSettings.transferSettings without going through Companion.
     */
    companion object {

        /**
         * Transfers print settings from {@link GeneralPrintSettings} to {@link PrinterInfo}.
         * @param settings (required) {@link GeneralPrintSettings} with print settings.
         * @param printerInfo (required) {@link PrinterInfo} with print settings.
         */
        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun transferSettings(settings: GeneralPrintSettings, printerInfo: PrinterInfo) {
            // raiseException is declared as returning Unit, so the compiler does not know it never
            // returns and cannot smart-cast. That is why the next line still unwraps the model
            // with !!.
            if (settings.printerModel == null) raiseException();
            printerInfo.printerModel = convertPrinterModel(settings.printerModel!!)

            // Each required field is either converted and written or aborts the whole transfer.
            // For example, a null orientation throws after printerModel has already been written,
            // which leaves printerInfo partly updated.
            if (settings.printOrientation != null) {
                printerInfo.orientation = convertOrientation(settings.printOrientation!!)
            } else {
                raiseException()
            }
            // The copy count is passed through without any range check, so zero or a negative
            // count reaches printerInfo unchanged.
            if (settings.numCopies != null) {
                printerInfo.numberOfCopies = settings.numCopies!!
            } else {
                raiseException()
            }
            // scaleValue below is required and copied even when scaleMode is not ScaleValue,
            // because the two fields are written independently.
            if (settings.scaleMode != null) {
                printerInfo.printMode = convertScaleMode(settings.scaleMode!!);
            } else {
                raiseException()
            }
            if (settings.scaleValue != null) {
                printerInfo.scaleValue = settings.scaleValue!!;
            } else {
                raiseException()
            }
            if (settings.halftone != null) {
                printerInfo.halftone = convertHalftone(settings.halftone!!);
            } else {
                raiseException()
            }
            // The threshold is required and copied whatever halftone was chosen, not only for
            // Threshold.
            if (settings.halftoneThreshold != null) {
                printerInfo.thresholdingValue = settings.halftoneThreshold!!;
            } else {
                raiseException()
            }
            if (settings.hAlignment != null) {
                printerInfo.align = convertHorizontalAlignment(settings.hAlignment!!);
            } else {
                raiseException()
            }
            if (settings.vAlignment != null) {
                printerInfo.valign = convertVerticalAlignment(settings.vAlignment!!);
            } else {
                raiseException()
            }
            // skipStatusCheck is a plain Boolean copy, but it is still required like the converted
            // fields.
            if (settings.skipStatusCheck != null) {
                printerInfo.skipStatusCheck = settings.skipStatusCheck!!
            } else {
                raiseException()
            }
            // compress is read twice: here for rawMode and again near the end for mode9. None
            // gives rawMode true and mode9 false. Tiff gives both false. Mode9 gives rawMode false
            // and mode9 true.
            if (settings.compress != null) {
                printerInfo.rawMode = convertCompressModeToRawMode(settings.compress!!)
            } else {
                raiseException()
            }
            // From here on every field is optional, and a null leaves the PrinterInfo field as it
            // was. When both MW and PJ paper sizes are set, the PJ size is written second and
            // wins.
            settings.paperSizeMW?.let {
                printerInfo.paperSize = convertPaperSizeMW(it)
            }
            // If a PJPaperSize has a null inner paperSize, the converter throws
            // NoWhenBranchMatchedException rather than IllegalArgumentException.
            settings.paperSizePJ?.let {
                printerInfo.paperSize = convertPaperSizePJ(it)
            }
            // The null model was already rejected at the top, so this unwrap cannot fail here. The
            // lambda below captures this value for both custom paper sources.
            val printerModel = settings.printerModel!!
            // Shared by the RJ and TD custom sizes. When both are set, the TD size is applied
            // second and its CustomPaperInfo replaces the RJ one. A ByFile paper kind yields null,
            // which overwrites any customPaperInfo already on printerInfo.
            val transfer: (CustomPaperSize, PrinterInfo) -> Unit = { customPaperSize, info ->
                val customPaperInfo = convertCustomPaperSize(customPaperSize, printerModel)
                info.customPaperInfo = customPaperInfo
            }
            settings.customPaperSizeRJ?.let {
                transfer(it, printerInfo)
            }
            settings.customPaperSizeTD?.let {
                transfer(it, printerInfo)
            }
            // The label index is the ordinal of a LabelInfo enum constant. The QL size is applied
            // after the PT size and wins if both are set.
            settings.labelSizePT?.let {
                printerInfo.labelNameIndex = convertLabelSizePT(it)
            }
            settings.labelSizeQL?.let {
                printerInfo.labelNameIndex = convertLabelSizeQL(it)
            }
            // The carbon-copy flag is copied as is, with no conversion.
            settings.usingCarbonCopyPaperPJ?.let {
                printerInfo.pjCarbon = it
            }
            settings.densityPJ?.let {
                printerInfo.pjDensity = convertDensityPJ(it)
            }
            // Both the RJ and TD densities go into the same rjDensity field, so TD wins when both
            // are set.
            settings.densityRJ?.let {
                printerInfo.rjDensity = convertDensityRJ(it)
            }
            settings.densityTD?.let {
                printerInfo.rjDensity = convertDensityTD(it)
            }
            settings.feedModePJ?.let {
                printerInfo.pjFeedMode = convertFeedModePJ(it)
            }
            // The extra feed dots are copied into customFeed unchanged, with no unit conversion.
            settings.extraFeedDotsPJ?.let {
                printerInfo.customFeed = it
            }
            settings.printSpeedPJ?.let {
                printerInfo.pjSpeed = convertPrintSpeedPJ(it)
            }
            // The insertion position is stored in the paperPosition field as a PrinterInfo.Align
            // value.
            settings.paperInsertionPositionPJ?.let {
                printerInfo.paperPosition = convertPaperPosition(it)
            }
            // Besides the CustomPaperInfo built above, the RJ custom size also fills
            // customPaperWidth and customPaperLength. If width and length are fractional, toInt
            // drops the fraction, so 58.7 becomes 58.
            settings.customPaperSizeRJ?.let {
                printerInfo.customPaperWidth = it.width.toInt()
                printerInfo.customPaperLength = it.length.toInt()
            }
            // A PJ custom size given in dots is written after the RJ values, so its widthDots and
            // lengthDots replace them when both are present.
            settings.paperSizePJ?.let {
                it.customPaperSize?.let {
                    printerInfo.customPaperWidth = it.widthDots
                    printerInfo.customPaperLength = it.lengthDots
                }
            }
            settings.rollCasePJ?.let {
                printerInfo.rollPrinterCase = convertRollCasePJ(it)
            }
            settings.densityRJ?.let {
                printerInfo.rjDensity = convertDensityRJ(it)
            }
            settings.densityTD?.let {
                printerInfo.rjDensity = convertDensityTD(it)
            }
            settings.rotate180degreesRJ?.let {
                printerInfo.rotate180 = it
            }
            // The RJ and TD peel flags share peelMode, and TD is written last.
            settings.peelLabelRJ?.let {
                printerInfo.peelMode = it
            }
            settings.peelLabelTD?.let {
                printerInfo.peelMode = it
            }
            // Auto-cut from PT, QL and TD is applied in that order, so the last non-null one sets
            // isAutoCut before the PT cut-pause flag is merged in.
            settings.autoCutPT?.let {
                printerInfo.isAutoCut = it
            }
            settings.autoCutQL?.let {
                printerInfo.isAutoCut = it
            }
            settings.autoCutTD?.let {
                printerInfo.isAutoCut = it
            }
            // cutPausePT can only turn auto-cut on, never off. With autoCutPT false and cutPausePT
            // true, the result is true; with cutPausePT false, the earlier value stays. This must
            // come after the auto-cut writes, or they would overwrite it.
            settings.cutPausePT?.let {
                printerInfo.isAutoCut = printerInfo.isAutoCut || it
            }
            // A non-null chainPrintPT decides isCutAtEnd on its own, inverted, so true gives
            // false, and the QL and TD values are then ignored. The run block executes only when
            // chainPrintPT is null, because the let body ends in an assignment and so returns
            // Unit, not null.
            settings.chainPrintPT?.let {
                printerInfo.isCutAtEnd = !it
            } ?: run {
                // Inside this fallback, TD is written after QL and wins when both are set.
                settings.cutAtEndQL?.let {
                    printerInfo.isCutAtEnd = it
                }
                settings.cutAtEndTD?.let {
                    printerInfo.isCutAtEnd = it
                }
            }
            // Both page counts feed numberOfAutoCutPages, and the QL count overrides the PT count.
            settings.autoCutForEachPageCountPT?.let {
                printerInfo.numberOfAutoCutPages = it
            }
            settings.autoCutForEachPageCountQL?.let {
                printerInfo.numberOfAutoCutPages = it
            }
            // Special tape, half cut and cut mark exist only for PT and are copied straight
            // across.
            settings.specialTapePrintPT?.let {
                printerInfo.isSpecialTape = it
            }
            settings.halfCutPT?.let {
                printerInfo.isHalfCut = it
            }
            settings.compress?.let {
                printerInfo.mode9 = convertCompressModeToMode9(it)
            }
            // Print quality is set only when printQuality is non-null and a PT or QL resolution is
            // present; the QL pair is converted second and wins. If neither resolution is set, or
            // the pair has no mapping, the check below throws when printerInfo.printQuality is
            // still null. A value already on printerInfo from earlier would pass that check.
            settings.printQuality?.let {
                settings.resolutionPT?.let {
                    // settings.printQuality is read again with !! because the inner let's it
                    // refers to the resolution, which shadows the outer value.
                    printerInfo.printQuality = convertPrintQualityAndResolution(settings.printQuality!!, it);
                }
                settings.resolutionQL?.let {
                    printerInfo.printQuality = convertPrintQualityAndResolution(settings.printQuality!!, it);
                }
                if (printerInfo.printQuality == null) raiseException()
            }
            // The dash-line flag is copied into dashLine unchanged.
            settings.printDashLinePJ?.let {
                printerInfo.dashLine = it
            }
            settings.cutmarkPrintPT?.let {
                printerInfo.isCutMark = it
            }
            // Work paths from six families are applied in the order MW, PJ, PT, QL, RJ, TD, so the
            // last non-null one ends up in workPath.
            settings.workPathMW?.let {
                printerInfo.workPath = it
            }
            settings.workPathPJ?.let {
                printerInfo.workPath = it
            }
            settings.workPathPT?.let {
                printerInfo.workPath = it
            }
            settings.workPathQL?.let {
                printerInfo.workPath = it
            }
            settings.workPathRJ?.let {
                printerInfo.workPath = it
            }
            settings.workPathTD?.let {
                printerInfo.workPath = it
            }
            settings.paperTypePJ?.let {
                printerInfo.pjPaperKind = convertPaperTypePJ(it)
            }
            // The PT vanishing-margin flag is stored in the banishMargin field.
            settings.forceVanishingMarginPT?.let {
                printerInfo.banishMargin = it
            }
            settings.forceStretchPrintableAreaPJ?.let {
                printerInfo.forceStretchPrintableArea = it
            }
        }

        /**
         * Throws IllegalArgumentException with no message, so the exception does not say which
         * required field was null.
         */
        private fun raiseException() {
            throw IllegalArgumentException()
        }

        /**
         * Maps each PrinterModel to the PrinterInfo.Model constant of the same name. The when is
         * used as an expression, so a new PrinterModel constant needs a branch here before the
         * code compiles.
         */
        private fun convertPrinterModel(printerModel: PrinterModel): PrinterInfo.Model {
            return when(printerModel) {
                PrinterModel.MW_140BT -> PrinterInfo.Model.MW_140BT
                PrinterModel.MW_145BT -> PrinterInfo.Model.MW_145BT
                PrinterModel.MW_260 -> PrinterInfo.Model.MW_260
                PrinterModel.PJ_522 -> PrinterInfo.Model.PJ_522
                PrinterModel.PJ_523 -> PrinterInfo.Model.PJ_523
                PrinterModel.PJ_520 -> PrinterInfo.Model.PJ_520
                PrinterModel.PJ_560 -> PrinterInfo.Model.PJ_560
                PrinterModel.PJ_562 -> PrinterInfo.Model.PJ_562
                PrinterModel.PJ_563 -> PrinterInfo.Model.PJ_563
                PrinterModel.PJ_622 -> PrinterInfo.Model.PJ_622
                PrinterModel.PJ_623 -> PrinterInfo.Model.PJ_623
                PrinterModel.PJ_662 -> PrinterInfo.Model.PJ_662
                PrinterModel.PJ_663 -> PrinterInfo.Model.PJ_663
                PrinterModel.RJ_4030 -> PrinterInfo.Model.RJ_4030
                PrinterModel.RJ_4040 -> PrinterInfo.Model.RJ_4040
                PrinterModel.RJ_3150 -> PrinterInfo.Model.RJ_3150
                PrinterModel.RJ_3050 -> PrinterInfo.Model.RJ_3050
                PrinterModel.QL_580N -> PrinterInfo.Model.QL_580N
                PrinterModel.QL_710W -> PrinterInfo.Model.QL_710W
                PrinterModel.QL_720NW -> PrinterInfo.Model.QL_720NW
                PrinterModel.TD_2020 -> PrinterInfo.Model.TD_2020
                PrinterModel.TD_2120N -> PrinterInfo.Model.TD_2120N
                PrinterModel.TD_2130N -> PrinterInfo.Model.TD_2130N
                PrinterModel.PT_E550W -> PrinterInfo.Model.PT_E550W
                PrinterModel.PT_P750W -> PrinterInfo.Model.PT_P750W
                PrinterModel.TD_4100N -> PrinterInfo.Model.TD_4100N
                PrinterModel.TD_4000 -> PrinterInfo.Model.TD_4000
                PrinterModel.PJ_762 -> PrinterInfo.Model.PJ_762
                PrinterModel.PJ_763 -> PrinterInfo.Model.PJ_763
                PrinterModel.PJ_773 -> PrinterInfo.Model.PJ_773
                PrinterModel.PJ_722 -> PrinterInfo.Model.PJ_722
                PrinterModel.PJ_723 -> PrinterInfo.Model.PJ_723
                PrinterModel.PJ_763MFi -> PrinterInfo.Model.PJ_763MFi
                PrinterModel.MW_145MFi -> PrinterInfo.Model.MW_145MFi
                PrinterModel.MW_260MFi -> PrinterInfo.Model.MW_260MFi
                PrinterModel.PT_P300BT -> PrinterInfo.Model.PT_P300BT
                PrinterModel.PT_E850TKW -> PrinterInfo.Model.PT_E850TKW
                PrinterModel.PT_D800W -> PrinterInfo.Model.PT_D800W
                PrinterModel.PT_P900W -> PrinterInfo.Model.PT_P900W
                PrinterModel.PT_P950NW -> PrinterInfo.Model.PT_P950NW
                PrinterModel.RJ_4030Ai -> PrinterInfo.Model.RJ_4030Ai
                PrinterModel.PT_E800W -> PrinterInfo.Model.PT_E800W
                PrinterModel.RJ_2030 -> PrinterInfo.Model.RJ_2030
                PrinterModel.RJ_2050 -> PrinterInfo.Model.RJ_2050
                PrinterModel.RJ_2140 -> PrinterInfo.Model.RJ_2140
                PrinterModel.RJ_2150 -> PrinterInfo.Model.RJ_2150
                PrinterModel.RJ_3050Ai -> PrinterInfo.Model.RJ_3050Ai
                PrinterModel.RJ_3150Ai -> PrinterInfo.Model.RJ_3150Ai
                PrinterModel.QL_800 -> PrinterInfo.Model.QL_800
                PrinterModel.QL_810W -> PrinterInfo.Model.QL_810W
                PrinterModel.QL_820NWB -> PrinterInfo.Model.QL_820NWB
                PrinterModel.QL_1100 -> PrinterInfo.Model.QL_1100
                PrinterModel.QL_1110NWB -> PrinterInfo.Model.QL_1110NWB
                PrinterModel.QL_1115NWB -> PrinterInfo.Model.QL_1115NWB
                PrinterModel.PT_P710BT -> PrinterInfo.Model.PT_P710BT
                PrinterModel.PT_E500 -> PrinterInfo.Model.PT_E500
                PrinterModel.RJ_4230B -> PrinterInfo.Model.RJ_4230B
                PrinterModel.RJ_4250WB -> PrinterInfo.Model.RJ_4250WB
                PrinterModel.TD_4410D -> PrinterInfo.Model.TD_4410D
                PrinterModel.TD_4420DN -> PrinterInfo.Model.TD_4420DN
                PrinterModel.TD_4510D -> PrinterInfo.Model.TD_4510D
                PrinterModel.TD_4520DN -> PrinterInfo.Model.TD_4520DN
                PrinterModel.TD_4550DNWB -> PrinterInfo.Model.TD_4550DNWB
                PrinterModel.MW_170 -> PrinterInfo.Model.MW_170
                PrinterModel.MW_270 -> PrinterInfo.Model.MW_270
                PrinterModel.PT_P715eBT -> PrinterInfo.Model.PT_P715eBT
                PrinterModel.PT_P910BT -> PrinterInfo.Model.PT_P910BT
                PrinterModel.RJ_3230B -> PrinterInfo.Model.RJ_3230B
                PrinterModel.RJ_3250WB -> PrinterInfo.Model.RJ_3250WB
                PrinterModel.PT_D410 -> PrinterInfo.Model.PT_D410
                PrinterModel.PT_D460BT -> PrinterInfo.Model.PT_D460BT
                PrinterModel.PT_D610BT -> PrinterInfo.Model.PT_D610BT
                PrinterModel.PJ_822 -> PrinterInfo.Model.PJ_822
                PrinterModel.PJ_823 -> PrinterInfo.Model.PJ_823
                PrinterModel.PJ_862 -> PrinterInfo.Model.PJ_862
                PrinterModel.PJ_863 -> PrinterInfo.Model.PJ_863
                PrinterModel.PJ_883 -> PrinterInfo.Model.PJ_883
            }
        }

        /**
         * A direct one-to-one mapping between the two orientation enums.
         */
        private fun convertOrientation(orientation: Orientation): PrinterInfo.Orientation {
            return when(orientation) {
                Orientation.Portrait -> PrinterInfo.Orientation.PORTRAIT
                Orientation.Landscape -> PrinterInfo.Orientation.LANDSCAPE
            }
        }

        /**
         * ActualSize becomes ORIGINAL and ScaleValue becomes SCALE; the two fit modes map to
         * FIT_TO_PAGE and FIT_TO_PAPER.
         */
        private fun convertScaleMode(scaleMode: ScaleMode): PrinterInfo.PrintMode {
            return when(scaleMode) {
                ScaleMode.ActualSize -> PrinterInfo.PrintMode.ORIGINAL
                ScaleMode.FitPageAspect -> PrinterInfo.PrintMode.FIT_TO_PAGE
                ScaleMode.FitPaperAspect -> PrinterInfo.PrintMode.FIT_TO_PAPER
                ScaleMode.ScaleValue -> PrinterInfo.PrintMode.SCALE
            }
        }

        /**
         * The three halftone modes map one-to-one, dropping the camel case in the constant names.
         */
        private fun convertHalftone(halftone: Halftone): PrinterInfo.Halftone {
            return when(halftone) {
                Halftone.Threshold -> PrinterInfo.Halftone.THRESHOLD
                Halftone.PatternDither -> PrinterInfo.Halftone.PATTERNDITHER
                Halftone.ErrorDiffusion -> PrinterInfo.Halftone.ERRORDIFFUSION
            }
        }

        /**
         * Left, Center and Right keep their names in PrinterInfo.Align.
         */
        private fun convertHorizontalAlignment(alignment: HorizontalAlignment): PrinterInfo.Align {
            return when(alignment) {
                HorizontalAlignment.Left -> PrinterInfo.Align.LEFT
                HorizontalAlignment.Center -> PrinterInfo.Align.CENTER
                HorizontalAlignment.Right -> PrinterInfo.Align.RIGHT
            }
        }

        /**
         * VerticalAlignment.Center maps to MIDDLE, while Top and Bottom keep their names.
         */
        private fun convertVerticalAlignment(alignment: VerticalAlignment): PrinterInfo.VAlign {
            return when(alignment) {
                VerticalAlignment.Top -> PrinterInfo.VAlign.TOP
                VerticalAlignment.Center -> PrinterInfo.VAlign.MIDDLE
                VerticalAlignment.Bottom -> PrinterInfo.VAlign.BOTTOM
            }
        }

        /**
         * Returns true only for None. Together with the mode9 flag from
         * convertCompressModeToMode9, this encodes the three compress modes as two booleans.
         */
        private fun convertCompressModeToRawMode(compressMode: CompressMode): Boolean {
            return when(compressMode) {
                CompressMode.None -> true
                CompressMode.Tiff -> false
                CompressMode.Mode9 -> false
            }
        }

        /**
         * MW settings offer only A6 and A7, each mapped to the same-named PrinterInfo size.
         */
        private fun convertPaperSizeMW(paperSize: MWPrintSettings.PaperSize): PrinterInfo.PaperSize {
            return when(paperSize) {
                MWPrintSettings.PaperSize.A6 -> PrinterInfo.PaperSize.A6
                MWPrintSettings.PaperSize.A7 -> PrinterInfo.PaperSize.A7
            }
        }

        /**
         * Unwraps the nullable inner paperSize, and a null throws NoWhenBranchMatchedException.
         * transferSettings does not catch it, so it reaches the caller instead of
         * IllegalArgumentException. Custom maps to CUSTOM, and transferSettings writes the dot
         * dimensions for that case separately.
         */
        private fun convertPaperSizePJ(paperSize: PJPaperSize): PrinterInfo.PaperSize {
            return paperSize.paperSize?.let {
                when(it) {
                    PJPaperSize.PaperSize.A4 -> PrinterInfo.PaperSize.A4
                    PJPaperSize.PaperSize.Legal -> PrinterInfo.PaperSize.LEGAL
                    PJPaperSize.PaperSize.Letter -> PrinterInfo.PaperSize.LETTER
                    PJPaperSize.PaperSize.A5 -> PrinterInfo.PaperSize.A5
                    PJPaperSize.PaperSize.Custom -> PrinterInfo.PaperSize.CUSTOM
                }
            } ?: throw NoWhenBranchMatchedException()

        }

        /**
         * The return type is fully qualified so it is not confused with Kotlin's own Unit type.
         */
        private fun convertPaperSizeUnit(paperSizeUnit: CustomPaperSize.Unit): com.obvovan.ptouch.sdk.Unit {
            return when(paperSizeUnit) {
                CustomPaperSize.Unit.Inch -> com.obvovan.ptouch.sdk.Unit.Inch
                CustomPaperSize.Unit.Mm -> com.obvovan.ptouch.sdk.Unit.Mm
            }
        }

        /**
         * Builds a CustomPaperInfo with one of three factory calls, chosen by paperKind. A null
         * paperKind throws NoWhenBranchMatchedException, and ByFile returns null. Each factory
         * gets the converted model and unit first, then the sizes, then the margins, with the
         * right margin passed before the left.
         */
        fun convertCustomPaperSize(customPaperSize: CustomPaperSize,
                                   printerModel: PrinterModel): CustomPaperInfo? {
            val paperKind = customPaperSize.paperKind ?: throw NoWhenBranchMatchedException()
            return when(paperKind) {
                // Roll passes only width and the right, left and top margins; length, bottom
                // margin and gap are not read.
                CustomPaperSize.PaperKind.Roll -> {
                    CustomPaperInfo.newCustomRollPaper(
                            convertPrinterModel(printerModel),
                            convertPaperSizeUnit(customPaperSize.unit),
                            customPaperSize.width,
                            customPaperSize.margins.right,
                            customPaperSize.margins.left,
                            customPaperSize.margins.top)
                }
                // Die-cut adds length, bottom margin and gapLength to the roll arguments.
                CustomPaperSize.PaperKind.DieCut -> {
                    CustomPaperInfo.newCustomDieCutPaper(
                            convertPrinterModel(printerModel),
                            convertPaperSizeUnit(customPaperSize.unit),
                            customPaperSize.width,
                            customPaperSize.length,
                            customPaperSize.margins.right,
                            customPaperSize.margins.left,
                            customPaperSize.margins.top,
                            customPaperSize.margins.bottom,
                            customPaperSize.gapLength);
                }
                // Mark roll takes markVerticalOffset and markLength in the last two places, where
                // die-cut takes the gap.
                CustomPaperSize.PaperKind.MarkRoll -> {
                    CustomPaperInfo.newCustomMarkRollPaper(
                            convertPrinterModel(printerModel),
                            convertPaperSizeUnit(customPaperSize.unit),
                            customPaperSize.width,
                            customPaperSize.length,
                            customPaperSize.margins.right,
                            customPaperSize.margins.left,
                            customPaperSize.margins.top,
                            customPaperSize.margins.bottom,
                            customPaperSize.markVerticalOffset,
                            customPaperSize.markLength);
                }
                // ByFile produces no CustomPaperInfo. transferSettings stores this null, which
                // clears any earlier value.
                CustomPaperSize.PaperKind.ByFile -> {
                    null
                }
            }
        }

        /**
         * Returns the position of the matching LabelInfo.PT constant rather than a fixed number,
         * so reordering that enum changes every index sent. The HS widths map 5.8 mm to HS_W6, 8.8
         * mm to HS_W9, and so on.
         */
        private fun convertLabelSizePT(lb: PTPrintSettings.LabelSize): Int {
            return when(lb) {
                PTPrintSettings.LabelSize.Width3_5mm -> LabelInfo.PT.W3_5.ordinal
                PTPrintSettings.LabelSize.Width6mm -> LabelInfo.PT.W6.ordinal
                PTPrintSettings.LabelSize.Width9mm -> LabelInfo.PT.W9.ordinal
                PTPrintSettings.LabelSize.Width12mm -> LabelInfo.PT.W12.ordinal
                PTPrintSettings.LabelSize.Width18mm -> LabelInfo.PT.W18.ordinal
                PTPrintSettings.LabelSize.Width24mm -> LabelInfo.PT.W24.ordinal
                PTPrintSettings.LabelSize.Width36mm -> LabelInfo.PT.W36.ordinal
                PTPrintSettings.LabelSize.WidthHS_5_8mm -> LabelInfo.PT.HS_W6.ordinal
                PTPrintSettings.LabelSize.WidthHS_8_8mm -> LabelInfo.PT.HS_W9.ordinal
                PTPrintSettings.LabelSize.WidthHS_11_7mm -> LabelInfo.PT.HS_W12.ordinal
                PTPrintSettings.LabelSize.WidthHS_17_7mm -> LabelInfo.PT.HS_W18.ordinal
                PTPrintSettings.LabelSize.WidthHS_23_6mm -> LabelInfo.PT.HS_W24.ordinal
                PTPrintSettings.LabelSize.WidthFL_21x45mm -> LabelInfo.PT.FLE_W21H45.ordinal
            }
        }

        /**
         * Most sizes come from LabelInfo.QL1100, but DieCutW54H29 and RollW62RB use QL700 and the
         * DT rolls use QL1115. The returned int is therefore an ordinal within whichever enum the
         * branch names.
         */
        private fun convertLabelSizeQL(lb: QLPrintSettings.LabelSize): Int {
            return when(lb) {
                QLPrintSettings.LabelSize.DieCutW17H54 -> LabelInfo.QL1100.W17H54.ordinal
                QLPrintSettings.LabelSize.DieCutW17H87 -> LabelInfo.QL1100.W17H87.ordinal
                QLPrintSettings.LabelSize.DieCutW23H23 -> LabelInfo.QL1100.W23H23.ordinal
                QLPrintSettings.LabelSize.DieCutW29H42 -> LabelInfo.QL1100.W29H42.ordinal
                QLPrintSettings.LabelSize.DieCutW29H90 -> LabelInfo.QL1100.W29H90.ordinal
                QLPrintSettings.LabelSize.DieCutW38H90 -> LabelInfo.QL1100.W38H90.ordinal
                QLPrintSettings.LabelSize.DieCutW39H48 -> LabelInfo.QL1100.W39H48.ordinal
                QLPrintSettings.LabelSize.DieCutW52H29 -> LabelInfo.QL1100.W52H29.ordinal
                QLPrintSettings.LabelSize.DieCutW62H29 -> LabelInfo.QL1100.W62H29.ordinal
                QLPrintSettings.LabelSize.DieCutW62H100 -> LabelInfo.QL1100.W62H100.ordinal
                QLPrintSettings.LabelSize.DieCutW60H86 -> LabelInfo.QL1100.W60H86.ordinal
                QLPrintSettings.LabelSize.DieCutW54H29 -> LabelInfo.QL700.W54H29.ordinal
                QLPrintSettings.LabelSize.DieCutW102H51 -> LabelInfo.QL1100.W102H51.ordinal
                QLPrintSettings.LabelSize.DieCutW102H152 -> LabelInfo.QL1100.W102H152.ordinal
                QLPrintSettings.LabelSize.DieCutW103H164 -> LabelInfo.QL1100.W103H164.ordinal
                QLPrintSettings.LabelSize.RollW12 -> LabelInfo.QL1100.W12.ordinal
                QLPrintSettings.LabelSize.RollW29 -> LabelInfo.QL1100.W29.ordinal
                QLPrintSettings.LabelSize.RollW38 -> LabelInfo.QL1100.W38.ordinal
                QLPrintSettings.LabelSize.RollW50 -> LabelInfo.QL1100.W50.ordinal
                QLPrintSettings.LabelSize.RollW54 -> LabelInfo.QL1100.W54.ordinal
                QLPrintSettings.LabelSize.RollW62 -> LabelInfo.QL1100.W62.ordinal
                QLPrintSettings.LabelSize.RollW62RB -> LabelInfo.QL700.W62RB.ordinal
                QLPrintSettings.LabelSize.RollW102 -> LabelInfo.QL1100.W102.ordinal
                QLPrintSettings.LabelSize.RollW103 -> LabelInfo.QL1100.W103.ordinal
                QLPrintSettings.LabelSize.DTRollW90 -> LabelInfo.QL1115.DT_W90.ordinal
                QLPrintSettings.LabelSize.DTRollW102 -> LabelInfo.QL1115.DT_W102.ordinal
                QLPrintSettings.LabelSize.DTRollW102H51 -> LabelInfo.QL1115.DT_W102H51.ordinal
                QLPrintSettings.LabelSize.DTRollW102H152 -> LabelInfo.QL1115.DT_W102H152.ordinal
            }
        }

        /**
         * Levels run from 0 to 10 with Neutral at 5, so WeakLevel5 gives 0 and StrongLevel5 gives
         * 10. UsePrinterSetting maps to 0xFFFF, which is outside that range.
         */
        private fun convertDensityPJ(density: PJPrintSettings.Density): Int {
            return when(density) {
                PJPrintSettings.Density.WeakLevel5 -> 0
                PJPrintSettings.Density.WeakLevel4 -> 1
                PJPrintSettings.Density.WeakLevel3 -> 2
                PJPrintSettings.Density.WeakLevel2 -> 3
                PJPrintSettings.Density.WeakLevel1 -> 4
                PJPrintSettings.Density.Neutral -> 5
                PJPrintSettings.Density.StrongLevel1 -> 6
                PJPrintSettings.Density.StrongLevel2 -> 7
                PJPrintSettings.Density.StrongLevel3 -> 8
                PJPrintSettings.Density.StrongLevel4 -> 9
                PJPrintSettings.Density.StrongLevel5 -> 10
                PJPrintSettings.Density.UsePrinterSetting -> 0xFFFF
            }
        }

        /**
         * Unlike PJ, the levels are signed around 0: WeakLevel3 gives -3 and StrongLevel2 gives 2.
         * UsePrinterSetting again gives 0xFFFF.
         */
        private fun convertDensityRJ(density: RJPrintSettings.Density): Int {
            return when(density) {
                RJPrintSettings.Density.WeakLevel5 -> -5
                RJPrintSettings.Density.WeakLevel4 -> -4
                RJPrintSettings.Density.WeakLevel3 -> -3
                RJPrintSettings.Density.WeakLevel2 -> -2
                RJPrintSettings.Density.WeakLevel1 -> -1
                RJPrintSettings.Density.Neutral -> 0
                RJPrintSettings.Density.StrongLevel1 -> 1
                RJPrintSettings.Density.StrongLevel2 -> 2
                RJPrintSettings.Density.StrongLevel3 -> 3
                RJPrintSettings.Density.StrongLevel4 -> 4
                RJPrintSettings.Density.StrongLevel5 -> 5
                RJPrintSettings.Density.UsePrinterSetting -> 0xFFFF
            }
        }

        /**
         * Uses the same table as RJ, and transferSettings writes both results to rjDensity.
         */
        private fun convertDensityTD(density: TDPrintSettings.Density): Int {
            return when(density) {
                TDPrintSettings.Density.WeakLevel5 -> -5
                TDPrintSettings.Density.WeakLevel4 -> -4
                TDPrintSettings.Density.WeakLevel3 -> -3
                TDPrintSettings.Density.WeakLevel2 -> -2
                TDPrintSettings.Density.WeakLevel1 -> -1
                TDPrintSettings.Density.Neutral -> 0
                TDPrintSettings.Density.StrongLevel1 -> 1
                TDPrintSettings.Density.StrongLevel2 -> 2
                TDPrintSettings.Density.StrongLevel3 -> 3
                TDPrintSettings.Density.StrongLevel4 -> 4
                TDPrintSettings.Density.StrongLevel5 -> 5
                TDPrintSettings.Density.UsePrinterSetting -> 0xFFFF
            }
        }

        /**
         * NoFeed maps to the FREE constant, and the other three feed modes keep their names.
         */
        private fun convertFeedModePJ(mode: PJPrintSettings.FeedMode): PrinterInfo.PjFeedMode {
            return when(mode) {
                PJPrintSettings.FeedMode.NoFeed -> PrinterInfo.PjFeedMode.PJ_FEED_MODE_FREE
                PJPrintSettings.FeedMode.FixedPage -> PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE
                PJPrintSettings.FeedMode.EndOfPage -> PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGE
                PJPrintSettings.FeedMode.EndOfPageRetract -> PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGERETRACT
            }
        }

        /**
         * Two groups share the codes 0 to 3: HighSpeed and Speed_2_5inchPerSec both give 0, and
         * LowSpeed and Speed_1_1inchPerSec both give 3. The draft and line-conversion modes take 4
         * and 5, and UsePrinterSetting gives -1.
         */
        private fun convertPrintSpeedPJ(printSpeed: PJPrintSettings.PrintSpeed): Int {
            return when(printSpeed) {
                PJPrintSettings.PrintSpeed.HighSpeed -> 0
                PJPrintSettings.PrintSpeed.MediumHighSpeed -> 1
                PJPrintSettings.PrintSpeed.MediumLowSpeed -> 2
                PJPrintSettings.PrintSpeed.LowSpeed -> 3
                PJPrintSettings.PrintSpeed.Fast_DraftQuality -> 4
                PJPrintSettings.PrintSpeed.Fast_LineConversion -> 5
                PJPrintSettings.PrintSpeed.UsePrinterSetting -> -1
                PJPrintSettings.PrintSpeed.Speed_2_5inchPerSec -> 0
                PJPrintSettings.PrintSpeed.Speed_1_9inchPerSec -> 1
                PJPrintSettings.PrintSpeed.Speed_1_6inchPerSec -> 2
                PJPrintSettings.PrintSpeed.Speed_1_1inchPerSec -> 3
            }
        }

        /**
         * Reuses PrinterInfo.Align for the insertion position, with the same left, center and
         * right names.
         */
        private fun convertPaperPosition(paperPosition: PJPrintSettings.PaperInsertionPosition): PrinterInfo.Align {
            return when(paperPosition) {
                PJPrintSettings.PaperInsertionPosition.Left -> PrinterInfo.Align.LEFT
                PJPrintSettings.PaperInsertionPosition.Center -> PrinterInfo.Align.CENTER
                PJPrintSettings.PaperInsertionPosition.Right -> PrinterInfo.Align.RIGHT
            }
        }

        /**
         * PARC001 maps to the anti-curl constant, while PARC001_NoAntiCurl maps to plain ON, and
         * None turns the roll case off.
         */
        private fun convertRollCasePJ(rc: PJPrintSettings.RollCase): PrinterInfo.PjRollCase {
            return when(rc) {
                PJPrintSettings.RollCase.None -> PrinterInfo.PjRollCase.PJ_ROLLCASE_OFF
                PJPrintSettings.RollCase.PARC001_NoAntiCurl -> PrinterInfo.PjRollCase.PJ_ROLLCASE_ON
                PJPrintSettings.RollCase.PARC001 -> PrinterInfo.PjRollCase.PJ_ROLLCASE_WITH_ANTICURL
                PJPrintSettings.RollCase.PARC001_ShortFeed -> PrinterInfo.PjRollCase.PJ_ROLLCASE_SHORT_FEED
                PJPrintSettings.RollCase.KeepPrinterSetting -> PrinterInfo.PjRollCase.PJ_ROLLCASE_KEEP_PRINTER_SETTING
            }
        }

        /**
         * Returns true only for Mode9. Paired with the rawMode conversion, this makes Tiff the
         * only mode that leaves both flags false.
         */
        private fun convertCompressModeToMode9(compressMode: CompressMode): Boolean {
            return when(compressMode) {
                CompressMode.None -> false
                CompressMode.Tiff -> false
                CompressMode.Mode9 -> true
            }
        }

        /**
         * Resolution is checked first: High and Low map straight to their constants whatever the
         * quality. Only Normal looks at quality, with Best giving NORMAL and Fast giving
         * DOUBLE_SPEED. Any other pair returns null, which transferSettings then rejects.
         */
        private fun convertPrintQualityAndResolution(printQuality: PrintQuality, resolution: Resolution)
                : PrinterInfo.PrintQuality? {
            if (resolution == Resolution.High) {
                return PrinterInfo.PrintQuality.HIGH_RESOLUTION;
            }
            else if (resolution == Resolution.Normal && printQuality == PrintQuality.Best) {
                return PrinterInfo.PrintQuality.NORMAL;
            }
            else if (resolution == Resolution.Normal && printQuality == PrintQuality.Fast) {
                return PrinterInfo.PrintQuality.DOUBLE_SPEED;
            }
            else if (resolution == Resolution.Low) {
                return PrinterInfo.PrintQuality.LOW_RESOLUTION;
            }
            // Reached only for Normal resolution with a quality other than Best or Fast.
            return null
        }

        /**
         * The three PJ paper types map one-to-one onto PrinterInfo.PjPaperKind.
         */
        private fun convertPaperTypePJ(paperType: PJPrintSettings.PaperType)
                : PrinterInfo.PjPaperKind {
            return when(paperType) {
                PJPrintSettings.PaperType.Roll -> PrinterInfo.PjPaperKind.PJ_ROLL
                PJPrintSettings.PaperType.CutSheet -> PrinterInfo.PjPaperKind.PJ_CUT_PAPER
                PJPrintSettings.PaperType.PerforatedRoll -> PrinterInfo.PjPaperKind.PJ_PERFORATED_ROLL
            }
        }
    }
}
