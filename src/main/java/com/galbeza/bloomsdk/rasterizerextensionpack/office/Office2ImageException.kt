/*
 * Base exception tying each failure to the Office2ImageCmd it arose under.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

open class Office2ImageException(val cmd: Office2ImageCmd,  msg: String = "", cause: Throwable? = null) : Exception(msg, cause)
