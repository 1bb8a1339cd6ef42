package com.galbeza.bloomsdk.rasterizerextensionpack;

public class RasterizeFormat {
}
