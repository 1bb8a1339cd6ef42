package com.obvovan.mfc.gcp.descriptor;

/**
 * The settings screens a CDD is filtered for. Each mode names an asset holding a
 * CloudDeviceDescription whose sections list the options that mode may show; GcpDescHelper.loadCdd
 * reads it.
 */
public enum FilterMode {
    /**
     * Paths are relative to the app's assets. Each constant names its own file, the enum name in
     * lower case; a new mode needs its own file.
     */
    PRINT("filter/print.json"),
    IMAGEPRINT("filter/imageprint.json"),
    TEXTPRINT("filter/textprint.json"),
    PDFPRINT("filter/pdfprint.json"),
    XLSOFFICEPRINT("filter/xlsofficeprint.json"),
    OFFICEPRINT("filter/officeprint.json"),
    WEBPRINT("filter/webprint.json"),
    MAPPRINT("filter/mapprint.json"),
    PLUGIN_PRINT("filter/plugin_print.json"),
    PLUGIN_CDLABEL_PRINT("filter/plugin_cdlabel_print.json"),
    PLUGIN_CDLABEL_A4PRINT("filter/plugin_cdlabel_a4print.json"),
    SCAN("filter/scan.json"),
    PLUGIN_SCAN("filter/plugin_scan.json"),
    PLUGIN_CDLABEL_SCAN("filter/plugin_cdlabel_scan.json"),
    COPYPRINT("filter/copyprint.json"),
    COPYSCAN("filter/copyscan.json"),
    FAXPRINT("filter/faxprint.json"),
    FAXSCAN("filter/faxscan.json"),
    FAXSEND("filter/faxsend.json");

    private final String jsonPath;

    FilterMode(String jsonPath) {
        this.jsonPath = jsonPath;
    }

    /**
     * The asset path that holds this mode's CloudDeviceDescription.
     */
    public String getJsonPath() {
        return jsonPath;
    }
}
