/*
 * Failure carrying an HTTP status code with its command, but no cause.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

class Office2ImageHttpException(cmd: Office2ImageCmd, val httpStatusCode:Int, msg: String = "") : Office2ImageException(cmd, msg)
