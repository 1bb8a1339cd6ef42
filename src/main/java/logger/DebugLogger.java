/*
 * Implements Logger with its level at Error, and nothing in the class changes it. debug acts only
 * at the Debug level. error looks up a caller location once for each message line and then once
 * more.
 */
package logger;

import com.microsoft.graph.logger.LoggerLevel;

public class DebugLogger implements Logger {
    private LoggerLevel level = LoggerLevel.Error;

    // Describes the caller's stack frame as "Class[method] - line".
    private String callerLocation() {
        try {
            return
                Thread.currentThread().getStackTrace()[4].getClassName()
                .substring(Thread.currentThread().getStackTrace()[4].getClassName().lastIndexOf(".")+1)
                + "["
                + Thread.currentThread().getStackTrace()[4].getMethodName()
                + "] - "
                + Thread.currentThread().getStackTrace()[4].getLineNumber();

        }catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    @Override
    public void debug(String message) {
        // With the level held at Error, the Debug branch is not reached.
        switch(level) {
            case Debug:
                String[] messageList=message.split("\n");
                for(String s:messageList) {
                    callerLocation();
                }
                break;
            case Error:
            default:
                break;
        }
    }

    @Override
    public void error(String message, Throwable throwable) {
        level.ordinal();
        String[] loMessageList=message.split("\n");
        for(String s:loMessageList) {
            callerLocation();
        }
        callerLocation();
    }

    @Override
    public LoggerLevel getLevel() {
        return level;
    }
}
