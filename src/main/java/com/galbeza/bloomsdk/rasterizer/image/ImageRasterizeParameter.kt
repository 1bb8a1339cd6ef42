/*
 * Parameters for a single image: the file, cache directory and output size go to
 * RasterizeParameter with antialiasing off and PNG format.
 */
package com.galbeza.bloomsdk.rasterizer.image

import com.galbeza.bloomsdk.rasterizer.RasterizeFormat
import com.galbeza.bloomsdk.rasterizer.RasterizeParameter

import java.io.File

class ImageRasterizeParameter(
    imageFile: File,
    cacheDir: File,
    outputWidth: Int,
    outputHeight: Int,
) : RasterizeParameter(imageFile, cacheDir, outputWidth, outputHeight, false, RasterizeFormat.PNG)
