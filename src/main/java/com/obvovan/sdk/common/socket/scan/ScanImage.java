package com.obvovan.sdk.common.socket.scan;

public class ScanImage {
}
