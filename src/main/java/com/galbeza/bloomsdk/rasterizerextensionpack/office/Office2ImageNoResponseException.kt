/*
 * Failure carrying only a command and message, without status code or cause.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

class Office2ImageNoResponseException(cmd: Office2ImageCmd,  msg: String = "") : Office2ImageException(cmd, msg)
