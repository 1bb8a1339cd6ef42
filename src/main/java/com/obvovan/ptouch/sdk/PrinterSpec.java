package com.obvovan.ptouch.sdk;

public class PrinterSpec {
}
