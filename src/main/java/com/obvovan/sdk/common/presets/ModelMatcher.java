/*
 * Checks a reported printer model name, and optionally its firmware version, against one fixed
 * model name and a list of version strings. Both names pass through normalizeName before the
 * comparison. The static helpers scan a matcher array and return true at the first hit.
 */
package com.obvovan.sdk.common.presets;

class ModelMatcher {
    private final String modelName;
    private final String[] firmwareVersions;

    public ModelMatcher(String modelName, String...firmwareVersions) {
        this.modelName = normalizeName(modelName);
        // The varargs array is kept as given; with no versions passed it is empty, so
        // matchesModelVersion returns false for every input.
        this.firmwareVersions = firmwareVersions;
    }

    // Strips the vendor prefix and the " series" suffix so model names compare equal
    private String normalizeName(String name) {
        if (name == null) return null;
        // replace is case-sensitive and removes every occurrence, not just a leading one; for
        // example "HL-3140CW series" becomes "HL-3140CW".
        return name.replace("Brother ", "").replace(" series", "");
    }

    public static boolean matchesAnyModel(ModelMatcher[] matchers, String printerModel) {
        if (matchers == null || printerModel == null) return false;
        for (ModelMatcher matcher : matchers) {
            if (matcher.matchesModel(printerModel)) return true;
        }
        return false;
    }
    
    public static boolean matchesAnyModelVersion(ModelMatcher[] matchers, String modelName, String firmwareVersion) {
        if (matchers == null || modelName == null || firmwareVersion == null) return false;
        for (ModelMatcher matcher : matchers) {
            if (matcher.matchesModelVersion(modelName, firmwareVersion)) return true;
        }
        return false;
    }

    public boolean matchesModelVersion(String printerModel, String firmwareVersion) {
        // The model must match first; the firmware string is then compared with equals, so "1.0"
        // does not match "1.00".
        if (!matchesModel(printerModel)) return false;
        if (firmwareVersion == null) return false;
        for (String version : firmwareVersions) {
            if (firmwareVersion.equals(version)) return true;
        }
        return false;
    }

    public boolean matchesModel(String printerModel) {
        if (printerModel == null) return false;
        String normalizedPrinterModel = normalizeName(printerModel);
        return normalizedPrinterModel.equals(modelName);
    }
}
