/*
 * Declares an empty package-private class with no fields, methods or state.
 */
package com.obvovan.mfc.bbeam.nfc.utility;

class NfcUtilityStub {
}
