/*
 * Life-status value whose code lookup is limited to the list LifeStatus.getStatusOkAndReplace
 * returns. Parsing and the UNKNOWN starting value come from LifeStatusValue; this class only fixes
 * the list and adds its own name in toString.
 */
package com.obvovan.mfc.mfcpcontrol.mib.brim;

public class LifeStatusOkValue extends LifeStatusValue {

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="fields">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="setters">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="private static method">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="constructors">

    LifeStatusOkValue() {
        // The list is fetched once here and kept by LifeStatusValue for every later mapValue call
        // on this object.
        super(LifeStatus.getStatusOkAndReplace());
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="package scope methods">

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
    // <editor-fold desc="override">

    @Override
    public String toString() {
        // describe adds LifeStatusOkValue(...) around the parent's text only when this is the
        // exact runtime class.
        return describe(LifeStatusOkValue.class, this, super.toString());
    }

    // </editor-fold>

    // ---------------------------------------------------------------------------------------------
}
