/*
 * Opens a versioned SQLite database whose schema comes entirely from an EntityContentProvider. A
 * fresh database gets its tables created. Any version change drops all tables, recreates them and
 * only then calls the optional PostUpgradeListener, so stored rows do not survive an upgrade. SQL
 * failures in either path are rethrown unchecked.
 */
package ru.raltenor.base.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import android.database.SQLException;

public class DatabaseHelper extends SQLiteOpenHelper {

  private static final String TAG = DatabaseHelper.class.getSimpleName();

  private String name;
  private EntityContentProvider entities;

  private final PostUpgradeListener listener;

  public DatabaseHelper(Context context, String name, int version, EntityContentProvider entities,
                        PostUpgradeListener listener) {
    // Null selects the default cursor factory.
    super(context, name, null, version);
    this.name = name;
    this.entities = entities;
    this.listener = listener;
  }

  public String getName() {
    return name;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    try {
      entities.createTables(db);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    try {
      entities.dropTables(db);
      onCreate(db);
      if(listener != null) {
        // Runs after recreation, so the listener sees the new, empty schema.
        listener.onPostUpgrade(db, oldVer, newVer);
      }
    } catch (SQLException e) {
      Log.e(TAG, "error upgrading db " + getName() + "from ver " + oldVer);
      throw new RuntimeException(e);
    }
  }

  public interface PostUpgradeListener{
    void onPostUpgrade(SQLiteDatabase db, int oldVer, int newVer);
  }
}
