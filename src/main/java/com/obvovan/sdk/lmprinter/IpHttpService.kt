/*
 * Implements PrinterCallbackMarker and keeps the IP address string it is built with.
 */
package com.obvovan.sdk.lmprinter

class IpHttpService(private val ipAddress: String) : PrinterCallbackMarker {

    companion object {
    }
}
