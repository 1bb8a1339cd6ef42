package com.galbeza.bloomsdk.rasterizerextensionpack.image

import com.galbeza.bloomsdk.rasterizerextensionpack.RasterizeParameter
import java.io.File

/**
 * A subclass of RasterizeParameter specialized for images.
 * @see RasterizeParameter
 */
class ImageRasterizeParameter internal constructor(
    imageFile: File, cacheDir: File, screenWidth: Int, screenHeight: Int) :
        RasterizeParameter(imageFile, cacheDir, screenWidth, screenHeight, temporaryFile = false)
