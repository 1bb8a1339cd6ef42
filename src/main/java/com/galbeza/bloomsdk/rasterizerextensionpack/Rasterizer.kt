package com.galbeza.bloomsdk.rasterizerextensionpack

import java.io.File

/**
 * Turns the pages of a document into image files, one page at a time.
 */
interface Rasterizer {
    /**
     * rasterize here never returns null, unlike the plain package's Rasterizer, which gives null
     * for a missing page.
     */
    var param: RasterizeParameter
    val type: RasterizerType

    /** Releases what the rasterizer holds open. */
    fun close()

    @Throws(RasterizeException::class)
    fun getDocumentInfo(): DocumentInfo

    /** The image file of the page at the index (from 0). */
    @Throws(RasterizeException::class)
    fun rasterize(index: Int): File
}
