/*
 * Collects insert, update and delete operations for one entity class and applies them as a single
 * content-provider batch. newBatch must run first: it creates or clears the operation list and
 * sets the URI and EntityTable that every add method uses. Updates and deletes target the row
 * matched by the table's unique selection for the entity.
 */
package ru.raltenor.base.services.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.net.Uri;

import java.util.ArrayList;

import ru.raltenor.base.providers.EntityTable;
import ru.raltenor.base.providers.SqlSelection;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.utils.Logger;

public abstract class BatchHandler <Response> extends CachedEntityHandler<Response> {
    private EntityTable databaseTableGenerator;
    private ContentProviderOperation.Builder batchBuilder;
    private Uri batchUri;
    private ArrayList<ContentProviderOperation> batchOperations;

    /**
     * Builds whatever operation batchBuilder currently holds; nothing is queued while the list is
     * still null.
     */
    private void addToBatch() {
        if (batchOperations != null) batchOperations.add(batchBuilder.build());
    }

    public void addDeleteToBatch(Object entity) {
        batchBuilder = ContentProviderOperation.newDelete(batchUri);
        SqlSelection sqlSelection = databaseTableGenerator.createUniqueSqlSelection(entity);
        batchBuilder.withSelection(sqlSelection.selection, sqlSelection.selectionArgs);
        addToBatch();
    }

    public void addInsertToBatch(Object entity) {
        batchBuilder = ContentProviderOperation.newInsert(batchUri);
        // A null entity still queues an insert, just with no values set.
        if (entity != null) {
            batchBuilder.withValues(databaseTableGenerator.createContentValues(entity));
        }
        addToBatch();
    }

    public void addUpdateToBatch(Object entity) {
        batchBuilder = ContentProviderOperation.newUpdate(batchUri);
        SqlSelection sqlSelection = databaseTableGenerator.createUniqueSqlSelection(entity);
        batchBuilder.withSelection(sqlSelection.selection, sqlSelection.selectionArgs);
        batchBuilder.withValues(databaseTableGenerator.createContentValues(entity));
        addToBatch();
    }

    /**
     * Any failure is logged and rethrown as ReasonException; the queued list is kept until the
     * next newBatch clears it.
     */
    public boolean applyBatch() {
        try {
            ContentProviderResult[] results = getContext().getContentResolver().applyBatch(getAuthority(), batchOperations);
            return results != null;
        } catch (Exception e) {
            Logger.logException(e);
            throw new ReasonException(e);
        }
    }

    public <R> void newBatch(Class<R> entityClass) {
        if (batchOperations == null) {
            batchOperations = new ArrayList<>();
        }
        batchOperations.clear();

        batchUri = createUri(entityClass);
        databaseTableGenerator = createDatabaseTableGenerator(entityClass);
    }
}
