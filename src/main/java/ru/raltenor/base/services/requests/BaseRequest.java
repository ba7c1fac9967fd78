/*
 * Builds OkHttp requests by reflection from a subclass's annotated fields. The class-level
 * @Endpoint gives the URL and the method, @HeaderParam fields become headers, and @FormParam
 * fields become a form-encoded body. getRequest drives the flow: it fills the user agent, creates
 * a builder for the endpoint URL, adds the headers, then attaches the body with POST or DELETE and
 * logs the URL and parameters. Both kinds of field pass through getNameValues, which reads each
 * name and value through a ParamReader, applies case conversion, rejects null unless @NullAllowed
 * is present, and expands collections into repeated entries.
 */
package ru.raltenor.base.services.requests;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

import ru.raltenor.base.annotation.AnnotatedFields;
import ru.raltenor.base.annotation.HeaderParam;
import ru.raltenor.utils.ListUtils;
import ru.raltenor.utils.Logger;

public abstract class BaseRequest implements Serializable {

    /**
     * Cached user agent, static so it is shared by every subclass; it is filled by the first
     * getUserAgent call that finds it empty.
     */
    static String USER_AGENT;

    @HeaderParam("Content-Type")
    public String contentType = "application/x-www-form-urlencoded;charset=UTF-8";
    @HeaderParam("User-Agent")
    public String userAgent;
    /**
     * Sent as a header even while empty, because only null values are skipped or rejected.
     */
    @HeaderParam("Accept-Encoding")
    public String acceptEncoding = "";

    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    public static final String HEADER_CONTENT_ENCODING_GZIP = "gzip";

    private Context context;

    public enum Method {
        POST, DELETE
    }

    /**
     * Computes the user agent string; it is called only while the static cache is null or empty.
     */
    public abstract String createUserAgent(Context context);

    /**
     * Adapts one annotation kind to getNameValues: readName gives the parameter name, and
     * readValue gives the field value after case conversion.
     */
    protected interface ParamReader {

        ParamReader FORM_SOURCE = new ParamReader() {
            @Override
            public Object readValue(Field field, BaseRequest obj) throws IllegalAccessException {
                FormParam annotation = field.getAnnotation(FormParam.class);
                return convertCase(field.get(obj), annotation.caseSensitive());
            }

            @Override
            public String readName(Field field) {
                String name = String.valueOf(field.getAnnotation(FormParam.class).value());
                // An empty annotation value falls back to the Java field name, so a bare
                // @FormParam on field uid yields the name uid.
                return TextUtils.isEmpty(name) ? field.getName() : name;
            }
        };

        ParamReader HEADER_SOURCE = new ParamReader() {
            @Override
            public Object readValue(Field field, BaseRequest obj) throws IllegalAccessException {
                HeaderParam annotation = field.getAnnotation(HeaderParam.class);
                return convertCase(field.get(obj), annotation.caseSensitive());
            }

            @Override
            public String readName(Field field) {
                String name = String.valueOf(field.getAnnotation(HeaderParam.class).value());
                return TextUtils.isEmpty(name) ? field.getName() : name;
            }
        };

        public Object readValue(Field field, BaseRequest obj) throws IllegalAccessException;
        public String readName(Field field);
    }

    public Context getContext() {
        return context;
    }

    public Request getRequest(Context context) {
        // userAgent must be set before addHeadersToRequest runs, because it is a @HeaderParam
        // field without @NullAllowed and a null value would throw there.
        userAgent = getUserAgent(context);
        this.context = context;
        final Request.Builder request;
        try {
            request = createHttpRequestWithoutParams();
            addHeadersToRequest(request);
            addParams(request);
        } catch (IllegalAccessException e) {
            // Reflection access failures are logged, then rethrown unchecked as
            // UnsupportedOperationException.
            Logger.logException(e);
            throw new UnsupportedOperationException(e);
        }
        return request.build();
    }

    public Request getDemoRequest(Context context) {
        return null;
    }

    public boolean isDemo() {
        return false;
    }

    public String getDemoContent() {
        return null;
    }

    /**
     * Both supported methods start from a builder holding only the endpoint URL; addParams adds
     * the HTTP verb and the body later.
     */
    private Request.Builder createHttpRequestWithoutParams() {
        final Method method = getRequestMethod();
        Request.Builder requestBuilder;
        switch (method) {
            case POST:
            case DELETE: {
                requestBuilder = new Request.Builder();
                requestBuilder.url(getUrl());
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown request method " + method);
            }
        }
        return requestBuilder;
    }

