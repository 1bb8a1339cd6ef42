/*
 * Holds the details of one print job: connection, content, quality, launch type, model, page
 * count, service origin, menu, trays and PDF mode. Most fields have non-null defaults, and every
 * object setter rejects null, so these values stay non-null unless a subclass or package code
 * assigns them directly.
 */
package com.obvovan.mfc.brprint.v2.googleanalytics;

public class GAPrintInfo extends GAEditInfo implements GATrackedInterface {

    /**
     * Defaults apply when a setter is never called. For example, a job that only sets its page
     * count reports Wifi, Picture, Fine and Launch_from_Home, with empty strings for model, menu,
     * trays and PDF mode.
     */
    GALabel interFace = GALabel.Wifi;
    long pageCount;
    String modelName = "";
    GALabel pageContent = GALabel.Picture;
    GALabel quality = GALabel.Fine;
    GALabel launchType = GALabel.Launch_from_Home;
    /**
     * pageCount and isFromService are primitives, so they default to 0 and false and need no null
     * check.
     */
    boolean isFromService = false;
    String menu = "";
    String inputTray = "";
    String outputTray = "";
    String useStdTray = "";
    String pdfConvertMode = "";

    public void setInterFace(GALabel interFace) {
        // The null check keeps the Wifi default from being replaced by null. After a failed call
        // the field still holds its previous label.
        if (interFace == null){
            throw new NullPointerException("interFace");
        }
        this.interFace = interFace;
    }

    public void setPageContent(GALabel pageContent) {
        if (pageContent == null) {
            throw new NullPointerException("pageContent");
        }
        this.pageContent = pageContent;
    }

    public void setQuality(GALabel quality) {
        if (quality == null) {
            throw new NullPointerException("quality");
        }
        this.quality = quality;
    }

    public void setLaunchType(GALabel launchType) {
        if (launchType == null) {
            throw new NullPointerException("launchType");
        }
        this.launchType = launchType;
    }

    public void setModelName(String modelName) {
        if (modelName == null) {
            throw new NullPointerException("modelName");
        }
        this.modelName = modelName;
    }

    public void setPageCount(long pageCount) {
        // Any long is stored as given; the setter does no range check, so zero or negative counts
        // pass through.
        this.pageCount = pageCount;
    }

    public void setFromService(boolean isFromService) {
        this.isFromService = isFromService;
    }

    public void setMenu(String menu) {
        if (menu == null) {
            throw new NullPointerException("menu");
        }
        this.menu = menu;
    }

    public void setInputTray(String inputTray) {
        if (inputTray == null) {
            throw new NullPointerException("inputTray");
        }
        this.inputTray = inputTray;
    }

    public void setOutputTray(String outputTray) {
        if (outputTray == null) {
            throw new NullPointerException("outputTray");
        }
        this.outputTray = outputTray;
    }

    public void setUseStdTray(String useStdTray) {
        if (useStdTray == null) {
            throw new NullPointerException("useStdTray");
        }
        this.useStdTray = useStdTray;
    }

    public void setPdfConvertMode(String pdfConvertMode) {
        if (pdfConvertMode == null) {
            throw new NullPointerException("pdfConvertMode");
        }
        this.pdfConvertMode = pdfConvertMode;
    }
}
