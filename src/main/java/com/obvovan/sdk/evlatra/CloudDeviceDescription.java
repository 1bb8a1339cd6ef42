/*
 * Gson-bound capabilities holder: a printer description section and a version string, null when
 * absent.
 */
package com.obvovan.sdk.evlatra;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings(value = {
        "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD",
        "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
}, justification = "for JSON")
public class CloudDeviceDescription {
    public PrinterDescriptionSection printer;
    public String version;
}
