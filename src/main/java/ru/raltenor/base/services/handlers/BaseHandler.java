/*
 * Turns a raw JSON response into a UI-facing value and gives subclasses content-provider helpers
 * for stored entities. Input is read to text, parsed with Gson into the class named by the
 * subclass's RemoteResponse annotation, then passed through the before-save, save and after-save
 * hooks before loadData builds the returned value. The Context must be set before the query
 * helpers run, since they go through its ContentResolver. EntityTable instances are cached for the
 * life of the handler.
 */
package ru.raltenor.base.services.handlers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import ru.raltenor.base.providers.EntityTable;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.requests.BaseRequest;
import ru.raltenor.utils.JsonUtils;
import ru.raltenor.utils.Logger;

public abstract class BaseHandler <Response>{
    /**
     * Keyed by simple class name, so two entity classes with the same simple name in different
     * packages share one entry.
     */
    private Map<String, EntityTable> cacheDatabaseTableGenerator = new HashMap<>();
    private Context context;
    private Object result;

    private BaseRequest request;

    protected abstract void afterSaveResponse(Object object);

    protected abstract void beforeSaveResponse(Object object);



    public abstract boolean needFirstLoadDataFromDB();

    abstract public Response loadData();

    public Response testHandle() {
        return null;
    }

    /**
     * Public entry used by executors; an IOException while reading the stream becomes
     * ReasonException.
     */
    public Response remoteInputHandle(final InputStream inputStream){
        try{
            String json = JsonUtils.readStream(inputStream);

            return remoteInputHandle(json);
        }catch (IOException e){
            throw new ReasonException(e);
        }
    }

    protected Response remoteInputHandle(final String json){
        Logger.debugChunked("response", json);
        return generateUiResponse(parse(json));
    }

    protected Response parseJsonFromInputStream(InputStream inputStream) {
        Gson gson = newGson();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            Logger.logException(e);
        }

        // Needs a RemoteResponse annotation on the concrete class, since getAnnotation returns
        // null without one. A read error is logged and parsing goes ahead on the text read so far.
        Object response = gson.fromJson(sb.toString(), ((RemoteResponse)getClass().getAnnotation(RemoteResponse.class)).remoteResponseClass());

        return generateUiResponse(response);
    };

    public void saveResponse(Object response) {
        //default realization
        result = response;
    }

    /**
     * beforeSaveResponse sees the parsed object before saveResponse stores it and
     * afterSaveResponse sees it after; only then is loadData asked for the value handed back.
     */
    public Response generateUiResponse(Object response) {
        beforeSaveResponse(response);
        saveResponse(response);
        afterSaveResponse(response);

        return loadData();
    }

    public Gson newGson() {
        return JsonUtils.createGson();
    }

    protected Object parse(final String json){
        // Uses the Gson from newGson, so a subclass overriding newGson changes how every response
        // is parsed here.
        return newGson().fromJson(json, ((RemoteResponse)getClass().getAnnotation(RemoteResponse.class)).remoteResponseClass());
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Moves a non-empty cursor to its first row as a side effect, so callers can read row one
     * without another move.
     */
    public boolean isCursorEmpty(Cursor cursor) {
        return cursor == null || !cursor.moveToFirst();
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public Cursor query(Class entityClass, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Uri uri = createUri(entityClass);
        return getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Returns the cached table for this simple name or builds one whose URI comes from this
     * handler's createUri, so table and handler resolve the same location.
     */
    public EntityTable createDatabaseTableGenerator(Class entityClass) {
        if (cacheDatabaseTableGenerator.containsKey(entityClass.getSimpleName())) {
            return cacheDatabaseTableGenerator.get(entityClass.getSimpleName());
        } else {
            EntityTable entityTable = new EntityTable(entityClass) {
                @Override
                protected Uri createUri() {
                    return BaseHandler.this.createUri(getEntityClass());
                }
            };
            cacheDatabaseTableGenerator.put(entityClass.getSimpleName(), entityTable);
            return entityTable;
        }
    }

    public void closeCursor(Cursor cursor) {
        if (cursor == null) return;

        cursor.close();
    }

    abstract public Uri createUri(Class entityClass);

    public BaseRequest getRequest() {
        return request;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }
}
