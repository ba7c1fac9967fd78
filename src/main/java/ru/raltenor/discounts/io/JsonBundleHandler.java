package ru.raltenor.discounts.io;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class JsonBundleHandler {

    protected Gson gson;


    public JsonBundleHandler() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Date fields use this pattern, with the zone as a numeric offset such as +0300.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        gson = gsonBuilder.create();
    }


    /**
     * Parse the given string of JSON response into a {@link Bundle}
     */
    public abstract Bundle parseAndGetBundle(String body) throws HandlerException;

}
