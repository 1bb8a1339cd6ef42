/*
 * Treats an image as a one-page document that needs no rendering. The document info always reports
 * one page, and rasterize returns the source file for any index without checking it. close has
 * nothing to release.
 */
package com.galbeza.bloomsdk.rasterizer.image

import com.galbeza.bloomsdk.rasterizer.DocumentInfo
import com.galbeza.bloomsdk.rasterizer.RasterizeParameter
import com.galbeza.bloomsdk.rasterizer.Rasterizer
import com.galbeza.bloomsdk.rasterizer.RasterizerType

import java.io.File

class ImageRasterizer(param: ImageRasterizeParameter) : Rasterizer {
    override var param: RasterizeParameter = param
    override val type: RasterizerType = RasterizerType.IMAGE
    override fun close() = Unit

    override fun getDocumentInfo(): DocumentInfo = DocumentInfo(1)

    override fun rasterize(index: Int): File = param.srcFile
}
