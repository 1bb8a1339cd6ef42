package com.obvovan.sdk.lmprinter;

public interface PrinterService {
}
