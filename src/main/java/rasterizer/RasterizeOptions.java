package rasterizer;

import com.galbeza.bloomsdk.rasterizer.RasterizeFormat;
import com.galbeza.bloomsdk.rasterizer.RasterizeParameter;

import java.io.File;

/**
 * The parameters of a local PDF conversion: the source, the folder for the page images, the page
 * image size in pixels, antialiasing and the document password (null or empty for none).
 */
public class RasterizeOptions extends RasterizeParameter {
    private final String password;

    public RasterizeOptions(File srcFile, File cacheDir, int outputWidth, int outputHeight, boolean antialias, String password) {
        // Pages always come out as PNG; the format is not a parameter.
        super(srcFile, cacheDir, outputWidth, outputHeight, antialias, RasterizeFormat.PNG);
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
