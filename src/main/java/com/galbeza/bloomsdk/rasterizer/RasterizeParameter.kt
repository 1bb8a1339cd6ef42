/*
 * Holds the source file, cache directory, output size, antialias flag and output format.
 */
package com.galbeza.bloomsdk.rasterizer

import java.io.File

open class RasterizeParameter (
        val srcFile: File,
        val cacheDir: File,
        val outputWidth: Int,
        val outputHeight: Int,
        val antialias: Boolean,
        val outputFormat: RasterizeFormat)
