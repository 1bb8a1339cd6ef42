/*
 * Connects a CloudService to its view: the constructor registers the view as the service's
 * callback, loadFile starts listing an id and reports any nonzero start code as a failure, and
 * close stops listing.
 */
package com.obvovan.mfc.brprint.v2.ui.cloudservice.common;

public class CloudServicePresenter {

    private CloudService model;
    private CloudServiceCallback view;

    public CloudServicePresenter(CloudService model, CloudServiceCallback view) {
        this.model = model;
        model.setCallback(view);
        this.view = view;
    }

    public void loadFile(String id) {
        int errorCode;
        errorCode = model.startListing(id);
        if (errorCode != 0) {
            view.onListingFailed(new Exception());
        }
    }

    public void close(){
        model.stopListing();
    }
}