    protected List<NameValue> getNameValues(ParamReader source, Class<? extends Annotation> annotation) throws IllegalAccessException {

        final List<NameValue> paramList = new ArrayList<>();

        AnnotatedFields helper = new AnnotatedFields(this, annotation);

        for (Field head : helper.getFields()) {

            final String name = source.readName(head);
            final Object value = source.readValue(head, this);

            if (value == null) {
                NullAllowed nullAnnotation = head.getAnnotation(NullAllowed.class);
                if (nullAnnotation == null) {
                    final String message = this.getClass().getSimpleName() + "." + name + " parameter value can not be null";
                    throw new UnsupportedOperationException(message);
                }
                continue;
            }

            if (value instanceof Collection) {
                final Collection<?> collection = (Collection<?>) value;
                for (Object obj : collection) {
                    if (obj == null) {
                        continue;
                    }
                    paramList.add(new NameValue(name, String.valueOf(obj)));
                }
            } else {
                paramList.add(new NameValue(name, String.valueOf(value)));
            }
        }

        return paramList;
    }

    /**
     * Returns null unchanged, turns a collection into a new list of converted strings with null
     * items dropped, and turns any other value into its converted String.valueOf text.
     */
    private static Object convertCase(Object obj, CaseSensitive caseSensitive) {
        if (obj == null) {
            return obj;
        }
        if (obj instanceof Collection) {
            final List<String> strings = new ArrayList<>();
            final Collection<?> collection = (Collection<?>) obj;
            for (Object item : collection) {
                if (item == null) {
                    continue;
                }
                strings.add(convertStringCase(String.valueOf(item), caseSensitive));
            }
            return strings;
        } else {
            return convertStringCase(String.valueOf(obj), caseSensitive);
        }
    }

    /**
     * Null or empty text and a null mode are returned untouched, and DEFAULT keeps the text as is;
     * UPPER_CASE turns "abc" into "ABC".
     */
    private static String convertStringCase(String str, CaseSensitive sensitive) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        if (sensitive == null) {
            return str;
        }
        switch (sensitive) {
            case DEFAULT:
                break;
            case UPPER_CASE:
                str = str.toUpperCase();
                break;
            case LOWER_CASE:
                str = str.toLowerCase();
                break;
        }
        return str;
    }

    private void addParams(Request.Builder request) {
        // The body is built once and shared between the request and the parameter log, so the
        // logged text matches what is sent.
        final RequestBody body = createBody();

        final String requestMethod;
        final Method method = getRequestMethod();

        switch (method) {
            case POST: {
                requestMethod = "POST";
                request.post(body);
                break;
            }
            case DELETE: {
                requestMethod = "DELETE";
                request.delete(body);
                break;
            }
            default: {
                throw new UnsupportedOperationException("method unsupported");
            }
        }
        // Builds the request here only to read its final URL for the debug log; getRequest builds
        // it again.
        final String url = request.build().url().toString();
        final String params = createParamStringFromBody(body);
        Logger.debugDelimited(requestMethod + ".URL", url);
        Logger.debugDelimited(requestMethod + ".PARAMS", params);
    }

    private void addHeadersToRequest(Request.Builder request) throws IllegalAccessException {
        List<NameValue> headers = getNameValues(ParamReader.HEADER_SOURCE, HeaderParam.class);
        for (NameValue nameValue : headers) {
            request.addHeader(nameValue.getName(), nameValue.getValue());
        }
    }

    /**
     * Form pairs become a FormBody, which URL-encodes names and values; returns null if a field
     * cannot be read.
     */
    protected RequestBody createBody() {
        final FormBody.Builder formBuilder = new FormBody.Builder();
        try {
            final List<NameValue> list = getNameValues(ParamReader.FORM_SOURCE, FormParam.class);
            for (NameValue nameValue : list) {
                if (nameValue.value == null) {
                    continue;
                }
                formBuilder.add(nameValue.name, nameValue.value);
            }
            return formBuilder.build();
        } catch (IllegalAccessException e) {
            Logger.logException(e);
        }

        return null;
    }

    /**
     * Serialises the body into an in-memory buffer and decodes the bytes with the platform default
     * charset. A write failure is logged and whatever was written is returned; an empty result
     * gives "".
     */
    public String createParamStringFromBody(RequestBody body) {
        final Buffer buffer = new Buffer();

        try {
            body.writeTo(buffer);
        } catch (IOException e) {
            Logger.logException(e);
        }

        final byte[] x = buffer.readByteArray();

        if (ListUtils.isEmptyArray(x)) {
            return "";
        } else {
            return new String(x);
        }
    }


    public String getUrl() {
        return getRequestFromAnnotation().url();
    }

    public int getDemoResource() {
        return getRequestFromAnnotation().demo();
    }

    private Method getRequestMethod() {
        return getRequestFromAnnotation().method();
    }

    private Endpoint getRequestFromAnnotation() {
        return getClass().getAnnotation(Endpoint.class);
    }

    protected class NameValue {
        private String name;
        private String value;

        public NameValue(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Lazily fills the shared cache; every later call, even with another context or from another
     * subclass, returns the first value.
     */
    public String getUserAgent(Context context) {
        if (TextUtils.isEmpty(USER_AGENT)) {
            USER_AGENT = createUserAgent(context);
        }
        return USER_AGENT;
    }

}
