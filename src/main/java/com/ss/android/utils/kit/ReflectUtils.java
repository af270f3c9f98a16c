package com.ss.android.utils.kit;

import java.lang.reflect.Method;

/** Calls hidden or newer platform methods that the compile-time API may not show. */
public class ReflectUtils {

    /** Calls the no-argument method of the class on the target; null when it fails. */
    public static Object invokeMethod(Class<?> type, String name, Object target) {
        try {
            Method method = type.getMethod(name);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable t) {
            return null;
        }
    }
}
