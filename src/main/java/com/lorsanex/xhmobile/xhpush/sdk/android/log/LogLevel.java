/*
 * Severity ranks from 0 for TRACE to 4 for ERROR. Loggers compare these numbers, and a higher
 * number means more severe.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.log;

/**
 * 日志事件类型等级，参照log4j标准
 *
 */
public enum LogLevel {

    TRACE(0), DEBUG(1), INFO(2), WARN(3), ERROR(4);

    int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
