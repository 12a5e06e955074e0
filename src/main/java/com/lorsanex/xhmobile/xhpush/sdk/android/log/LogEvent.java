/*
 * Holds one log record's level, text, time, logger name and optional throwable, all fixed when it
 * is built, and renders the record as a single line. The line is the formatted time, the logger
 * name and the message, with the throwable after them when there is one.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.log;

import com.lorsanex.xhmobile.xhpush.common.util.DateUtil;

import java.util.Date;

/**
 * One log record as DefaultLoggerImpl hands it to a LogAppender; level is a LogLevel value.
 */
public class LogEvent {

    private int level;
    private String message;
    private Date logTime;
    private String logName;
    private Throwable throwable;

    public LogEvent(int level, String message, Date logTime, String logName, Throwable throwable) {
        this.level = level;
        this.message = message;
        this.logTime = logTime;
        this.logName = logName;
        this.throwable = throwable;
    }

    public int getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public Date getLogTime() {
        return logTime;
    }

    public String getLogName() {
        return logName;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        // Only the throwable's toString is appended, not its stack trace.
        return DateUtil.formatDate(logTime) + " " + logName + ":" + message
                + (throwable != null ? " " + throwable : "");
    }
}
