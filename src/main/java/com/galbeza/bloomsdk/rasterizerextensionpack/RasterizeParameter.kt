package com.galbeza.bloomsdk.rasterizerextensionpack

import java.io.File

/**
 * What to rasterize and how: the source file, the folder for output files, the page size in
 * pixels and whether to smooth edges. A temporary source file is deleted by the rasterizer.
 */
open class RasterizeParameter(
    val srcFile: File,
    val cacheDir: File,
    val outputWidth: Int,
    val outputHeight: Int,
    val antialias: Boolean = false,
    val temporaryFile: Boolean = false
)
