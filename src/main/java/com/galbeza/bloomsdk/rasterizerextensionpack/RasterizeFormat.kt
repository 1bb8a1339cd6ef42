package com.galbeza.bloomsdk.rasterizerextensionpack

/**
 * Image formats a rasterizer writes.
 */
enum class RasterizeFormat {
    PNG,
    /**
     * JPEG exists here, unlike the plain rasterizer package's format list.
     */
    JPEG
}
