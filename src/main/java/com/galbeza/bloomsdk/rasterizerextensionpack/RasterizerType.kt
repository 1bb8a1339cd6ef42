package com.galbeza.bloomsdk.rasterizerextensionpack

/**
 * Kinds of rasterizer; the id is the type reported in a [RasterizeException].
 */
enum class RasterizerType(val id: Int) {
    IMAGE(0),
    PDF(1),
    TEXT(2),
    /**
     * OFFICE is only in this package's type list.
     */
    OFFICE(3)
}
