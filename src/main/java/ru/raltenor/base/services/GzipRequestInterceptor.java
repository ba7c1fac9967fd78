package ru.raltenor.base.services;

import android.text.TextUtils;

import okhttp3.a0;
import okhttp3.b0;
import okhttp3.u;
import okhttp3.v;
import okhttp3.z;

import okio.j_2;
import okio.m;

final class GzipRequestInterceptor implements u {

    @Override
    public b0 intercept(u.a chain) {
        z originalRequest = chain.a();
        if (TextUtils.isEmpty(originalRequest.c("Content-Encoding"))) {
            return chain.e(originalRequest);
        }

        z.a compressedRequest = originalRequest.g();
        compressedRequest.g(originalRequest.f(), new GzipRequestBody(originalRequest));
        return chain.e(compressedRequest.b());
    }

    private static class GzipRequestBody extends a0 {

        private final a0 body;

        public GzipRequestBody(z originalRequest) {
            body = originalRequest.a();
        }

        @Override
        public v contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return -1;
        }

        @Override
        public void writeTo(okio.d sink) {
            okio.d gzipSink = m.a(new j_2(sink));
            body.writeTo(gzipSink);
            gzipSink.close();
        }
    }
}
