/*
 * Declares operations that fetch a response by URL or OkHttp Request and pass it to a handler. The
 * return type follows the handler: the results of an applied batch, a Bundle, or nothing.
 */
package ru.raltenor.discounts.io;

import android.content.ContentProviderResult;
import android.os.Bundle;

import okhttp3.Request;

public interface Executor {

    public void execute(String url, JsonHandler handler) throws HandlerException;

    public void execute(Request request, XmlHandler handler);

    public ContentProviderResult[] execute(Request request, JsonHandler handler) throws HandlerException;

    public Bundle execute(Request request, JsonBundleHandler handler) throws HandlerException;

    public Bundle execute(Request request, JsonBundleStreamHandler handler) throws HandlerException;

    public Bundle execute(String url, JsonBundleStreamHandler handler) throws HandlerException;

    public Bundle executeComposite(Request request, CompositeJsonBundleHandler handler) throws HandlerException;

    public Bundle executeComposite(Request request, CompositeJsonStreamHandler handler) throws HandlerException;

}
