/*
 * Runs a request synchronously through an OkHttpClient and passes a successful body stream to the
 * handler, whose parsed result becomes the return value. execute builds the OkHttp Request from
 * the BaseRequest using the stored Context. Non-2xx responses and call failures both surface as
 * ReasonException.
 */
package ru.raltenor.base.services.executors;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.handlers.BaseHandler;
import ru.raltenor.base.services.requests.BaseRequest;
import ru.raltenor.utils.Logger;

public class OkHttpRequestExecutor extends RequestExecutor2 {
    private final Context context;
    private final String tag = OkHttpRequestExecutor.class.getSimpleName();

    private final OkHttpClient httpClient;

    public OkHttpRequestExecutor(OkHttpClient httpClient, Context context) {
        this.httpClient = httpClient;
        this.context = context;
    }

    @Override
    public Object execute(BaseRequest request, BaseHandler handler) {
        return executeCall(request.getRequest(context), handler);
    }

    /**
     * Blocks the calling thread until the response arrives. For an HTTP failure, ReasonException
     * gets 2000 plus the status as its first argument, so a 404 gives 2404 with the status
     * message.
     */
    protected Object executeCall(final Request request, final BaseHandler handler) {
        InputStream inputStream = null;
        try {
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                inputStream = response.body().byteStream();
                return handler.remoteInputHandle(inputStream);
            } else {
                int code = response.code();
                final String message = response.message();
                // The error body is closed here because the finally block only closes streams
                // taken from successful responses.
                response.body().close();
                Logger.error(tag, "Http error: " + code + " " + message);
                ReasonException reasonException = new ReasonException(2000 + code, message);

                request.url().toString();

                final RequestBody body = request.body();

                if (body != null) {
                    handler.getRequest().createParamStringFromBody(body);
                }

                throw reasonException;
            }

        } catch (IOException e) {
            // Only failures of the call itself land here; the ReasonException thrown above is
            // unchecked and passes through unchanged.
            throw new ReasonException(e);
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Close failures are only logged, so they cannot replace the result or an exception already
     * propagating.
     */
    private void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }
}
