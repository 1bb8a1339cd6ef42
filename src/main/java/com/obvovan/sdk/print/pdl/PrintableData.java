package com.obvovan.sdk.print.pdl;

import java.io.File;

/**
 * Internal API.
 * A page image ready to be sent: its file, its size in pixels and its resolution.
 */
class PrintableData {
    /**
     * The fields are package-private and start unset: null file, and zero for the sizes and
     * resolution.
     */
    File mDataPath;
    int mWidth;
    int mHeight;
    int mDpi;
}
