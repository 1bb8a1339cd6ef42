/*
 * Wraps an HTTP service, takes an optional credential without storing it, and holds the delegate
 * from setDelegate only weakly.
 */
package com.obvovan.sdk.lmprinter

import java.lang.ref.WeakReference

class HttpConnection (
    private val httpService: PrinterCallbackMarker,
    credential: ChannelCredential?) {
    /**
     * Stays null until setDelegate is called.
     */
    private var delegateRef: WeakReference<PrinterEventMarker>? = null

    enum class HttpStatusCode(val code: Int) {
        Unauthorized(401),

        InternalServerError(500)
    }

    fun setDelegate(delegate: PrinterEventMarker) {
        delegateRef = WeakReference<PrinterEventMarker>(delegate)
    }

    companion object {

    }
}
