/*
 * Holds the global and China base addresses that CloudPdfClient chooses between.
 */
package com.obvovan.mfc.brprint.v2.conv.pdf;

import android.net.Uri;

class CloudUrls {
    protected static final Uri globalUrl = Uri.parse("https://convert-global.example/FileConvert");
    protected static final Uri chinaUrl = Uri.parse("https://convert-cn.example/FileConvert");
}
