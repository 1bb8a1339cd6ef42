/*
 * Server failure that also carries an Int leftTime, with no cause.
 */
package com.galbeza.bloomsdk.rasterizerextensionpack.office

class Office2ImageSvrNotYetException(cmd: Office2ImageCmd, errorCode:String, val leftTime:Int, msg: String = "") : Office2ImageSvrException(cmd, errorCode, msg)
