/*
 * An OkHttp interceptor that sets one fixed User-Agent header on every outgoing request.
 */
package ru.raltenor.discounts.service;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

final class RequestOkHttpInterceptor implements Interceptor {

    private final String userAgent;

    RequestOkHttpInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // header() replaces any existing User-Agent rather than adding a second one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
