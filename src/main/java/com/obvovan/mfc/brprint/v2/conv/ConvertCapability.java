package com.obvovan.mfc.brprint.v2.conv;

/**
 * Capability of the cloud conversion service.<br>
 */
public interface ConvertCapability {

    // 変換可能なファイルサイズの上限
    long getCapsSize(long max, String mimeType);
}
