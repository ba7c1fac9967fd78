/*
 * Stores and reads operation-history rows in the OperHistoryEntity table through Room. The
 * constructor builds an insert adapter and a shared delete statement once, and both write methods
 * run inside a transaction that must not be on the main thread. The two range queries bind their
 * arguments up front and return LiveData whose callable reruns the same pooled query each time the
 * table changes, mapping each cursor row back into an entity. Every Date goes through the one
 * Converters instance as a Long, both when it is written and when it is read back.
 */
package ru.raltenor.schoolmeals.service.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.raltenor.schoolmeals.service.db.Converters;
import ru.raltenor.schoolmeals.service.model.OperHistoryEntity;

/**
 * Write paths are synchronous and need a background thread, while read paths return LiveData, so
 * callers observe results rather than receive them directly.
 */
public final class OperHistoryDaoImpl implements OperHistoryDao {
  /**
   * Every statement, transaction and invalidation-tracker call goes through this database; it
   * comes from the caller and is never replaced.
   */
  private final RoomDatabase database;

  /**
   * Holds the insert SQL and binds the ten columns of each entity; only insertAll uses it.
   */
  private final EntityInsertionAdapter<OperHistoryEntity> insertionAdapter;

  /**
   * Shared by the insert binding, the query argument binding and the row mapping, so a Date is
   * written and compared using the same conversion.
   */
  private final Converters converter = new Converters();

  /**
   * Reusable statement that clears the table; each use must acquire it and then release it so it
   * can be handed out again.
   */
  private final SharedSQLiteStatement deleteStatement;

