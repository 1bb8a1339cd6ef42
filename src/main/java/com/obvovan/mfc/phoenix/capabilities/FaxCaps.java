/*
 * Fax capabilities: a received-fax limit plus an inherited constraint mark.
 */
package com.obvovan.mfc.phoenix.capabilities;

/**
 * Fax receive capabilities.
 */
public interface FaxCaps extends ConstrainedCaps {
    int getReceivedFaxMaxCount(int defValue);
}
