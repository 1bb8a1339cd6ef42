/*
 * Base class for the job info classes. It holds an edit string and a rotate string, both null
 * until set, and its setters accept null.
 */
package com.obvovan.mfc.brprint.v2.googleanalytics;

public class GAEditInfo implements GATrackedInterface {
    String edit = null;

    String rotate = null;

    public void setEdit(String edit) {
        this.edit = edit;
    }

    public String getEdit() {
        return edit;
    }

    public void setRotate(String rotate) {
        this.rotate = rotate;
    }

    public String getRotate() {
        return rotate;
    }
}
