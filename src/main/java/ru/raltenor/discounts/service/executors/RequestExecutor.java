/*
 * Base for one service request step. The public final execute gives a subclass a fresh Bundle to
 * fill, times the call with a profiler and returns the bundle. Subclasses reach the service
 * context, the "PREFS" preferences, the service's HTTP client and the device id through protected
 * getters.
 */
package ru.raltenor.discounts.service.executors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import okhttp3.OkHttpClient;

import ru.raltenor.discounts.RaltenorDiscounts;
import ru.raltenor.discounts.io.Executor;
import ru.raltenor.discounts.io.HandlerException;
import ru.raltenor.discounts.service.RemoteService;
import ru.raltenor.discounts.utils.TimeProfiler;

public abstract class RequestExecutor {

    public static final int DEFAULT_SHOW_LAST = 10;

    public static final String EXTRA_RESULTS = "extra_results";

    private RemoteService context;

    private SharedPreferences prefs;

    private TimeProfiler timeProfiler;

    public RequestExecutor(RemoteService context, String name) {
        // The profiler label uses the name given at construction, not the name later passed to
        // execute.
        timeProfiler = new TimeProfiler("RemoteService." + name, false);
        this.context = context;
    }

    protected abstract void execute(Bundle data, Executor executor, String name,
            Intent intent) throws HandlerException;

    protected Context getContext() {
        return context;
    }

    protected String getDeviceUUID() {
        return RaltenorDiscounts.Options.applicationUid;
    }

    protected OkHttpClient getHttpClient() {
        return context.getHttpClient();
    }

    /**
     * Opened on first use and cached. It is the same "PREFS" file that LocalService reads.
     */
    protected SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("PREFS",
                    Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * If the subclass throws, the exception propagates before stop runs and no bundle is returned.
     */
    public final Bundle execute(Executor executor, String name, Intent intent)
            throws HandlerException {
        timeProfiler.start();

        Bundle data = new Bundle();
        execute(data, executor, name, intent);

        timeProfiler.stop();

        return data;
    }
}
