/*
 * Room database implementation for five tables: Checkpoint, Meal, PushHistoryEntity,
 * OperHistoryEntity and EducHistoryEntity. createOpenHelper builds a RoomOpenHelper delegate that
 * creates, drops, opens and validates these tables against their expected column layout. It then
 * passes that delegate to the configured SQLite open helper factory. clearAllTables empties all
 * five tables in one transaction and then compacts the file, and createInvalidationTracker lists
 * the same tables so observers hear of their changes. Each DAO accessor lazily builds one
 * implementation per database instance and passes this object to it.
 */
package ru.raltenor.schoolmeals.service.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ru.raltenor.schoolmeals.service.db.dao.CheckpointDao;
import ru.raltenor.schoolmeals.service.db.dao.CheckpointDaoImpl;
import ru.raltenor.schoolmeals.service.db.dao.EducHistoryDao;
import ru.raltenor.schoolmeals.service.db.dao.EducHistoryDaoImpl;
import ru.raltenor.schoolmeals.service.db.dao.MealDao;
import ru.raltenor.schoolmeals.service.db.dao.MealDaoImpl;
import ru.raltenor.schoolmeals.service.db.dao.OperHistoryDao;
import ru.raltenor.schoolmeals.service.db.dao.OperHistoryDaoImpl;
import ru.raltenor.schoolmeals.service.db.dao.PushHistoryDao;
import ru.raltenor.schoolmeals.service.db.dao.PushHistoryDaoImpl;

@SuppressWarnings("unchecked")
public final class SchoolMealsRoom_Impl extends SchoolMealsRoom {
  /**
   * Lazily created DAO instances, one per type; volatile so that a reference written inside an
   * accessor's synchronized block is seen by threads reading it on the unlocked fast path.
   */
  private volatile CheckpointDao _checkpointDao;

  private volatile MealDao _mealDao;

  private volatile EducHistoryDao _educHistoryDao;

  private volatile OperHistoryDao _operHistoryDao;

  private volatile PushHistoryDao _pushHistoryDao;