  public OperHistoryDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<OperHistoryEntity>(database) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 10 in bind below. nullif passes an id of 0
        // to SQLite as NULL instead of 0. OR ABORT makes a constraint conflict throw, which leaves
        // the insertAll transaction unmarked so it rolls back.
        return "INSERT OR ABORT INTO `OperHistoryEntity` (`id`,`date`,`dateConverted`,`retDirOperDate`,`retDirOperDateConverted`,`type`,`amount`,`title`,`text`,`isReturn`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final OperHistoryEntity value) {
        // The id is bound without a null check; a zero id is handled by the nullif in the SQL.
        statement.bindLong(1, value.getId());
        // Nullable text columns bind NULL explicitly, because bindString does not accept a null
        // value.
        if (value.getDate() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getDate());
        }
        final Long _tmp;
        // The Date becomes a Long through the converter. A null result is stored as NULL, and such
        // a row never satisfies the range comparisons in the queries below.
        _tmp = converter.dateToMillis(value.getDateConverted());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        if (value.getRetDirOperDate() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getRetDirOperDate());
        }
        final Long _tmp_1;
        // The return date gets the same conversion; it is stored and read back, but neither query
        // filters on it.
        _tmp_1 = converter.dateToMillis(value.getRetDirOperDateConverted());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_1);
        }
        if (value.getType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getType());
        }
        // amount is a primitive double, so it is always bound and is never NULL.
        statement.bindDouble(7, value.getAmount());
        if (value.getTitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getTitle());
        }
        if (value.getText() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getText());
        }
        final int _tmp_2;
        // Booleans are stored as 1 or 0; the readers treat any nonzero value as true.
        _tmp_2 = value.isReturn() ? 1 : 0;
        statement.bindLong(10, _tmp_2);
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // There is no where clause, so every row of the table is removed.
        final String _query = "delete from OperHistoryEntity";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final OperHistoryEntity[] entities) {
    // Throws if called on the main thread, unless the database was configured to allow main-thread
    // queries.
    database.assertNotMainThread();
    // One transaction covers the whole array. If any row fails, endTransaction runs without the
    // success mark and none of the rows are kept.
    database.beginTransaction();
    try {
      insertionAdapter.insert(entities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotMainThread();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<OperHistoryEntity[]> getInRange(final Date from, final Date to) {
    // Both bounds are inclusive and are compared with dateConverted. The rows are sorted
    // descending by the date text column, not by dateConverted.
    final String _sql = "select * from OperHistoryEntity where dateConverted >= ? and dateConverted <= ? order by date desc ";
    // A pooled query sized for two arguments. It is released only from the callable's finalize,
    // because every rerun uses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = converter.dateToMillis(from);
    // A null bound is bound as NULL. A comparison with NULL is never true, so the LiveData then
    // yields an empty array.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = converter.dateToMillis(to);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    // The callable runs on Room's query executor while the LiveData is active, and again after
    // each write to OperHistoryEntity. false means it does not run inside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"OperHistoryEntity"}, false, new Callable<OperHistoryEntity[]>() {
      @Override
      public OperHistoryEntity[] call() {
        // Each rerun executes the same bound statement, and its cursor is closed in finally every
        // time.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up once per run; a missing column throws instead of
          // mapping the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDateConverted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateConverted");
          final int _cursorIndexOfRetDirOperDate = CursorUtil.getColumnIndexOrThrow(_cursor, "retDirOperDate");
          final int _cursorIndexOfRetDirOperDateConverted = CursorUtil.getColumnIndexOrThrow(_cursor, "retDirOperDateConverted");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfIsReturn = CursorUtil.getColumnIndexOrThrow(_cursor, "isReturn");
          // The array is sized from the row count and filled in cursor order, so it keeps the
          // query's sort.
          final OperHistoryEntity[] _result = new OperHistoryEntity[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final OperHistoryEntity _item;
            _item = new OperHistoryEntity();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final Date _tmpDateConverted;
            final Long _tmp;
            // The isNull check passes a NULL millis value to the converter as null instead of
            // reading it as 0.
            if (_cursor.isNull(_cursorIndexOfDateConverted)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateConverted);
            }
            _tmpDateConverted = converter.millisToDate(_tmp);
            _item.setDateConverted(_tmpDateConverted);
            final String _tmpRetDirOperDate;
            _tmpRetDirOperDate = _cursor.getString(_cursorIndexOfRetDirOperDate);
            _item.setRetDirOperDate(_tmpRetDirOperDate);
            final Date _tmpRetDirOperDateConverted;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfRetDirOperDateConverted)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfRetDirOperDateConverted);
            }
            _tmpRetDirOperDateConverted = converter.millisToDate(_tmp_1);
            _item.setRetDirOperDateConverted(_tmpRetDirOperDateConverted);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item.setType(_tmpType);
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            _item.setAmount(_tmpAmount);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            _item.setText(_tmpText);
            final boolean _tmpIsReturn;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsReturn);
            // Any nonzero stored value becomes true, which matches the 1 or 0 written by bind.
            _tmpIsReturn = _tmp_2 != 0;
            _item.setReturn(_tmpIsReturn);
            _result[_index] = _item;
            _index ++;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once the callable is garbage-collected. It cannot be released
        // after call, because each invalidation runs it again.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<OperHistoryEntity[]> getByNamesInRange(final List<String> types, final Date from,
      final Date to) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select ");
    _stringBuilder.append("*");
    _stringBuilder.append(" from OperHistoryEntity where type in (");
    // One placeholder is written per list entry, so the SQL text changes with the list size.
    final int _inputSize = types.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and dateConverted >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and dateConverted <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" order by date desc ");
    final String _sql = _stringBuilder.toString();
    // The arguments are the n types, then from, then to. For types ["a","b"] the SQL contains type
    // in (?,?), argCount is 4, from binds at 3 and to binds at 4.
    final int _argCount = 1 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : types) {
      // A null entry is bound as NULL, which never matches under in.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The index is set explicitly after the loop. With an empty list, from lands at index 1 and to
    // at index 2.
    _argIndex = 1 + _inputSize;
    final Long _tmp;
    _tmp = converter.dateToMillis(from);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2 + _inputSize;
    final Long _tmp_1;
    _tmp_1 = converter.dateToMillis(to);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    // The query is tied to the same table, so any write to OperHistoryEntity reruns this filtered
    // query as well.
    return database.getInvalidationTracker().createLiveData(new String[]{"OperHistoryEntity"}, false, new Callable<OperHistoryEntity[]>() {
      @Override
      public OperHistoryEntity[] call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDateConverted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateConverted");
          final int _cursorIndexOfRetDirOperDate = CursorUtil.getColumnIndexOrThrow(_cursor, "retDirOperDate");
          final int _cursorIndexOfRetDirOperDateConverted = CursorUtil.getColumnIndexOrThrow(_cursor, "retDirOperDateConverted");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfIsReturn = CursorUtil.getColumnIndexOrThrow(_cursor, "isReturn");
          final OperHistoryEntity[] _result = new OperHistoryEntity[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final OperHistoryEntity _item_1;
            _item_1 = new OperHistoryEntity();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item_1.setId(_tmpId);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item_1.setDate(_tmpDate);
            final Date _tmpDateConverted;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDateConverted)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateConverted);
            }
            _tmpDateConverted = converter.millisToDate(_tmp);
            _item_1.setDateConverted(_tmpDateConverted);
            final String _tmpRetDirOperDate;
            _tmpRetDirOperDate = _cursor.getString(_cursorIndexOfRetDirOperDate);
            _item_1.setRetDirOperDate(_tmpRetDirOperDate);
            final Date _tmpRetDirOperDateConverted;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfRetDirOperDateConverted)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfRetDirOperDateConverted);
            }
            _tmpRetDirOperDateConverted = converter.millisToDate(_tmp_1);
            _item_1.setRetDirOperDateConverted(_tmpRetDirOperDateConverted);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item_1.setType(_tmpType);
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            _item_1.setAmount(_tmpAmount);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item_1.setTitle(_tmpTitle);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            _item_1.setText(_tmpText);
            final boolean _tmpIsReturn;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsReturn);
            _tmpIsReturn = _tmp_2 != 0;
            _item_1.setReturn(_tmpIsReturn);
            _result[_index] = _item_1;
            _index ++;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only here, since each invalidation reuses it with its type
        // and date bindings.
        _statement.release();
      }
    });
  }
}
