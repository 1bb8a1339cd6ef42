/*
 * Holds the details of one scan job: connection interface, model name, page count and a
 * post-processing label, plus the inherited edit and rotate values.
 */
package com.obvovan.mfc.brprint.v2.googleanalytics;

public class GAScanInfo extends GAEditInfo implements GATrackedInterface {
    GALabel connectInterface = GALabel.Wifi;
    String modelName = "";
    long pageCount;
    /**
     * postType has no default and its setter accepts null, unlike connectInterface and modelName,
     * whose setters throw on null.
     */
    GALabel postType;

    public void setPostType(GALabel postType) {
        this.postType = postType;
    }

    public void setConnectInterface(GALabel connectInterface) {
        if (connectInterface == null) {
            throw new NullPointerException("connectInterface");
        }
        this.connectInterface = connectInterface;
    }

    public void setModelName(String modelName) {
        if (modelName == null) {
            throw new NullPointerException("modelName");
        }
        this.modelName = modelName;
    }

    public void setPageCount(long pageCount) {
        this.pageCount = pageCount;
    }
}
