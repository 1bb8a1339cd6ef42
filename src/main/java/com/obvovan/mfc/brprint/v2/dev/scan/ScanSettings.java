/*
 * Bundles what a scan needs: the cloud job ticket for the scan parameters and the options for
 * naming saved pages. Setters return this, so calls can be chained.
 */
package com.obvovan.mfc.brprint.v2.dev.scan;

import android.annotation.SuppressLint;

import com.obvovan.mfc.gcp.descriptor.CJT;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class ScanSettings {
    /**
     * Build scan settings with the scan parameters from CloudJobTicket and the output options.
     */
    private CJT.CloudJobTicket cloudJobTicket;
    private OutputOptions  outputOptions;

    @SuppressFBWarnings(value = {"DMI_HARDCODED_ABSOLUTE_FILENAME"}, justification = "For L38, dummy default path.(ZZPX0890)")
    @Accessors(chain = true)
    public static class OutputOptions {
        @SuppressLint("SdCardPath")
        @Getter
        @Setter
        @NonNull
        private File outputDir = new File("/sdcard");
        @Getter
        @Setter
        @NonNull
        private String fileNameFormat = "scanfile%03d.jpg";
        @Getter
        @Setter
        private int startIndex = 0;
    }
}
