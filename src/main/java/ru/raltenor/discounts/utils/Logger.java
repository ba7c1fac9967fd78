/*
 * Sends log calls either to android.util.Log or to Logger2. Each Log-backed level method prints
 * only when RaltenorDiscounts.Options.DEBUG is true. d and the Throwable-only error overloads go
 * to Logger2 with no flag check. dump adds a reflective field printer for debugging.
 */
package ru.raltenor.discounts.utils;

import android.util.Log;

import java.lang.reflect.Field;

import ru.raltenor.core.extension.Logger2;

import ru.raltenor.discounts.RaltenorDiscounts;

public class Logger {

    public static void d(String tag, String msg) {
        Logger2.logDebug(msg, tag);
    }

    /**
     * Starts from the runtime class, so subclass fields show even when obj is typed as a
     * supertype; obj must not be null.
     */
    public static String dump(Object obj) {
        return dump(obj, obj.getClass());
    }

    public static void e(String tag, String msg) {
        if (RaltenorDiscounts.Options.DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    public static void i(String tag, String msg) {
        if (RaltenorDiscounts.Options.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        if (RaltenorDiscounts.Options.DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void loge(String tag, String msg, Throwable e) {
        if (RaltenorDiscounts.Options.DEBUG) {
            Log.e(tag, msg, e);
        }
    }

    public static void v(String tag, String msg) {
        if (RaltenorDiscounts.Options.DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (RaltenorDiscounts.Options.DEBUG) {
            Log.w(tag, msg);
        }
    }

    /**
     * Prints the instance fields declared on cls, then recurses into each superclass below Object
     * and nests its output; for B extends A with x=1 and y=2 the result is "B[x=1, A[y=2]]".
     */
    private static String dump(Object obj, Class<?> cls) {
        boolean hasFields = false;
        StringBuilder sb = new StringBuilder();
        sb.append(cls.getSimpleName());
        sb.append("[");
        Field[] fs = cls.getDeclaredFields();
        for (Field field : fs) {
            // skip static fields
            if ((field.getModifiers() & 8) == 0) {
                // Lets field.get read private fields.
                field.setAccessible(true);
                try {
                    sb.append(field.getName());
                    sb.append("=");
                    sb.append(field.get(obj));
                } catch (IllegalAccessException e) {
                    sb.append("access denied");
                }
                sb.append(", ");
                hasFields = true;
            }
        }
        // When a superclass dump follows, the trailing ", " stays as the separator; it is trimmed
        // only at the last level, and only if a field was appended.
        if (cls.getSuperclass() != Object.class) {
            sb.append(dump(obj, cls.getSuperclass()));
        } else if (hasFields) {
            sb.replace(sb.length() - 2, sb.length(), "");
        }
        sb.append("]");
        return sb.toString();
    }

    public static void e(String tag, String msg, Throwable t) {
        Logger2.logError(t, tag);
    }

    public static void log(String tag, String msg, Throwable e) {
        if (RaltenorDiscounts.Options.DEBUG) {
            Log.v(tag, msg, e);
        }
    }

    /**
     * Logs under a fixed tag rather than a caller-supplied one.
     */
    public static void e(Throwable e) {
        Logger2.logError(e, "ru.raltenor.core");
    }

    public static void logEvent(String name, boolean important) {
    }

    public static void endTimedEvent(String name) {
    }
}
