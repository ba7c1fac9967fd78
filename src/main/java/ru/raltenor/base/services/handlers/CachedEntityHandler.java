/*
 * Puts a one-shot cache in front of loadFromCache and adds helpers that save and delete entities
 * through the content provider. needFirstLoadDataFromDB loads data once and keeps it, so the next
 * loadData returns that value without reading again and then clears it. Entities are converted
 * with the cached EntityTable for their class; batch writes go to the provider named by
 * getAuthority.
 */
package ru.raltenor.base.services.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.raltenor.base.providers.DatabaseColumn;
import ru.raltenor.base.providers.EntityTable;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.utils.Logger;

public abstract class CachedEntityHandler<Response> extends BaseHandler<Response> {

    public interface Callback<T> {
        void accept(T value);
    }

    /**
     * Holds a value loaded ahead of time; loadData hands it out once and resets it to null.
     */
    private Response cache;

    abstract protected String getAuthority();

    abstract protected Response loadFromCache();

    @Override
    public boolean needFirstLoadDataFromDB() {
        cache = loadData();
        if (cache != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final Response loadData() {
        if (cache != null) {
            Response cached = cache;
            cache = null;
            return cached;
        }

        return loadFromCache();
    }

    public void deleteAllEntity(Class entityClass) {
        Uri uri = createUri(entityClass);
        // A null selection deletes every row behind the class URI.
        getContext().getContentResolver().delete(uri, null, null);
    }

    /**
     * Builds a selection from the table's unique columns, each value turned to text by
     * String.valueOf; with unique columns a and b it becomes "a = ? AND b = ? ".
     */
    public void deleteEntity(Object entity) {
        Uri uri = createUri(entity.getClass());

        EntityTable generator = createDatabaseTableGenerator(entity.getClass());
        List<DatabaseColumn> databaseColumns = generator.getUniqueDatabaseFieldGenerator();

        String selection = "";
        List<String> selectionArgs = new ArrayList<>();
        for (DatabaseColumn column : databaseColumns) {

            if (selection.length() > 0) {
                selection += " AND ";
            }

            selection += column.getColumnName() + " = ? ";
            try {
                String value = String.valueOf(column.getValue(entity));
                selectionArgs.add(value);
            } catch (IllegalAccessException e) {
                Logger.logException(e);
                new ReasonException(e);
            }
        }

        getContext().getContentResolver().delete(uri, selection, selectionArgs.toArray(new String[
                selectionArgs.size()]));
    }

    public Uri saveEntity(Object entity) {
        Uri uri = createUri(entity.getClass());
        EntityTable generator = createDatabaseTableGenerator(entity.getClass());
        ContentValues values = generator.createContentValues(entity);

        try {
            return getContext().getContentResolver().insert(uri, values);
        }
        catch (SQLiteException e) {
            Logger.logException(e);
            throw new ReasonException(e);
        }
    }

    /**
     * Null or empty collections are ignored. The first element's class picks the URI and table
     * used for every element. The callback sees each entity just before its values are built, so
     * it can adjust fields that will be stored.
     */
    public <R> void saveEntityCollection(Collection<R> entityCollection, Callback<R> callback) {
        if (entityCollection == null || entityCollection.isEmpty()) return;

        Iterator iterator = entityCollection.iterator();
        Object first = iterator.next();

        try {
            Class entityClass = first.getClass();

            Uri uri = createUri(entityClass);
            EntityTable generator = createDatabaseTableGenerator(entityClass);

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (Object entity : entityCollection) {
                if (callback != null) callback.accept((R) entity);
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
                ContentValues values = generator.createContentValues(entity);
                builder.withValues(values);
                operations.add(builder.build());
            }

            getContext().getContentResolver().applyBatch(getAuthority(), operations);
        }
        catch (RemoteException e) {
            Logger.logException(e);
            throw new ReasonException(e);
        }
        catch (OperationApplicationException e) {
            Logger.logException(e);
            throw new ReasonException(e);
        }
        catch (SQLiteException e) {
            Logger.logException(e);
            throw new ReasonException(e);
        }
    }


    @Override
    abstract public void saveResponse(Object response);
}
