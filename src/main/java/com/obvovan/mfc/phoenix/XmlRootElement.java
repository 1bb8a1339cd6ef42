package com.obvovan.mfc.phoenix;

/**
 * Base of the Phoenix model classes that are the root element of a reply document.
 */
public class XmlRootElement extends XmlBase {

    /**
     * A root element that was parsed counts as a successful reply; subclasses add their own status
     * checks.
     */
    public boolean isSuccess() {
        return true;
    }
}
