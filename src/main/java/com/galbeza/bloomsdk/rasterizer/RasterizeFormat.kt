package com.galbeza.bloomsdk.rasterizer

/**
 * Image formats a rasterizer writes.
 */
enum class RasterizeFormat {
    /**
     * PNG is the only format this rasterizer package offers.
     */
    PNG
}
