package com.obvovan.mfc.brprint.v2.conv;

import com.obvovan.mfc.gcp.descriptor.CJT;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * The settings of one conversion: the print ticket it is made for, the output resolution, the
 * page range (0 or less means "from the start" / "to the end") and the server's file id once the
 * source is uploaded.
 */
@Getter
@ToString
@EqualsAndHashCode
public class CloudConvertJobTicket implements Serializable {

    private static final long serialVersionUID = 1L;

    private CJT.CloudJobTicket cloudJobTicket = null;
    private int xdpi = 300;
    private int ydpi = 300;
    /**
     * Page numbers are zero-based: the office converter sends fromPage + 1, so 2 here asks for the
     * third page.
     */
    private int fromPage = 0;
    private int toPage = 0;
    private String fileId = null;

    public CloudConvertJobTicket() {
    }

    /**
     * A shallow copy: cloudJobTicket is the same object in both tickets, so changing it through
     * one shows in the other.
     */
    public CloudConvertJobTicket(CloudConvertJobTicket src) {
        this.cloudJobTicket = src.cloudJobTicket;
        this.xdpi = src.xdpi;
        this.ydpi = src.ydpi;
        this.fromPage = src.fromPage;
        this.toPage = src.toPage;
        this.fileId = src.fileId;
    }

    public CloudConvertJobTicket setCloudJobTicket(CJT.CloudJobTicket cloudJobTicket) {
        this.cloudJobTicket = cloudJobTicket;
        return this;
    }

    public CloudConvertJobTicket setXdpi(int xdpi) {
        this.xdpi = xdpi;
        return this;
    }

    public CloudConvertJobTicket setYdpi(int ydpi) {
        this.ydpi = ydpi;
        return this;
    }

    public CloudConvertJobTicket setFromPage(int fromPage) {
        this.fromPage = fromPage;
        return this;
    }

    public CloudConvertJobTicket setToPage(int toPage) {
        this.toPage = toPage;
        return this;
    }

    public CloudConvertJobTicket setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }
}
