/*
 * Serves a content provider over one SQLite database, resolving each URI to a table name through
 * an EntityContentProvider whose table generators come from the subclass's
 * createDatabaseTableGenerator. The DatabaseHelper is built lazily and opened at once. Closing or
 * dropping it nulls the field, so the next access reopens from scratch. Query, insert, update,
 * delete and bulkInsert all go through getDatabaseHelper, and the provider registers itself as the
 * helper's upgrade listener.
 */
package ru.raltenor.base.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class DbProvider extends ContentProvider implements DatabaseHelper.PostUpgradeListener {

  private DatabaseHelper databaseHelper;
  private String name;
  private int version;
  private EntityContentProvider entities;
  private String entitiesPackageName;
  private String authority;

  public DbProvider(String name, int version, String entitiesPackageName, String authority) {
    this.name = name;
    this.version = version;
    this.entitiesPackageName = entitiesPackageName;
    this.authority = authority;
  }

  private void drop(SQLiteDatabase db, String type) {
    Cursor cursor = null;
    try {
      // SQLite builds the statements itself: each row is text such as drop table followed by an
      // object's name, taken from sqlite_master.
      cursor = db.rawQuery("select 'drop " + type + " ' || name from sqlite_master where type = '" + type + "'", null);
      while (cursor.moveToNext()) {
        String sqlDrop = cursor.getString(0);

        // Each drop runs in its own transaction, and a failure is swallowed so the remaining
        // objects are still dropped.
        db.beginTransaction();
        try {
          db.execSQL(sqlDrop);
          db.setTransactionSuccessful();
        } catch (Exception e) {
          // a failed drop is skipped
        } finally {
          if (db.isOpen()) {
            db.endTransaction();
          }
        }
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }
  }

  private void dropAllTables(DatabaseHelper helper) {
    SQLiteDatabase db = helper.getWritableDatabase();

    // Views go first, before the tables they may select from.
    drop(db, "view");
    drop(db, "table");

    if (db.isOpen()) {
      // Closes the connection the helper opened; callers then close the helper itself.
      db.close();
    }
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    int bulkInsertCount = 0;

    String tableName = getEntities().getTableName(uri);
    SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
    // One transaction covers every row, so either all inserts commit or, on an exception, none do.
    db.beginTransaction();
    try {
      for (ContentValues contentValues : values) {
        // CONFLICT_REPLACE overwrites a row that clashes on a unique or primary key instead of
        // failing.
        db.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        bulkInsertCount++;
      }
      db.setTransactionSuccessful();

      // Observers are notified only once, after the batch is marked successful.
      getContext().getContentResolver().notifyChange(uri, null);
    } finally {
      if (db.isOpen()) {
        db.endTransaction();
      }
    }

    return bulkInsertCount;
  }

  public void closeDatabaseHelper() {
    if (databaseHelper != null) {
      databaseHelper.close();
      databaseHelper = null;
    }
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

    int delCount = 0;
    String tableName = getEntities().getTableName(uri);
    // A URI that resolves to no table deletes nothing and returns 0.
    if (tableName != null) {
      delCount = db.delete(tableName, selection, selectionArgs);
    }
    return delCount;
  }

  protected abstract EntityTable createDatabaseTableGenerator(Class<?> classWithAnnotation);

  public void dropAndCloseDatabaseHelper() {
    if (databaseHelper != null) {
      dropAllTables(databaseHelper);
      databaseHelper.close();
      databaseHelper = null;
    }
  }

  public String getAuthority() {
    return authority;
  }

  public DatabaseHelper getDatabaseHelper() {
    if (databaseHelper == null) {
      // Passing this makes onPostUpgrade below receive the helper's upgrade callbacks.
      databaseHelper = new DatabaseHelper(getContext(), getName(), getVersion(), getEntities(), this);
      // forcibly initialize db
      databaseHelper.getWritableDatabase();
    }
    return databaseHelper;
  }

  protected EntityContentProvider getEntities() {
    if (entities == null) {
      entities = new EntityContentProvider(getContext(), getEntitiesPackageName(), getAuthority()) {
        @Override
        protected EntityTable createEntityTable(Class<?> classWithAnnotation) {
          return DbProvider.this.createDatabaseTableGenerator(classWithAnnotation);
        }
      };
    }
    return entities;
  }

  public String getEntitiesPackageName() {
    return entitiesPackageName;
  }

  public String getName() {
    return name;
  }

  @Override
  public String getType(Uri uri) {
    // No MIME type is reported for any URI.
    return null;
  }

  public int getVersion() {
    return version;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

    String tableName = getEntities().getTableName(uri);
    Long rowID = db.insertOrThrow(tableName, null, values);
    // Appends the new row id, so items with row 5 becomes items/5; a row id of 0 yields null.
    return rowID != 0 ? uri.buildUpon().appendPath(String.valueOf(rowID)).build() : null;
  }

  public boolean isDatabaseHelperCreated() {
    return (databaseHelper != null);
  }

  @Override
  public boolean onCreate() {
    // Creating and opening the helper here runs table creation or upgrade when the provider
    // starts, rather than on the first query.
    return getDatabaseHelper() != null;
  }

  @Override
  public void onPostUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // override if necessary
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Reads use the readable handle, and group-by and having are always passed as null.
    SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
    return db.query(getEntities().getTableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

    int updCount = 0;
    String tableName = getEntities().getTableName(uri);
    if (tableName != null) {
      updCount = db.update(tableName, values, selection, selectionArgs);
    }

    return updCount;
  }
}
