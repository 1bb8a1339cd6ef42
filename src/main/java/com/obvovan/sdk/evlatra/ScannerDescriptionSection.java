package com.obvovan.sdk.evlatra;

// Not implemented this feature yet.
public class ScannerDescriptionSection {
}
