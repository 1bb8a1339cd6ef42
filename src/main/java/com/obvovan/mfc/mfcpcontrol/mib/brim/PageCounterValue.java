/*
 * A CountValue for the entry with id 0, labelled with this class by toString.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class PageCounterValue extends CountValue {
    @Override
    public String toString() {
        return describe(PageCounterValue.class, this, super.toString());
    }
}
