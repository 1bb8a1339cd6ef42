package com.obvovan.sdk.common.presets;

import com.obvovan.sdk.common.device.DeviceModelType;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.device.scanner.ScannerModelSize;
import com.obvovan.sdk.common.device.scanner.ScannerModelType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fixed specification of a model, worked out from its model name. Models of a family whose
 * functions vary ({@link DeviceModelType#mustCheckDevicePrintFunctionAdditionally()}) are read
 * from the device instead, so for them only the family matters.
 */
public class BrotherDeviceMasterSpec {

    public enum ColorSupport { ColorMono, ColorOnly, MonoOnly }

    public enum DuplexSupport { On, Off }

    public enum ADFSupport { On, Off }

    public enum GroundColorRemoveScanSupport { On, Off }

    public enum CornerScanSupport { On, Off }

    public enum AutoDocumentSizeScanSupport { On, Off }

    /** Known hardware limits that the scan job works around. */
    public enum ScanHardwareError {
        /** The feeder cannot take business cards although a card size is offered. */
        UselessBusinessCardAdfOption
    }

    public DeviceModelType deviceModel = DeviceModelType.Generic;
    /** The family that decides whether functions are read from the device. */
    public DeviceModelType functionSpec = DeviceModelType.Generic;

    public PrinterModelType printerModelType = PrinterModelType.UNKNOWN;
    public PrinterPDL printerPDL = PrinterPDL.BrotherCommonPDL_ManualPageFlip;
    public MediaSize maxPaperSize = MediaSize.A4;
    public ColorSupport printColorSupport = ColorSupport.MonoOnly;
    public DuplexSupport printDuplexSupport = DuplexSupport.Off;

    public ScannerModelType scannerModelType = ScannerModelType.MFCScanner;
    public ScannerModelSize scannerModelSize = ScannerModelSize.A4;
    public HorizontalAlignment scanHorizontalAlignment = HorizontalAlignment.LEFT;
    public ColorSupport scanColorSupport = ColorSupport.ColorMono;
    public DuplexSupport scanDuplexSupport = DuplexSupport.Off;
    public ADFSupport adfSupport = ADFSupport.On;
    public GroundColorRemoveScanSupport groundColorRemoveScanSupport = GroundColorRemoveScanSupport.Off;
    public CornerScanSupport cornerScanSupport = CornerScanSupport.Off;
    public AutoDocumentSizeScanSupport autoDocumentSizeScanSupport = AutoDocumentSizeScanSupport.Off;
    public List<ScanHardwareError> scanHardwareErrors = new ArrayList<>();

    /**
     * The spec for a model name such as "MFC-J6945DW" or "ADS-2700W". The series prefix gives the
     * engine (J and T inkjet, L laser, ADS document scanner); an A3 series mark ("J6", "J5") gives
     * the paper size; a trailing D means duplex and C colour on laser models. Unknown or null
     * names give a generic spec whose functions are read from the device.
     */
    public static BrotherDeviceMasterSpec fromModelName(String modelName) {
        BrotherDeviceMasterSpec spec = new BrotherDeviceMasterSpec();
        if (modelName == null) {
            return spec;
        }
        // Trimming and upper-casing in Locale.US lets " mfc-j6945dw" match, whatever the default
        // locale's casing rules.
        String name = modelName.trim().toUpperCase(Locale.US);
        int dash = name.indexOf('-');
        // "MFC-J6945DW" splits into series "MFC" and model "J6945DW". With no dash the whole name
        // is the series and the model is empty, so only the defaults and the HL check apply.
        String series = dash < 0 ? name : name.substring(0, dash);
        String model = dash < 0 ? "" : name.substring(dash + 1);
        // Document scanners return here, so the printer fields keep their defaults and the duplex
        // suffix rule below is not applied.
        if (series.equals("ADS")) {
            spec.deviceModel = DeviceModelType.ADS;
            spec.functionSpec = DeviceModelType.ADS;
            spec.scannerModelType = ScannerModelType.DocumentScanner;
            spec.scanDuplexSupport = DuplexSupport.On;
            spec.autoDocumentSizeScanSupport = AutoDocumentSizeScanSupport.On;
            spec.groundColorRemoveScanSupport = GroundColorRemoveScanSupport.On;
            spec.scanHorizontalAlignment = HorizontalAlignment.CENTER;
            return spec;
        }
        if (model.startsWith("J") || model.startsWith("T")) {
            spec.printerModelType = PrinterModelType.PRINT_INKJET;
            spec.printColorSupport = ColorSupport.ColorMono;
            // The A3 mark is tested on the model part: "J6945DW" gives A3 paper and an A3 scanner.
            if (model.startsWith("J5") || model.startsWith("J6")) {
                spec.maxPaperSize = MediaSize.A3;
                spec.scannerModelSize = ScannerModelSize.A3;
            }
        } else if (model.startsWith("L")) {
            spec.printerModelType = PrinterModelType.PRINT_LASER;
            spec.printerPDL = PrinterPDL.BrotherCommonPDL_AutoPageFlip;
            // Any C in the model counts; for example, "L3770CDW" gives colour.
            spec.printColorSupport = model.contains("C") ? ColorSupport.ColorMono : ColorSupport.MonoOnly;
        }
        // Leading letters and the number are stripped, so "J6945DW" leaves "DW". A model with no
        // digit is not stripped at all, so every letter in it counts.
        String suffix = model.replaceAll("^[A-Z]*[0-9]+", "");
        if (suffix.contains("D")) {
            spec.printDuplexSupport = DuplexSupport.On;
        }
        if (series.equals("HL")) {
            // Print-only models have no scanner.
            spec.adfSupport = ADFSupport.Off;
        }
        return spec;
    }
}
