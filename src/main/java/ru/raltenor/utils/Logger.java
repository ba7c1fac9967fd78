/*
 * Static logging front end in which each method checks the shared logType and writes to
 * android.util.Log or standard error only in CONSOLE mode; in FLURRY and NONE mode nothing is
 * output. The mode starts as NONE and changes only through setLogType. debugChunked pretty-prints
 * JSON and splits long text, debugDelimited surrounds one line with short sleeps, and d, i and e
 * are aliases for debug, info and errorWithThrowable.
 */
package ru.raltenor.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Logger {

	private static class UnhandledException extends RuntimeException {

    }

    /**
     * Тип логирования, ошибки, информация
     */
    public enum ShowLogType {
        /**
         * Отображать ошибки в системной консоли
         */
        CONSOLE,

        /**
         * Accepted by setLogType, but no method has a case for it, so this mode logs nothing.
         */
        FLURRY,
        
        /**
         * Не записывать ошибки нигде
         */
        NONE
    }
    
    private static ShowLogType logType = ShowLogType.NONE;

    public static void setLogType(ShowLogType type) {
        // Null maps to NONE, so the switch statements never receive a null enum, which would throw
        // NullPointerException.
        logType = type != null ? type : ShowLogType.NONE;
    }
    
    private static void pauseBetweenLogs() {
        try {
            // Catching InterruptedException here clears the thread's interrupt flag without
            // restoring it.
            Thread.sleep(50);
        } catch (InterruptedException ex) {
        }
    }

    public static void debug(String tag, String message) {
        switch (logType) {
            case CONSOLE:
                Log.d(tag, message);
                break;
        }
    }

    public static void debugChunked(String tag, String message) {
        switch (logType) {
            case CONSOLE:
                // message must not be null, since formatJson calls startsWith on it. The text is
                // cut into pieces of at most 1000 chars: 2500 chars log as 1000, 1000 and 500, and
                // an empty string logs nothing.
                message = formatJson(message);
                while (message.length() > 0) {
                    int length = Math.min(message.length(), 1000);
                    Log.d(tag, message.substring(0, length));
                    message = message.substring(length, message.length());
                }
                break;
        }
    }

    public static void debugDelimited(String tag, String message) {
        switch (logType) {
            case CONSOLE:
                // Sleeps 50 ms before and after the line, blocking the calling thread for about
                // 100 ms, and only in CONSOLE mode.
                pauseBetweenLogs();
                Log.d(tag, message);
                pauseBetweenLogs();
                break;
        }
    }

    public static void error(String tag, String message) {
        switch (logType) {
            case CONSOLE:
                Log.e(tag, message);
                break;
        }
    }

    public static void warn(String tag, String message) {
        switch (logType) {
            case CONSOLE:
                Log.w(tag, message);
                break;
        }
    }

    public static void info(String tag, String message) {
        switch (logType) {
            case CONSOLE:
                Log.i(tag, message);
                break;
        }
    }

    public static void verbose(String tag, String message) {
        switch (logType) {
            case CONSOLE:
                Log.v(tag, message);
                break;
        }
    }

    public static void d(String tag, String message) { debug(tag, message); }

    public static void i(String tag, String message) { info(tag, message); }

    public static void e(String tag, String message, Throwable throwable) { errorWithThrowable(tag, message, throwable); }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        switch (logType) {
            case CONSOLE:
                Log.e(tag, message, throwable);
                break;
        }
    }

    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        switch (logType) {
            case CONSOLE:
                Log.w(tag, message, throwable);
                break;
        }
    }

    public static void logException(Throwable e) {
        switch (logType) {
            case CONSOLE:
                e.printStackTrace();
                break;
        }
    }


	/**
	 * Input starting with { is parsed as an object and anything else as an array, then reprinted
	 * with a two-space indent; text that fails to parse is logged and returned unchanged.
	 */
	private static String formatJson(String json) {
		try {
			if (json.startsWith("{"))
				return new JSONObject(json).toString(2);
			else 
				return new JSONArray(json).toString(2);
		} catch (JSONException e) {
			logException(e);
		}
        return json;
    }

    /**
     * Unlike the other methods, this works whatever logType is set.
     */
    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
