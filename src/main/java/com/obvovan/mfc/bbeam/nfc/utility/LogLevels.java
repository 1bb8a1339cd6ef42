package com.obvovan.mfc.bbeam.nfc.utility;

import java.util.logging.Level;

/**
 * The type Log levels.
 */
public class LogLevels {
    /**
     * For error or warning
     */
    public static final Level warningLevel = Level.WARNING;
    /**
     * For information e.g. just life cycle
     */
    public static final Level infoLevel = Level.INFO;
    /**
     * For default logging. Note: Default is infoLevel.
     */
    public static final Level defaultLevel = infoLevel;
}
