package com.obvovan.sdk.remotecopy.capability;

import java.util.ArrayList;

/**
 * Whether a device offers fit-to-page copies, and whether it is chosen.
 */
public class CopyFitToPageCapability {
    public ArrayList<Boolean> fitToPages = new ArrayList<>();
    public boolean fitToPage;

    /** The device offers fit-to-page: both choices, off and on, become available. */
    public void setFitToPages() {
        // Clearing first means repeated calls never add the off/on pair twice.
        fitToPages.clear();
        fitToPages.add(Boolean.FALSE);
        fitToPages.add(Boolean.TRUE);
    }
}
