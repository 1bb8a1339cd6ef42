package logger;

import com.microsoft.graph.logger.LoggerLevel;

/**
 * Level-aware logging contract whose getLevel lets callers skip building messages the logger will
 * ignore.
 */
public interface Logger {

    /**
     * Logs a debug message
     *
     * @param message the message to log
     */
    void debug(String message);

    /**
     * Logs an error message
     *
     * @param message the message to log
     * @param throwable the exception to log
     */
    void error(String message, Throwable throwable);

    /**
     * The logger level
     */
    LoggerLevel getLevel();
}
