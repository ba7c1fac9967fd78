/*
 * Gathers content values for one entity class and writes them in a single bulkInsert call.
 * newMultipleInsert must come first: it creates or empties the list and sets the URI and
 * EntityTable that addToMultipleInsert uses.
 */
package ru.raltenor.base.services.handlers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.base.providers.EntityTable;

public abstract class MultipleInsertHandler <Response> extends BatchHandler<Response> {
    private EntityTable databaseTableGenerator;
    private List<ContentValues> valuesList;
    private Uri multiplayUri;

    public void addToMultipleInsert(Object entity) {
        valuesList.add(databaseTableGenerator.createContentValues(entity, false));
    }

    /**
     * Returns the provider's count of inserted rows; the list is not cleared, so a second call
     * sends the same values again.
     */
    public int applyMultipleInsert() {
        ContentResolver contentResolver = getContext().getContentResolver();
        ContentValues[] contentValuesArray = valuesList.toArray(new ContentValues[valuesList.size()]);
        return contentResolver.bulkInsert(multiplayUri, contentValuesArray);
    }

    public <R> void newMultipleInsert(Class<R> entityClass) {
        if (valuesList == null) {
            valuesList = new ArrayList<>();
        }
        valuesList.clear();

        multiplayUri = createUri(entityClass);
        databaseTableGenerator = createDatabaseTableGenerator(entityClass);
    }
}
