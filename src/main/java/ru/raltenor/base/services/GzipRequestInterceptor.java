/*
 * OkHttp interceptor that gzip-compresses a request body only when the request already carries a
 * Content-Encoding header; requests without that header go through unchanged. The header is not
 * added here, so whoever builds the request sets it, and this class only makes the body match it.
 */
package ru.raltenor.base.services;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

final class GzipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (TextUtils.isEmpty(originalRequest.header("Content-Encoding"))) {
            return chain.proceed(originalRequest);
        }

        Request.Builder compressedRequest = originalRequest.newBuilder();
        compressedRequest.method(originalRequest.method(), new GzipRequestBody(originalRequest));
        return chain.proceed(compressedRequest.build());
    }

    private static class GzipRequestBody extends RequestBody {

        private final RequestBody body;

        public GzipRequestBody(Request originalRequest) {
            body = originalRequest.body();
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            // The compressed size is unknown until the body is written, so -1 makes OkHttp send
            // the body chunked.
            return -1;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
            body.writeTo(gzipSink);
            // Closing writes the gzip trailer; without it the server would receive a truncated
            // stream.
            gzipSink.close();
        }
    }
}
