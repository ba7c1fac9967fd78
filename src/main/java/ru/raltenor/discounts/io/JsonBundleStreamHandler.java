package ru.raltenor.discounts.io;

import android.os.Bundle;

import com.google.gson.e;
import com.google.gson.f_2;
import com.google.gson.stream.JsonReader;

public abstract class JsonBundleStreamHandler {

    protected e gson;

    public JsonBundleStreamHandler() {
        f_2 gsonBuilder = new f_2();
        gsonBuilder.e("yyyy-MM-dd'T'HH:mm:ssZ");
        gson = gsonBuilder.b();
    }

    /**
     * Parse the given JSON stream into a {@link Bundle}
     */
    public abstract Bundle parseAndGetBundle(JsonReader reader);

}
