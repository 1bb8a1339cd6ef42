package com.obvovan.bflog.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the logger's settings from a properties file shipped as a Java resource.
 */
public final class ResourceUtils {

    private static final String COMMON_PREFIX = "common.";

    private ResourceUtils() {
    }

    private static Properties load(String file) throws IOException {
        // Looked up through the class loader, so the name is relative to the classpath root, with
        // no leading slash.
        InputStream in = ResourceUtils.class.getClassLoader().getResourceAsStream(file);
        if (in == null) {
            throw new FileNotFoundException(file);
        }
        try {
            Properties properties = new Properties();
            // Properties.load(InputStream) reads the file as ISO 8859-1.
            properties.load(in);
            return properties;
        } finally {
            // Closed even when load throws.
            in.close();
        }
    }

    /** Returns the value of key, or null when the file has no such key. */
    public static String getStringProperty(String file, String key) throws IOException {
        // The file is read again on every call; nothing is cached.
        return load(file).getProperty(key);
    }

    /** Returns the "common." entries, which every log entry carries. */
    public static Map<String, String> getDefalutValuesForLog(String file) throws IOException {
        Properties properties = load(file);
        Map<String, String> values = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(COMMON_PREFIX)) {
                // Keys keep their "common." prefix in the map.
                values.put(key, properties.getProperty(key));
            }
        }
        return values;
    }
}
