/*
 * Checks a PrintSettings object against a set of rules and collects every problem it finds into a
 * ValidatePrintSettingsReport. validate wraps the settings in GeneralPrintSettings and copies them
 * onto a fresh Printer's PrinterInfo through TransferPrintSettings. It then runs independent
 * checks, each skipped when the setting it needs is null, and passes makeIssue's result for each
 * failed rule to report.addIssue. makeIssue turns a numeric id into a ranked, formatted message
 * from ValidateDescriptionsDictionary. Checks do not stop at the first failure, so one call can
 * report several issues.
 */
package com.obvovan.sdk.lmprinter.setting

import com.obvovan.ptouch.sdk.Printer
import com.obvovan.ptouch.sdk.PrinterInfo
import com.obvovan.sdk.lmprinter.GeneralPrintSettings
import com.obvovan.sdk.lmprinter.TransferPrintSettings
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Validates print settings and reports the issues found.
 */
class ValidatePrintSettingsImpl private constructor() {
    companion object {
        @Suppress(
            "LocalVariableName",
            "UNUSED_VARIABLE"
        )
        /**
         * JvmStatic lets Java callers call ValidatePrintSettingsImpl.validate directly instead of
         * going through Companion.
         */
        @JvmStatic
        @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
        fun validate(printSettings: PrintSettings): ValidatePrintSettingsReport {
            val report = ValidatePrintSettingsReport()
            val generalSettings = GeneralPrintSettings(printSettings)

            // The Printer is used only to carry PrinterInfo and to supply the model for the label
            // list lookup; nothing is printed here.
            val printer = Printer()
            val printerInfo = printer.printerInfo
            TransferPrintSettings.transferSettings(generalSettings, printerInfo)
            // The updated info is assigned back so that printer.printerInfo, which the label
            // checks read for the model, reflects the transferred settings.
            printer.printerInfo = printerInfo

            //
            // Label Size PT
            //
            generalSettings.labelSizePT?.let { labelSizePT ->
                val labelParamList = Printer.getLabelParamList(printer.printerInfo.printerModel)

                // The id comes from the model and labelNameIndex on printerInfo, as set by
                // transferSettings from the chosen label size.
                val labelInfoLabelId = getLabelInfoLabelId(printerInfo)
                val labelParamListIds = labelParamList.map { it.paperID }

                // Issue 1 is raised when the model's label list has no entry whose paperID
                // matches; the model and label size fill the message's placeholders.
                if (!labelParamListIds.contains(labelInfoLabelId)) {
                    val labelSize: String = labelSizePT.toString()
                    val printerModel: String = generalSettings.printerModel.toString()
                    report.addIssue(makeIssue(1, printerModel, labelSize))
                }
            }

            //
            // Label Size QL
            //
            generalSettings.labelSizeQL?.let { labelSizeQL ->
                val labelParamList = Printer.getLabelParamList(printer.printerInfo.printerModel)

                // This runs the same check as the PT block, so if both label sizes are set, issue
                // 1 can be added twice.
                val labelInfoLabelId = getLabelInfoLabelId(printerInfo)
                val labelParamListIds = labelParamList.map { it.paperID }

                if (!labelParamListIds.contains(labelInfoLabelId)) {
                    val labelSize: String = labelSizeQL.toString()
                    val printerModel: String = generalSettings.printerModel.toString()
                    report.addIssue(makeIssue(1, printerModel, labelSize))
                }
            }

            //
            // Halftone Threshold
            //
            generalSettings.halftone?.let { halftone ->
                if (halftone == PrintImageSettings.Halftone.Threshold) {
                    generalSettings.halftoneThreshold?.let { halftoneThreshold ->
                        when {
                            // when picks the first match, so 0 gives only issue 3, 20 gives issue
                            // 4 and 225 gives issue 5, while 32 and 224 both pass.
                            halftoneThreshold.toInt() == 0 -> report.addIssue(makeIssue(3))
                            halftoneThreshold.toInt() < 32 -> report.addIssue(makeIssue(4))
                            halftoneThreshold.toInt() > 224 -> report.addIssue(makeIssue(5))
                        }
                    }
                } else {
                    // Outside Threshold mode, any threshold other than 128 is flagged, so a value
                    // of 100 adds issue 28.
                    generalSettings.halftoneThreshold?.let { halftoneThreshold ->
                        if (halftoneThreshold.toInt() != 128) {
                            report.addIssue(makeIssue(28))
                        }
                    }
                }
            }

            //
            // Number of Copies
            //
            generalSettings.numCopies?.let { numCopies ->
                if ((numCopies.toInt()) <= 0) {
                    // Zero or negative copy counts add issue 6.
                    report.addIssue(makeIssue(6))
                }
            }

            //
            // Scale Value
            //
            generalSettings.scaleMode?.let { scaleMode ->
                if (scaleMode == PrintImageSettings.ScaleMode.ScaleValue) {
                    // In ScaleValue mode the scale must be positive, so 0 or -1 adds issue 7.
                    generalSettings.scaleValue?.let { scaleValue ->
                        if (scaleValue.toFloat() <= 0) {
                            report.addIssue(makeIssue(7))
                        }
                    }
                } else {
                    generalSettings.scaleValue?.let { scaleValue ->
                        if (scaleValue.toFloat().toInt() != 1) {
                            report.addIssue(makeIssue(8))
                        }
                    }
                }
            }

            //
            // Resolution
            //
            // The function compares the resolution value and printQuality setting
            val checkResolutionNPrintQuality = { printQuality: PrintImageSettings.PrintQuality,
                                                 resolution: PrintImageSettings.Resolution ->
                if ((resolution != PrintImageSettings.Resolution.Normal) && (printQuality != PrintImageSettings.PrintQuality.Best)) {
                    // Any resolution other than Normal is only accepted together with Best
                    // quality.
                    report.addIssue(makeIssue(18))
                }
            }

            // Resolution is checked only when printQuality is set, and the PT and QL resolutions
            // are checked separately, so issue 18 can appear twice.
            generalSettings.printQuality?.let{ printQuality ->
                generalSettings.resolutionPT?.let { resolutionPT ->
                    checkResolutionNPrintQuality(printQuality, resolutionPT)
                }
                generalSettings.resolutionQL?.let { resolutionQL ->
                    checkResolutionNPrintQuality(printQuality, resolutionQL)
                }
            }

            //
            // Chain Print && Auto Cut
            //
            generalSettings.chainPrintPT?.let { chainPrintPT ->
                val chainPrintValue = chainPrintPT
                generalSettings.autoCutPT?.let { autoCutPT ->
                    val autoCutValue = autoCutPT
                    // Issue 21 needs both flags present and true; if either is null, the check is
                    // skipped.
                    if ((chainPrintValue) && (autoCutValue)) {
                        report.addIssue(makeIssue(21))
                    }
                }
            }

            //
            // Special Tape && Auto + HalfCut
            //
            generalSettings.specialTapePrintPT?.let { specialTapePrintPT ->
                val specialTapePrintValue = specialTapePrintPT
                // With special tape printing on, auto cut adds issue 22 and half cut adds issue
                // 23, and both can be reported together.
                generalSettings.autoCutPT?.let { autoCutPT ->
                    val autoCutValue = autoCutPT
                    if (specialTapePrintValue && autoCutValue) {
                        report.addIssue(makeIssue(22))
                    }
                }

                generalSettings.halfCutPT?.let { halfCutPT ->
                    val halfCutValue = halfCutPT
                    if (specialTapePrintValue && halfCutValue) {
                        report.addIssue(makeIssue(23))
                    }
                }
            }

            //
            // Print speed for PocketJet
            //
            generalSettings.printSpeedPJ?.let { printSpeedPJ ->
                if(printSpeedPJ == PJPrintSettings.PrintSpeed.Speed_1_1inchPerSec){
                    // Each of these four speed values adds issue 30, with the chosen speed and a
                    // matching named speed as message arguments; other speeds add nothing.
                    report.addIssue(makeIssue(30, printSpeedPJ.toString(), PJPrintSettings.PrintSpeed.LowSpeed.toString()))
                }
                if(printSpeedPJ == PJPrintSettings.PrintSpeed.Speed_1_6inchPerSec){
                    report.addIssue(makeIssue(30, printSpeedPJ.toString(), PJPrintSettings.PrintSpeed.MediumLowSpeed.toString()))
                }
                if(printSpeedPJ == PJPrintSettings.PrintSpeed.Speed_1_9inchPerSec){
                    report.addIssue(makeIssue(30, printSpeedPJ.toString(), PJPrintSettings.PrintSpeed.MediumHighSpeed.toString()))
                }
                if(printSpeedPJ == PJPrintSettings.PrintSpeed.Speed_2_5inchPerSec){
                    report.addIssue(makeIssue(30, printSpeedPJ.toString(), PJPrintSettings.PrintSpeed.HighSpeed.toString()))
                }
            }

            // The report is returned even when no issue was added.
            return report
        }

        // Uses reflection to get the LabelID associated with
        // PrinterInfo -> labelNameIndex
        @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
        private fun getLabelInfoLabelId(printerInfo: PrinterInfo): Int {
            // The lookup runs on the runtime class of printerModel and needs a method taking a
            // primitive int; if none exists, it throws NoSuchMethodException.
            val getLabelID: Method = printerInfo.printerModel.javaClass.getDeclaredMethod("getLabelID", Int::class.javaPrimitiveType)
            // This allows a non-public method to be invoked; otherwise invoke would throw
            // IllegalAccessException.
            getLabelID.isAccessible = true
            // Any exception thrown inside getLabelID reaches the caller wrapped in
            // InvocationTargetException, and the result is cast to Int.
            return getLabelID.invoke(printerInfo.printerModel, printerInfo.labelNameIndex) as Int
        }

        /**
         * The id selects a rank and a format string, and the args fill up to three placeholders;
         * for example, makeIssue(30, "A", "B") formats the message with two values.
         */
        fun makeIssue(id: Int, vararg args: String): ValidatePrintSettingsIssue? {
            val tuple = ValidateDescriptionsDictionary.getErrorRankAndDescriptionMessage(id)
            return if (tuple != null) {

                // first is the rank taken from the dictionary entry and is passed to the issue
                // as-is.
                val (first, message) = tuple
                val messageDetail = when (args.count()) {
                    0 -> message
                    1 -> String.format(message, args[0])
                    2 -> String.format(message, args[0], args[1])
                    3 -> String.format(message, args[0], args[1], args[2])
                    else -> message
                }
                // Found
                ValidatePrintSettingsIssue(first, messageDetail, id)
            } else {
                // An id that is missing from the dictionary produces null instead of an issue.
                null
            }
        }
    }
}