  /**
   * Builds the open helper Room uses for its connections; the helper made by the configuration's
   * factory calls back into the delegate below to create, drop, open and validate the schema.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 12 is the schema version; the two hash strings after the delegate are the identity hash,
    // which createAllTables also stores in room_master_table, and a legacy hash, which
    // RoomOpenHelper compares with the stored value when an existing file is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      // Each CREATE uses IF NOT EXISTS so a rerun does not fail on tables already present; column
      // types and NOT NULL flags here must match those checked in onValidateSchema, or the next
      // open reports a mismatch.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Checkpoint` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT, `dateConverted` INTEGER, `direction` TEXT, `learnerId` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Meal` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `learnerId` INTEGER, `orderDate` INTEGER, `feedDate` TEXT, `name` TEXT, `price` REAL, `src` TEXT, `comm` REAL, `composition` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PushHistoryEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT, `dateConverted` INTEGER, `learnerId` INTEGER, `title` TEXT, `message` TEXT, `messageType` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OperHistoryEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT, `dateConverted` INTEGER, `retDirOperDate` TEXT, `retDirOperDateConverted` INTEGER, `type` TEXT, `amount` REAL NOT NULL, `title` TEXT, `text` TEXT, `isReturn` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EducHistoryEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `orderDate` TEXT, `operDate` TEXT, `orderDateConverted` INTEGER, `operDateConverted` INTEGER, `price` REAL NOT NULL, `orgName` TEXT, `uslName` TEXT, `groupName` TEXT, `learnerId` INTEGER, `uslType` INTEGER NOT NULL, `quantity` INTEGER NOT NULL, `desc` TEXT)");
        // The identity hash lives in the single row with id 42; INSERT OR REPLACE overwrites that
        // row rather than adding a second one when tables are recreated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7e3b31e151097850995efac97010ca9c')");
      }

      // Used for destructive migration: drops the five entity tables but keeps room_master_table,
      // then notifies every registered callback before RoomOpenHelper rebuilds the tables through
      // createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Checkpoint`");
        _db.execSQL("DROP TABLE IF EXISTS `Meal`");
        _db.execSQL("DROP TABLE IF EXISTS `PushHistoryEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `OperHistoryEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `EducHistoryEntity`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only when a new file has just been created, letting registered callbacks act on the
      // fresh tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Stores the live database and sets up the invalidation tracker before any callback runs, so
      // callback code that queries or observes tables finds both ready.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes any full-text-search sync triggers before migrations alter the tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks each table in turn, in the order Checkpoint, Meal, PushHistoryEntity,
      // OperHistoryEntity, EducHistoryEntity, and returns at the first mismatch with a message
      // giving the expected and found descriptions. Tables after a mismatch are not read, and a
      // valid result comes back only when all five match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCheckpoint = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, SQL type, whether NOT NULL, position in the primary key (1
        // for id, 0 otherwise) and default value (none here).
        _columnsCheckpoint.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCheckpoint.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
        _columnsCheckpoint.put("dateConverted", new TableInfo.Column("dateConverted", "INTEGER", false, 0, null, 1));
        _columnsCheckpoint.put("direction", new TableInfo.Column("direction", "TEXT", false, 0, null, 1));
        _columnsCheckpoint.put("learnerId", new TableInfo.Column("learnerId", "INTEGER", false, 0, null, 1));
        // No foreign keys or indices are expected, so these empty sets match only a table that has
        // none; an index added to the file alone fails validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCheckpoint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCheckpoint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCheckpoint = new TableInfo("Checkpoint", _columnsCheckpoint, _foreignKeysCheckpoint, _indicesCheckpoint);
        // TableInfo.read reads the table's actual columns, foreign keys and indices from the open
        // file for the comparison.
        final TableInfo _existingCheckpoint = TableInfo.read(_db, "Checkpoint");
        // Example: if the file lacks the direction column, equals returns false and validation
        // fails with a message naming Checkpoint before Meal is read.
        if (! _infoCheckpoint.equals(_existingCheckpoint)) {
          return new RoomOpenHelper.ValidationResult(false, "Checkpoint(ru.raltenor.schoolmeals.service.model.Checkpoint).\n"
                  + " Expected:\n" + _infoCheckpoint + "\n"
                  + " Found:\n" + _existingCheckpoint);
        }
        final HashMap<String, TableInfo.Column> _columnsMeal = new HashMap<String, TableInfo.Column>(9);
        _columnsMeal.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsMeal.put("learnerId", new TableInfo.Column("learnerId", "INTEGER", false, 0, null, 1));
        _columnsMeal.put("orderDate", new TableInfo.Column("orderDate", "INTEGER", false, 0, null, 1));
        _columnsMeal.put("feedDate", new TableInfo.Column("feedDate", "TEXT", false, 0, null, 1));
        _columnsMeal.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsMeal.put("price", new TableInfo.Column("price", "REAL", false, 0, null, 1));
        _columnsMeal.put("src", new TableInfo.Column("src", "TEXT", false, 0, null, 1));
        _columnsMeal.put("comm", new TableInfo.Column("comm", "REAL", false, 0, null, 1));
        _columnsMeal.put("composition", new TableInfo.Column("composition", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeal = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeal = new TableInfo("Meal", _columnsMeal, _foreignKeysMeal, _indicesMeal);
        final TableInfo _existingMeal = TableInfo.read(_db, "Meal");
        if (! _infoMeal.equals(_existingMeal)) {
          return new RoomOpenHelper.ValidationResult(false, "Meal(ru.raltenor.schoolmeals.service.model.Meal).\n"
                  + " Expected:\n" + _infoMeal + "\n"
                  + " Found:\n" + _existingMeal);
        }
        final HashMap<String, TableInfo.Column> _columnsPushHistoryEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsPushHistoryEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPushHistoryEntity.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
        _columnsPushHistoryEntity.put("dateConverted", new TableInfo.Column("dateConverted", "INTEGER", false, 0, null, 1));
        _columnsPushHistoryEntity.put("learnerId", new TableInfo.Column("learnerId", "INTEGER", false, 0, null, 1));
        _columnsPushHistoryEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsPushHistoryEntity.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        _columnsPushHistoryEntity.put("messageType", new TableInfo.Column("messageType", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPushHistoryEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPushHistoryEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPushHistoryEntity = new TableInfo("PushHistoryEntity", _columnsPushHistoryEntity, _foreignKeysPushHistoryEntity, _indicesPushHistoryEntity);
        final TableInfo _existingPushHistoryEntity = TableInfo.read(_db, "PushHistoryEntity");
        if (! _infoPushHistoryEntity.equals(_existingPushHistoryEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "PushHistoryEntity(ru.raltenor.schoolmeals.service.model.PushHistoryEntity).\n"
                  + " Expected:\n" + _infoPushHistoryEntity + "\n"
                  + " Found:\n" + _existingPushHistoryEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsOperHistoryEntity = new HashMap<String, TableInfo.Column>(10);
        _columnsOperHistoryEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsOperHistoryEntity.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, 1));
        _columnsOperHistoryEntity.put("dateConverted", new TableInfo.Column("dateConverted", "INTEGER", false, 0, null, 1));
        _columnsOperHistoryEntity.put("retDirOperDate", new TableInfo.Column("retDirOperDate", "TEXT", false, 0, null, 1));
        _columnsOperHistoryEntity.put("retDirOperDateConverted", new TableInfo.Column("retDirOperDateConverted", "INTEGER", false, 0, null, 1));
        _columnsOperHistoryEntity.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        // amount and isReturn are flagged NOT NULL, as in their CREATE statement; a file where
        // either column is nullable fails this check.
        _columnsOperHistoryEntity.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, 1));
        _columnsOperHistoryEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsOperHistoryEntity.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
        _columnsOperHistoryEntity.put("isReturn", new TableInfo.Column("isReturn", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOperHistoryEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOperHistoryEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOperHistoryEntity = new TableInfo("OperHistoryEntity", _columnsOperHistoryEntity, _foreignKeysOperHistoryEntity, _indicesOperHistoryEntity);
        final TableInfo _existingOperHistoryEntity = TableInfo.read(_db, "OperHistoryEntity");
        if (! _infoOperHistoryEntity.equals(_existingOperHistoryEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "OperHistoryEntity(ru.raltenor.schoolmeals.service.model.OperHistoryEntity).\n"
                  + " Expected:\n" + _infoOperHistoryEntity + "\n"
                  + " Found:\n" + _existingOperHistoryEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsEducHistoryEntity = new HashMap<String, TableInfo.Column>(13);
        _columnsEducHistoryEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsEducHistoryEntity.put("orderDate", new TableInfo.Column("orderDate", "TEXT", false, 0, null, 1));
        _columnsEducHistoryEntity.put("operDate", new TableInfo.Column("operDate", "TEXT", false, 0, null, 1));
        _columnsEducHistoryEntity.put("orderDateConverted", new TableInfo.Column("orderDateConverted", "INTEGER", false, 0, null, 1));
        _columnsEducHistoryEntity.put("operDateConverted", new TableInfo.Column("operDateConverted", "INTEGER", false, 0, null, 1));
        // price, uslType and quantity are this table's NOT NULL columns, each matching its CREATE
        // statement.
        _columnsEducHistoryEntity.put("price", new TableInfo.Column("price", "REAL", true, 0, null, 1));
        _columnsEducHistoryEntity.put("orgName", new TableInfo.Column("orgName", "TEXT", false, 0, null, 1));
        _columnsEducHistoryEntity.put("uslName", new TableInfo.Column("uslName", "TEXT", false, 0, null, 1));
        _columnsEducHistoryEntity.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
        _columnsEducHistoryEntity.put("learnerId", new TableInfo.Column("learnerId", "INTEGER", false, 0, null, 1));
        _columnsEducHistoryEntity.put("uslType", new TableInfo.Column("uslType", "INTEGER", true, 0, null, 1));
        _columnsEducHistoryEntity.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, 1));
        _columnsEducHistoryEntity.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEducHistoryEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEducHistoryEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEducHistoryEntity = new TableInfo("EducHistoryEntity", _columnsEducHistoryEntity, _foreignKeysEducHistoryEntity, _indicesEducHistoryEntity);
        final TableInfo _existingEducHistoryEntity = TableInfo.read(_db, "EducHistoryEntity");
        if (! _infoEducHistoryEntity.equals(_existingEducHistoryEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "EducHistoryEntity(ru.raltenor.schoolmeals.service.model.EducHistoryEntity).\n"
                  + " Expected:\n" + _infoEducHistoryEntity + "\n"
                  + " Found:\n" + _existingEducHistoryEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7e3b31e151097850995efac97010ca9c", "318b3152fe0abc125286946804badb54");
    // The app context and file name come from the Room configuration and the callback is the
    // helper above; the configuration's factory decides which SQLite helper is created.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(_openCallback);
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
    return _helper;
  }

  /**
   * Deletes all rows of the five tables atomically, then compacts the file; assertNotMainThread
   * throws on the main thread unless main-thread queries were allowed.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If any DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls all
      // five deletions back together.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Checkpoint`");
      _db.execSQL("DELETE FROM `Meal`");
      _db.execSQL("DELETE FROM `PushHistoryEntity`");
      _db.execSQL("DELETE FROM `OperHistoryEntity`");
      _db.execSQL("DELETE FROM `EducHistoryEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint first moves logged pages into the main file; the returned cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call is nested in an
      // outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Lists the five tables whose writes observers are told of; the empty maps mean no
   * full-text-search shadow tables and no views map onto them.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Checkpoint","Meal","PushHistoryEntity","OperHistoryEntity","EducHistoryEntity");
  }

  /**
   * Builds the Checkpoint DAO once: the unlocked check is fast after creation, and the second
   * check inside synchronized(this) stops two threads that both saw null from making two
   * instances. The lock is this database object's own monitor.
   */
  @Override
  public CheckpointDao childDao() {
    if (_checkpointDao != null) {
      return _checkpointDao;
    } else {
      synchronized(this) {
        if(_checkpointDao == null) {
          _checkpointDao = new CheckpointDaoImpl(this);
        }
        return _checkpointDao;
      }
    }
  }

