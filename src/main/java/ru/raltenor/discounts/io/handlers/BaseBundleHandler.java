/*
 * Turns a JSON response string into a Bundle by deserializing it with the inherited gson into the
 * given type, which must produce an ErrorCodeHolder or subtype, and logs both the raw and
 * re-serialized body under the request label.
 */
package ru.raltenor.discounts.io.handlers;

import android.os.Bundle;

import java.lang.reflect.Type;

import ru.raltenor.discounts.io.HandlerException;
import ru.raltenor.discounts.io.JsonBundleHandler;
import ru.raltenor.discounts.io.resp.ErrorCodeHolder;
import ru.raltenor.discounts.utils.Logger;

public class BaseBundleHandler extends JsonBundleHandler {
    private static final String TAG = BaseBundleHandler.class.getSimpleName();
    private Type type;
    private String reqNameForLogCat;

    public BaseBundleHandler(Type type, String reqNameForLogCat) {
        super();
        this.type = type;
        this.reqNameForLogCat = reqNameForLogCat;
    }

    @Override
    public Bundle parseAndGetBundle(String data) throws HandlerException {
        final Bundle bundle = new Bundle();

        Logger.e(TAG, "req=" + reqNameForLogCat + ", resp=" + data);

        final ErrorCodeHolder resultHolder = gson.fromJson(data, type);

        // A non-null errorCode turns an HTTP-successful response into a HandlerException instead
        // of a result.
        if (resultHolder.errorCode != null) {
            throw new HandlerException(resultHolder.createErrorCodeHolder());
        }

        Logger.e(TAG, "req=" + reqNameForLogCat + " resp=" + gson.toJson(resultHolder));

        // Callers read the parsed holder back under the key "extra_results".
        bundle.putSerializable("extra_results", resultHolder);
        return bundle;
    }
}
