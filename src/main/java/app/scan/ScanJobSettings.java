/*
 * Holds the options that ScanJob checks against the scanner's capabilities and turns into command
 * parameters; each field starts at a default such as A4, simplex, full color, 200 by 200 and
 * automatic source.
 */
package app.scan;

import com.obvovan.sdk.common.device.ColorProcessing;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.Resolution;
import com.obvovan.sdk.common.device.scanner.ScanPaperSource;
import com.obvovan.sdk.common.device.scanner.ScanSpecialMode;

public class ScanJobSettings
{
    public MediaSize paperSize = MediaSize.A4;
    public Duplex duplex = Duplex.Simplex;
    public ColorProcessing colorMode = ColorProcessing.FullColor;
    public Resolution resolution = new Resolution(200, 200);
    public ScanPaperSource paperSource = ScanPaperSource.AUTO;
    /**
     * When true, commit() has the device estimate the page size, or uses corner scan on document
     * scanners.
     */
    public boolean autoDocumentSize = false;
    public boolean disableCorrection = false;
    public ScanSpecialMode specialMode = ScanSpecialMode.NORMAL_SCAN  ;
}
