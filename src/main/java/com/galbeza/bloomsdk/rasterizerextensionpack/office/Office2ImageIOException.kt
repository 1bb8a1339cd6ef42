/*
 * I/O failure for a command, keeping the underlying Throwable as cause.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

class Office2ImageIOException(cmd: Office2ImageCmd,  msg: String = "", cause: Throwable? = null) : Office2ImageException(cmd, msg, cause)
