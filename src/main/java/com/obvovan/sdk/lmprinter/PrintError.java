package com.obvovan.sdk.lmprinter;

public class PrintError {
}
