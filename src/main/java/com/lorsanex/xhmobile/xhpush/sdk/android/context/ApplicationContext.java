/*
 * Process-wide static registry with two maps: one from a class to a single instance, and one from
 * a class name to an implementation class. LoggerFactory reads the name map to choose a Logger
 * class, and DefaultLoggerImpl takes its LogAppender from the instance map. Lookups return null
 * when nothing was registered.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.context;

import java.util.HashMap;
import java.util.Map;

public class ApplicationContext {

    private static Map<Class, Object> beans = new HashMap<Class, Object>();

    private static Map<String, Class> classes = new HashMap<String, Class>();

    /**
     * A second call with the same class replaces the instance stored earlier.
     */
    public static <T> void setBean(Class<T> clazz, T obj) {
        beans.put(clazz, obj);
    }

    public static <T> T getBean(Class<T> clazz) {
        return (T)beans.get(clazz);
    }

    public static void setImplClass(String clazz, Class implClass) {

        classes.put(clazz, implClass);
    }

    public static Class getImplClass(String clazz) {
        return classes.get(clazz);
    }


}
