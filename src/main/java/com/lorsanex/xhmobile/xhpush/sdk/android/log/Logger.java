/*
 * Logging contract with one method per severity, an error variant that carries a throwable, and a
 * name setter used after reflective construction.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.log;

public interface Logger {

    void trace(String msg);

    void debug(String msg);

    void info(String msg);

    void warn(String msg);

    void error(String msg);

    void error(String msg, Throwable throwable);

    void setLogName(String logName);

}
