/*
 * Measures and logs wall-clock time between start() and stop() at info level, with a label.
 */
package ru.raltenor.discounts.utils;

public class TimeProfiler {

    private static final String TAG = TimeProfiler.class.getSimpleName();

    private final String label;
    private long start;

    public TimeProfiler(String label, boolean startNow) {
        this.label = label;
        if (startNow) {
            start();
        }
    }

    public void start() {
        // Calling start() again resets the reference point, so stop() reports time since the
        // latest start.
        start = System.currentTimeMillis();
    }

    public void stop() {
        // If start() never ran, start is zero and the logged figure is the raw current time in
        // milliseconds.
        Logger.i(TAG, label + ": " + (System.currentTimeMillis() - start) + " ms");
    }
}
