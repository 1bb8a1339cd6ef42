package com.galbeza.bloomsdk.rasterizerextensionpack

/**
 * @property type RasterizerType which is raise exception
 * @property waitTimeSec wait time in seconds
 * @property msg error message
 */
class RasterizeNotYetException(type: Int,
                               val waitTimeSec: Int,
                               msg: String = "RasterizeNotYetException")
    : RasterizeException(type, value = RasterizeException.valueNotYet, msg = msg)
