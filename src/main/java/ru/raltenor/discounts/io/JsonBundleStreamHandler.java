/*
 * Base for handlers that read a JSON stream into a Bundle. Subclasses get a Gson that parses dates
 * in the pattern set in the constructor.
 */
package ru.raltenor.discounts.io;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

public abstract class JsonBundleStreamHandler {

    protected Gson gson;

    public JsonBundleStreamHandler() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        gson = gsonBuilder.create();
    }

    /**
     * Parse the given JSON stream into a {@link Bundle}
     */
    public abstract Bundle parseAndGetBundle(JsonReader reader);

}
