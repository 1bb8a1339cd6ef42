/*
 * Holds the settings of a scan-and-send command as wire-form strings, mapped to named keys by the
 * @Key annotations, together with acknowledgement URLs and one transmission profile. Typed setters
 * convert enums through SerioValues.toSerio before storing them, and typed getters parse the
 * stored strings back through each enum's lookup, so callers never handle the raw text. The CIFS,
 * FTP and SMTP accessors all share the single txProfiles field, so whichever of those setters runs
 * last decides which destination is kept. toJSONObject extends the base JSON with the parsed
 * values.
 */
package com.obvovan.mfc.phoenix.serio.cmd;

import com.obvovan.mfc.phoenix.capabilities.types.Contrast;
import com.obvovan.mfc.phoenix.capabilities.types.Density;
import com.obvovan.mfc.phoenix.capabilities.types.DocumentDuplex;
import com.obvovan.mfc.phoenix.serio.types.ColorMode;
import com.obvovan.mfc.phoenix.serio.types.DocSize;
import com.obvovan.mfc.phoenix.serio.types.FileType;
import com.obvovan.mfc.phoenix.serio.types.Resolution;
import com.obvovan.mfc.phoenix.serio.types.ScanTray;
import com.obvovan.mfc.phoenix.serio.types.Selection3;
import com.obvovan.mfc.phoenix.serio.types.Selection5;
import com.google.api.client.util.Key;

import java.util.List;

public class IoScanAndSend extends IoBase {
    @Key("CmdRecvAckUrl")
    private String cmdRecvAckUrl = "http://localhost";
    @Key("JobStartAckUrl")
    private String jobStartAckUrl = "http://localhost";
    @Key("IoDataCommAckUrl")
    private String ioDataCommAckUrl = "http://localhost";
    @Key("JobStatusAckUrl")
    private String jobStatusAckUrl = "http://localhost";
    @Key("JobFinAckUrl")
    private String jobFinAckUrl = "http://localhost";

    /**
     * Holds one destination profile at a time; see setCifs, setFtp and setSmtp for how it is
     * replaced.
     */
    @Key("TxProfiles")
    private TxProfiles txProfiles;

    /**
     * The scan settings are kept as the strings that travel on the wire. Each is null until set or
     * parsed, and its getter turns the text into an enum value.
     */
    @Key("ScanTray")
    private String scanTray;
    @Key("ColorMode")
    private String colorMode;
    @Key("Resolution")
    private String resolution;
    @Key("DocSize")
    private String docSize;
    @Key("Density")
    private String density;
    @Key("Contrast")
    private String contrast;
    @Key("JpgQuality")
    private String jpgQuality;
    @Key("FileType")
    private String fileType;
    @Key("DuplexScanEnable")
    private String duplexScanEnable;
    @Key("ShortEdgeBinding")
    private String shortEdgeBinding;

    /**
     * True when the device reports two-sided scanning on either the long or the short edge, and
     * false for a null list. Example: [TwoSidedShortEdge] gives true.
     */
    public static boolean isApplicableDuplexScanEnable(List<DocumentDuplex> duplexSupport) {
        if (duplexSupport == null) return false;
        if (duplexSupport.contains(DocumentDuplex.TwoSidedLongEdge)) return true;
        if (duplexSupport.contains(DocumentDuplex.TwoSidedShortEdge)) return true;
        return false;
    }

    /**
     * Short-edge binding applies only when TwoSidedShortEdge is listed, so a list holding only
     * TwoSidedLongEdge gives false.
     */
    public static boolean isApplicableShortEdgeBinding(List<DocumentDuplex> duplexSupport) {
        if (duplexSupport == null) return false;
        if (duplexSupport.contains(DocumentDuplex.TwoSidedShortEdge)) return true;
        return false;
    }

    /**
     * Walks from txProfiles to its Cifs entry and returns null as soon as either link is missing,
     * so a profile with only FTP or SMTP set yields null here.
     */
    public CifsParams getCifs() {
        TxProfiles txProfiles = getTxProfiles();
        if (txProfiles == null) return null;
        Cifs cifs = txProfiles.getCifs();
        if (cifs == null) return null;
        return cifs.getCifsParams();
    }

    public ColorMode getColorMode() {
        return ColorMode.nameValueOf(colorMode);
    }

    public Selection5 getContrast() {
        return Selection5.valueOfSerio(contrast);
    }

    public Selection5 getDensity() {
        return Selection5.valueOfSerio(density);
    }

    public DocSize getDocSize() {
        return DocSize.valueOfSerio(docSize);
    }

    public FileType getFileType() {
        return FileType.valueOfSerio(fileType);
    }

    /**
     * Uses the same null-tolerant walk as getCifs, going through the Ftp entry instead.
     */
    public FtpParams getFtp() {
        TxProfiles txProfiles = getTxProfiles();
        if (txProfiles == null) return null;
        Ftp ftp = txProfiles.getFtp();
        if (ftp == null) return null;
        return ftp.getFtpParams();
    }

    public Selection3 getJpgQuality() {
        return Selection3.valueOfSerio(jpgQuality);
    }

    public Resolution getResolution() {
        return Resolution.valueOfSerio(resolution);
    }

    public ScanTray getScanTray() {
        return ScanTray.nameValueOf(scanTray);
    }

