package com.obvovan.sdk.scan;

public class ScanParameters {
}
