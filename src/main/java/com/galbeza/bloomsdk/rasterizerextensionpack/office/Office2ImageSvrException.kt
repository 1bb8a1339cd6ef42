/*
 * Server-side failure keeping the server's errorCode string, with an optional Exception cause.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

open class Office2ImageSvrException(cmd: Office2ImageCmd, val errorCode:String, msg: String = "", cause: Exception? = null) : Office2ImageException(cmd, msg, cause)
