package com.obvovan.sdk.lmprinter.setting;

public class MWPrintSettings {
}
