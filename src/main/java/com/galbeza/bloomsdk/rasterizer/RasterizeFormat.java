package com.galbeza.bloomsdk.rasterizer;

public class RasterizeFormat {
}
