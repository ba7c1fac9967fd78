/*
 * Fetches the discount list, optionally only what changed since a given time, and parses it with a
 * location-aware composite handler. The handler writes through the discounts content provider
 * authority and caches the stream under the app cache directory. After parsing, the update time
 * returned in EXTRA_RESULTS is saved to the shared "PREFS" preferences. The whole result bundle is
 * then copied into the caller's data.
 */
package ru.raltenor.discounts.service.executors;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.discounts.io.CompositeJsonStreamHandler;
import ru.raltenor.discounts.io.Executor;
import ru.raltenor.discounts.io.HandlerException;
import ru.raltenor.discounts.io.handlers.GetDiscountsHandler;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.service.RemoteService;
import ru.raltenor.discounts.service.RequestBuilder;
import ru.raltenor.discounts.service.RequestHelper;
import ru.raltenor.discounts.utils.PrefsExchanger;
import ru.raltenor.discounts.utils.location.LocationUtils;

public class DiscountsExecutor extends RequestExecutor {

    @SuppressWarnings("unused")
    private static final String TAG = DiscountsExecutor.class.getSimpleName();

    protected static final String EXTRA_TIME = "time";

    public DiscountsExecutor(RemoteService context, String name) {
        super(context, name);
    }

    public static void bindExtra(Intent intent, String time) {
        if (!TextUtils.isEmpty(time)) {
            intent.putExtra(EXTRA_TIME, time);
        }
    }

    @Override
    protected void execute(Bundle data, Executor executor, String name,
            Intent intent) throws HandlerException {
        String dateString = null;
        if (intent.hasExtra(EXTRA_TIME)) {
            dateString = intent.getStringExtra(EXTRA_TIME);
        }
        RequestBuilder rb = RequestHelper.newGetDiscounts(dateString);
        rb.addUuid(getDeviceUUID());

        // Without a known current location, the main office location is passed to the handler
        // instead.
        Location location = LocationUtils.getLocation(getContext());
        if (location == null) {
            location = LocationUtils.getMainOfficeLocation();
        }
        CompositeJsonStreamHandler handler = new GetDiscountsHandler(
                DiscountsProvider.CONTENT_AUTHORITY, location);
        handler.setCacheToFile(getContext().getCacheDir());

        Bundle bundle = executor.executeComposite(rb.build(), handler);

        // Saving the update time is best effort. Any exception here is swallowed, so a failure in
        // preferences does not discard the result already fetched.
        try {
            String updateTime = bundle.getString(EXTRA_RESULTS);

            SharedPreferences.Editor editor = getPrefs().edit();
            // LSDiscountsHelper removes this same key when it records a new database version.
            editor.putString("discounts_update_time",
                    updateTime);
            PrefsExchanger.commit(editor);
        } catch (Exception e) {
        }

        data.putAll(bundle);
    }

}
