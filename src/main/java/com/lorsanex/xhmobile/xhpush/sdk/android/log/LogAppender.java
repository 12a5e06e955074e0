/*
 * Sink that receives each LogEvent that passes DefaultLoggerImpl's level filter, after the event
 * has been printed to the console.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.log;

public interface LogAppender {

    void append(LogEvent logEvent);
}
