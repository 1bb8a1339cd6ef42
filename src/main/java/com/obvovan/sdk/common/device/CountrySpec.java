package com.obvovan.sdk.common.device;

/**
 * The region a device is sold for, which decides the regional paper sizes it offers.
 */
public enum CountrySpec {
    Japan,
    China,
    EastAsia,
    Others;

    /**
     * Maps an ISO 3166-1 alpha-2 country code, in any case, to its region. Unknown or null codes
     * give Others.
     */
    public static CountrySpec fromISO_3166_1_Alpha2(String code) {
        if (code == null) return Others;
        // Locale.US keeps upper-casing independent of the default locale, so "jp" maps to Japan.
        switch (code.toUpperCase(java.util.Locale.US)) {
            case "JP":
                return Japan;
            case "CN":
                return China;
            case "TW":
            case "HK":
            case "MO":
            case "KR":
                return EastAsia;
            default:
                return Others;
        }
    }
}