  /**
   * Same double-checked pattern as childDao, here for the MealDao implementation.
   */
  @Override
  public MealDao educHistoryDao() {
    if (_mealDao != null) {
      return _mealDao;
    } else {
      synchronized(this) {
        if(_mealDao == null) {
          _mealDao = new MealDaoImpl(this);
        }
        return _mealDao;
      }
    }
  }

  /**
   * Same pattern, returning the EducHistoryDao implementation.
   */
  @Override
  public EducHistoryDao checkpointDao() {
    if (_educHistoryDao != null) {
      return _educHistoryDao;
    } else {
      synchronized(this) {
        if(_educHistoryDao == null) {
          _educHistoryDao = new EducHistoryDaoImpl(this);
        }
        return _educHistoryDao;
      }
    }
  }

  /**
   * Same pattern, returning the OperHistoryDao implementation.
   */
  @Override
  public OperHistoryDao depInfoDao() {
    if (_operHistoryDao != null) {
      return _operHistoryDao;
    } else {
      synchronized(this) {
        if(_operHistoryDao == null) {
          _operHistoryDao = new OperHistoryDaoImpl(this);
        }
        return _operHistoryDao;
      }
    }
  }

  /**
   * Same pattern, returning the PushHistoryDao implementation.
   */
  @Override
  public PushHistoryDao cacheDao() {
    if (_pushHistoryDao != null) {
      return _pushHistoryDao;
    } else {
      synchronized(this) {
        if(_pushHistoryDao == null) {
          _pushHistoryDao = new PushHistoryDaoImpl(this);
        }
        return _pushHistoryDao;
      }
    }
  }
}
