/*
 * Measures wall-clock milliseconds from construction. Each stop returns the time since
 * construction and logs it when log is true, so repeated stops give cumulative times.
 */
package ru.raltenor.utils;

public class ExecutionTimer {

    private static final String TAG = "ExecutionTimer";

    private final String name;
    private final boolean log;
    private final long start = System.currentTimeMillis();

    public ExecutionTimer(String name, boolean log) {
        this.name = name;
        this.log = log;
    }

    public long stop() {
        long elapsed = System.currentTimeMillis() - start;
        if (log) {
            Logger.debug(TAG, name + ": " + elapsed + " ms");
        }
        return elapsed;
    }
}
