/*
 * Creates a named Logger. If ApplicationContext maps Logger's class name to an implementation
 * class, that class is built through its no-argument constructor and then given the name.
 * Otherwise a DefaultLoggerImpl is built. Each call returns a new instance.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.log;

import com.lorsanex.xhmobile.xhpush.sdk.android.context.ApplicationContext;

public class LoggerFactory {

    public static Logger getLogger(Class clazz) {
        return getLogger(clazz.getName());
    }

    public static Logger getLogger(String logName) {
        Class clazz = ApplicationContext.getImplClass(Logger.class.getName());
        Logger log = null;
        if (clazz == null) {
            log = new DefaultLoggerImpl(logName);
        } else {
            try {
                // Reflection failures are rethrown as RuntimeException, so callers need no checked
                // handling. A registered class that does not implement Logger fails here with
                // ClassCastException.
                log = (Logger) clazz.newInstance();
                log.setLogName(logName);
            } catch (InstantiationException e) {
                throw new RuntimeException("创建Logger实例时出现异常", e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("创建Logger实例时出现异常，请检查构造器", e);
            }
        }
        return log;
    }
}
