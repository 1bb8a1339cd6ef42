/*
 * Fixes the value code at valueNotYet and adds waitTimeSec.
 */
package com.galbeza.bloomsdk.rasterizer

class RasterizeNotYetException(
    type: Int,
    val waitTimeSec: Int,
    msg: String = "RasterizeNotYetException"
) :
    RasterizeException(type, valueNotYet, msg)
