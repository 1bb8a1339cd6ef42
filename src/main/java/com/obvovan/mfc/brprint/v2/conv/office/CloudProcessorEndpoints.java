package com.obvovan.mfc.brprint.v2.conv.office;

import android.net.Uri;

/**
 * Base URIs of the cloud processor, one global and one for China.
 */
public class CloudProcessorEndpoints {

    protected static final Uri GLOBAL_ENDPOINT
            = Uri.parse("https://cloudprocessor.example/CloudProcessor");
    protected static final Uri CHINA_ENDPOINT
            = Uri.parse("https://cloudprocessor-cn.example/CloudProcessor");

}
