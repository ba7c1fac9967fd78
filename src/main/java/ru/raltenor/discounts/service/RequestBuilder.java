/*
 * Builds a GET request from a base URL plus optional query parameters.
 */
package ru.raltenor.discounts.service;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RequestBuilder {

    private final HttpUrl.Builder url;

    RequestBuilder(String url) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, including a null base.
        this.url = HttpUrl.get(url).newBuilder();
    }

    RequestBuilder addParam(String name, String value) {
        // A null value adds nothing. addParam("time", null) leaves the URL without a time
        // parameter.
        if (value != null) {
            url.addQueryParameter(name, value);
        }
        return this;
    }

    public RequestBuilder addUuid(String uid) {
        return addParam("uid", uid);
    }

    public Request build() {
        return new Request.Builder().url(url.build()).get().build();
    }
}
