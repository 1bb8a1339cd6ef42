package com.obvovan.bflog.adapter.utils;

import com.obvovan.bflog.utils.ResourceUtils;

import java.io.IOException;

/**
 * Settings lookup for the adapter classes; the properties file is the logger's own.
 */
public final class AdaptedResourceUtils {

    private AdaptedResourceUtils() {
    }

    public static String getStringProperty(String file, String key) throws IOException {
        // Passes straight through; a file missing from the classpath throws FileNotFoundException.
        return ResourceUtils.getStringProperty(file, key);
    }
}
