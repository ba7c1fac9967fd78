package ru.raltenor.discounts.io;

import android.content.ContentProviderResult;
import android.os.Bundle;

import okhttp3.z;

public interface Executor {

    public void execute(String url, JsonHandler handler) throws HandlerException;

    public void execute(z request, XmlHandler handler);

    public ContentProviderResult[] execute(z request, JsonHandler handler) throws HandlerException;

    public Bundle execute(z request, JsonBundleHandler handler) throws HandlerException;

    public Bundle execute(z request, JsonBundleStreamHandler handler) throws HandlerException;

    public Bundle execute(String url, JsonBundleStreamHandler handler) throws HandlerException;

    public Bundle executeComposite(z request, CompositeJsonBundleHandler handler) throws HandlerException;

    public Bundle executeComposite(z request, CompositeJsonStreamHandler handler) throws HandlerException;

}
