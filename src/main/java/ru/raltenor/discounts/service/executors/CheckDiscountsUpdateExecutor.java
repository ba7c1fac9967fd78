/*
 * Asks the server whether discounts have changed since an optional time and copies the parsed
 * reply into the caller's result bundle. bindExtra stores that time in the intent when the request
 * is prepared, and execute reads it back under the same key. The request also carries the device
 * id.
 */
package ru.raltenor.discounts.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.discounts.io.Executor;
import ru.raltenor.discounts.io.HandlerException;
import ru.raltenor.discounts.io.handlers.BaseBundleHandler;
import ru.raltenor.discounts.io.resp.CheckUpdateResponse;
import ru.raltenor.discounts.service.RemoteService;
import ru.raltenor.discounts.service.RequestBuilder;
import ru.raltenor.discounts.service.RequestHelper;

public class CheckDiscountsUpdateExecutor extends RequestExecutor {

    @SuppressWarnings("unused")
    private static final String TAG = CheckDiscountsUpdateExecutor.class
            .getSimpleName();

    protected static final String EXTRA_TIME = "time";

    public CheckDiscountsUpdateExecutor(RemoteService context, String name) {
        super(context, name);
    }

    /**
     * An empty or null time is not stored, so execute finds no extra and passes null to the
     * request builder.
     */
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
        RequestBuilder rb = RequestHelper.newGetCheckDiscountsUpdate(dateString);
        rb.addUuid(getDeviceUUID());

        BaseBundleHandler handler = new BaseBundleHandler(
                CheckUpdateResponse.class, "GET /me/check_discounts_update");

        // The reply is parsed as a CheckUpdateResponse. A HandlerException reaches the caller
        // before anything is copied into data.
        Bundle bundle = executor.execute(rb.build(), handler);
        data.putAll(bundle);
    }

}