    public Smtp getSmtp() {
        TxProfiles txProfiles = getTxProfiles();
        if (txProfiles == null) return null;
        return txProfiles.getSmtp();
    }

    public TxProfiles getTxProfiles() {
        return txProfiles;
    }

    /**
     * Boolean.valueOf gives true only for the text true in any letter case, so values such as yes
     * or 1 read as false, and so does null.
     */
    public boolean isDuplexScanEnable() {
        if (this.duplexScanEnable == null) return false;
        return Boolean.valueOf(this.duplexScanEnable.toLowerCase());
    }

    /**
     * Follows the same rule as isDuplexScanEnable: only true, in any case, reads as true.
     */
    public boolean isShortEdgeBinding() {
        if (this.shortEdgeBinding == null) return false;
        return Boolean.valueOf(this.shortEdgeBinding);
    }

    /**
     * Builds a fresh TxProfiles holding only the CIFS entry, which discards any FTP or SMTP
     * profile set earlier. Passing null clears the whole profile, not just CIFS.
     */
    public void setCifs(CifsParams cifsParams) {
        if (cifsParams == null) {
            setTxProfiles(null);
            return;
        }
        Cifs cifs = new Cifs();
        cifs.setCifsParams(cifsParams);
        TxProfiles txProfiles = new TxProfiles();
        txProfiles.setCifs(cifs);
        setTxProfiles(txProfiles);
    }

    /**
     * Callers must pass a non-null value, because toString is called on it. The stored text is
     * whatever SerioValues.toSerio makes of that string.
     */
    public void setColorMode(ColorMode value) {
        this.colorMode = SerioValues.toSerio(value.toString());
    }

    public void setContrast(Selection5 contrast) {
        this.contrast = SerioValues.toSerio(contrast.toString());
    }

    public void setDensity(Selection5 density) {
        this.density = SerioValues.toSerio(density.toString());
    }

    public void setDocSize(DocSize docSize) {
        this.docSize = SerioValues.toSerio(docSize.toString());
    }

    /**
     * Stores the text true or false, which isDuplexScanEnable reads back unchanged.
     */
    public void setDuplexScanEnable(boolean enable) {
        this.duplexScanEnable = String.valueOf(enable);
    }

    public void setFileType(FileType fileType) {
        this.fileType = SerioValues.toSerio(fileType.toString());
    }

    /**
     * Replaces the whole profile with one that holds only FTP, and null clears every destination.
     */
    public void setFtp(FtpParams ftpParams) {
        if (ftpParams == null) {
            setTxProfiles(null);
            return;
        }
        Ftp ftp = new Ftp();
        ftp.setFtpParams(ftpParams);
        TxProfiles txProfiles = new TxProfiles();
        txProfiles.setFtp(ftp);
        setTxProfiles(txProfiles);
    }

    public void setJpgQuality(Selection3 jpgQuality) {
        this.jpgQuality = SerioValues.toSerio(jpgQuality.toString());
    }

    public void setResolution(Resolution resolution) {
        this.resolution = SerioValues.toSerio(resolution.toString());
    }

    public void setScanTray(ScanTray scanTray) {
        this.scanTray = SerioValues.toSerio(scanTray.toString());
    }

    public void setShortEdgeBinding(boolean enable) {
        this.shortEdgeBinding = String.valueOf(enable);
    }

    /**
     * SMTP is stored directly, without the wrapper object used for CIFS and FTP. The profile is
     * still rebuilt, so other destinations are dropped.
     */
    public void setSmtp(Smtp smtp) {
        if (smtp == null) {
            setTxProfiles(null);
            return;
        }
        TxProfiles txProfiles = new TxProfiles();
        txProfiles.setSmtp(smtp);
        setTxProfiles(txProfiles);
    }

    public void setTxProfiles(TxProfiles txProfiles) {
        this.txProfiles = txProfiles;
    }

    @Override
    public org.json.JSONObject toJSONObject() throws org.json.JSONException {
        org.json.JSONObject json = super.toJSONObject();

        // Keys come from class simple names, so Density and Contrast take the names of the
        // capabilities types while their values are Selection5 names. org.json removes a key whose
        // value is null, so a missing profile leaves no TxProfiles entry.
        json.put(TxProfiles.class.getSimpleName(), getTxProfiles() != null ? getTxProfiles().toJSONObject() : null);
        json.put(ScanTray.class.getSimpleName(), getScanTray().name());
        json.put(ColorMode.class.getSimpleName(), getColorMode().name());
        json.put(Resolution.class.getSimpleName(), getResolution().name());
        json.put(DocSize.class.getSimpleName(), getDocSize().name());
        json.put(Density.class.getSimpleName(), getDensity().name());
        json.put(Contrast.class.getSimpleName(), getContrast().name());
        // Selection3 alone would not say which setting it holds, so the key gets a prefix and
        // becomes JpgQuality.Selection3.
        json.put("JpgQuality." + Selection3.class.getSimpleName(), getJpgQuality().name());
        json.put(FileType.class.getSimpleName(), getFileType().name());
        // Writes the parsed booleans, so a flag that was never set appears as false.
        json.put("DuplexScanEnable", isDuplexScanEnable());
        json.put("ShortEdgeBinding", isShortEdgeBinding());

        return json;
    }
}
