package com.obvovan.sdk.lmprinter;

public class GeneralPrintSettings {
}
