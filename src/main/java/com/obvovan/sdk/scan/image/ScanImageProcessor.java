package com.obvovan.sdk.scan.image;

public class ScanImageProcessor {
}
