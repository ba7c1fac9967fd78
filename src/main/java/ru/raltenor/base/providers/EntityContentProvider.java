/*
 * Maps content URIs to entity tables and issues their table statements. The constructor scans the
 * given package for classes carrying DatabaseTable and registers each one, so the subclass's
 * createEntityTable already runs during construction. Each table's name becomes a URI path under
 * the authority. createTables and dropTables run every table's statement against a database in
 * registration order, and getTableName resolves an incoming URI back to its table.
 */
package ru.raltenor.base.providers;

import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.utils.HeightMeasurer;

public abstract class EntityContentProvider {


    /**
     * Keeps entities and entityClasses as parallel lists whose index doubles as the UriMatcher
     * code, so entries must only ever be appended, never removed or reordered.
     */
    private class UriRegistry {
        private String authority;
        private List<EntityTable> entities = new ArrayList<EntityTable>();
        private List<Class> entityClasses = new ArrayList<Class>();
        private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        public UriRegistry(String authority) {
            this.authority = authority;
        }

        public void addEntity(Class entityClass) {
            EntityTable entityTable = createEntityTable(entityClass);
            // the match code is the index of the entity in the lists
            uriMatcher.addURI(authority, entityTable.getTableName(), entityClasses.size());
            entityClasses.add(entityClass);
            entities.add(entityTable);
        }

        public List<EntityTable> getEntities() {
            return entities;
        }

        public EntityTable findEntity(Uri uri) {
            int id = uriMatcher.match(uri);
            return id != UriMatcher.NO_MATCH ? entities.get(id) : null;
        }
    }

    private UriRegistry registry;

    public EntityContentProvider(Context context, String entityPackageName, String authority) {
        registry = new UriRegistry(authority);
        scanEntities(context, entityPackageName);
    }

    public void registerEntity(Class entityClass) {
        registry.addEntity(entityClass);
    }

    /**
     * Each class found gets the next match code in turn; for example, the third class registered
     * gets code 2.
     */
    public void scanEntities(Context context, String entityPackageName) {
         final List<Class<?>> classes = HeightMeasurer.findAnnotatedClasses(context, entityPackageName, DatabaseTable.class);
         for (Class<?> aClass : classes) {
            registerEntity(aClass);
         }
    }

    public void createTables(SQLiteDatabase db) {
        for (EntityTable table : registry.getEntities()) {
            db.execSQL(table.createTableIfNotExists());
        }
    }

    public void dropTables(SQLiteDatabase db) {
        for (EntityTable table : registry.getEntities()) {
            db.execSQL(table.dropTableIfExist());
        }
    }

    /**
     * Returns null when the URI matches no registered table.
     */
    public String getTableName(Uri uri) {
        EntityTable entityTable = registry.findEntity(uri);
        return entityTable != null ? entityTable.getTableName() : null;
    }

    protected abstract EntityTable createEntityTable(Class<?> entityClass);

}
