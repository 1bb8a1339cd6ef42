package com.obvovan.mfc.brprint.v2.conv.office;

import android.net.Uri;

/**
 * Base URIs of the cloud processor, one global and one for China, and the setting that points
 * them at another server.
 */
public class CloudProcessorEndpoints {

    protected static final Uri GLOBAL_ENDPOINT
            = Uri.parse("https://cloudprocessor.example/CloudProcessor");
    protected static final Uri CHINA_ENDPOINT
            = Uri.parse("https://cloudprocessor-cn.example/CloudProcessor");

    /**
     * The base to use for a fixed one: itself, or its path on the server that the system property
     * cloud.address names (a base URL such as http://127.0.0.1:8080).
     */
    public static Uri at(Uri fixed) {
        String address = System.getProperty("cloud.address");
        return address == null ? fixed : Uri.parse(address + fixed.getPath());
    }

}
