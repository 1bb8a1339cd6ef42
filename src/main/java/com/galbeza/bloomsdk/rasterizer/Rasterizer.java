package com.galbeza.bloomsdk.rasterizer;

public class Rasterizer {
}
