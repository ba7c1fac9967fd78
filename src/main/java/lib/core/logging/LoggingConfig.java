/*
 * Holds the global debug flag and the error reporter. By default the reporter logs the full stack
 * trace at error level under the tag "ErrorReporter".
 */
package lib.core.logging;

import android.util.Log;

public class LoggingConfig {

    public interface ErrorReporter {
        void report(Throwable throwable);
    }

    private static boolean debug;
    private static ErrorReporter errorReporter = throwable -> Log.e("ErrorReporter", Log.getStackTraceString(throwable));

    public static boolean isDebug() {
        return debug;
    }

    public static ErrorReporter errorReporter() {
        return errorReporter;
    }
}
