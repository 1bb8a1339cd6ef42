/*
 * Holds the details of one outgoing fax job: model name, page and fax counts, page content label
 * and PDF conversion mode, plus the inherited edit and rotate values.
 */
package com.obvovan.mfc.brprint.v2.googleanalytics;

public class GAFaxTxInfo extends GAEditInfo implements GATrackedInterface {
    /**
     * modelName and pdfConvertMode start empty, and their setters throw on null. pageContent has
     * no default and stays null until it is set.
     */
    String modelName = "";
    long pageCount;
    long faxCount;
    GALabel pageContent;
    String pdfConvertMode = "";

    public void setModelName(String modelName) {
        if (modelName == null) {
            throw new NullPointerException("modelName");
        }
        this.modelName = modelName;
    }

    public void setPageCount(long pageCount) {
        this.pageCount = pageCount;
    }

    public void setFaxCount(long faxCount) {
        this.faxCount = faxCount;
    }

    public void setPageContent(GALabel pageContent) {
        this.pageContent = pageContent;
    }

    public void setPdfConvertMode(String pdfConvertMode) {
        if (pdfConvertMode == null) {
            throw new NullPointerException("pdfConvertMode");
        }
        this.pdfConvertMode = pdfConvertMode;
    }
}
