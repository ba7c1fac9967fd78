package ru.raltenor.discounts.io;

import android.os.Bundle;

import com.google.gson.e;
import com.google.gson.f_2;

public abstract class JsonBundleHandler {

    protected e gson;


    public JsonBundleHandler() {
        f_2 gsonBuilder = new f_2();
        gsonBuilder.e("yyyy-MM-dd'T'HH:mm:ssZ");
        gson = gsonBuilder.b();
    }


    /**
     * Parse the given string of JSON response into a {@link Bundle}
     */
    public abstract Bundle parseAndGetBundle(String body) throws HandlerException;

}
