/*
 * Default Logger that drops events below a minimum level read from configuration. Events that pass
 * are printed to standard output with time, level name, thread and logger name, then handed to a
 * LogAppender. Each constructor clamps the level into 0 to 4, and each log method wraps its
 * message in a LogEvent with the current time and its LogLevel value. The appender is looked up in
 * ApplicationContext once, at construction, so an appender registered after a logger is built
 * never reaches that logger.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.log;

import com.lorsanex.xhmobile.xhpush.common.util.ConfigUtil;
import com.lorsanex.xhmobile.xhpush.common.util.DateUtil;
import com.lorsanex.xhmobile.xhpush.sdk.android.context.ApplicationContext;

import java.util.Date;

public class DefaultLoggerImpl implements Logger {

    /**
     * Ordered to match the LogLevel values 0 to 4, so an event's level can be used directly as the
     * index of its printed name.
     */
    protected String[] levelName = new String[]{"TRACE", "DEBUG", "INFO", "WARN", "ERROR"};

    /**
     * Field initializers run before any constructor body, so the clamping in each constructor
     * always works on this configured value.
     */
    protected int level = ConfigUtil.getInteger("level", "client_log");

    protected LogAppender appender;

    protected String logName;

    public DefaultLoggerImpl() {
        // Example: a configured 7 becomes 4, so only ERROR events pass, and a configured -1
        // becomes 0, so every level passes.
        if (level > 4) {
            level = 4;
        } else if (level < 0) {
            level = 0;
        }
        this.appender = ApplicationContext.getBean(LogAppender.class);
    }

    public DefaultLoggerImpl(Class clazz) {
        if (level > 4) {
            level = 4;
        } else if (level < 0) {
            level = 0;
        }
        this.appender = ApplicationContext.getBean(LogAppender.class);

        this.logName = clazz.getName();
    }

    public DefaultLoggerImpl(String logName) {
        if (level > 4) {
            level = 4;
        } else if (level < 0) {
            level = 0;
        }
        this.appender = ApplicationContext.getBean(LogAppender.class);
        this.logName = logName;
    }

    public void trace(String msg) {
        invokeAppender(new LogEvent(LogLevel.TRACE.getValue(), msg, new Date(), this.logName, null));
    }

    public void debug(String msg) {
        invokeAppender(new LogEvent(LogLevel.DEBUG.getValue(), msg, new Date(), this.logName, null));
    }

    public void info(String msg) {
        invokeAppender(new LogEvent(LogLevel.INFO.getValue(), msg, new Date(), this.logName,null));
    }

    public void warn(String msg) {
        invokeAppender(new LogEvent(LogLevel.WARN.getValue(), msg, new Date(), this.logName,null));
    }

    public void error(String msg) {
        invokeAppender(new LogEvent(LogLevel.ERROR.getValue(), msg, new Date(), this.logName, null));
    }

    public void error(String msg, Throwable throwable) {
        invokeAppender(new LogEvent(LogLevel.ERROR.getValue(), msg, new Date(), this.logName, throwable));
    }

    protected void invokeAppender(LogEvent event) {
        // Events at or above the threshold pass. With level 2, INFO (2), WARN and ERROR are
        // printed, while TRACE and DEBUG are dropped.
        if (event.getLevel() >= level) {
            System.out.println(String.format("%s [%s] %s %s:%s",
                    DateUtil.formatDate(event.getLogTime()),
                    levelName[event.getLevel()],
                    Thread.currentThread().getName(),
                    event.getLogName(),
                    event.getMessage()));
            if (event.getThrowable() != null) {
                event.getThrowable().printStackTrace();
            }
            // When no appender was registered, output goes to the console only.
            if (appender != null) {
                appender.append(event);
            }
        }
    }

    @Override
    public void setLogName(String logName) {
        this.logName = logName;
    }
}
