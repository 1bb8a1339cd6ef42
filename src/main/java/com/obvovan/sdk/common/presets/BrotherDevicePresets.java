package com.obvovan.sdk.common.presets;

public class BrotherDevicePresets {
}
