package com.galbeza.bloomsdk.rasterizer.text.icu.text;

public class CharsetDetector {
}
