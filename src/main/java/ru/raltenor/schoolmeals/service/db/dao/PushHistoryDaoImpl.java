/*
 * Keeps push history rows in the PushHistoryEntity table through Room, with seven columns. The
 * constructor builds an insert adapter and a shared delete statement once, and both write methods
 * run in a transaction that must not be on the main thread. findBetween binds both dates through
 * the Converters instance and returns LiveData that reruns the pooled query after each change to
 * the table, mapping every row back into an entity.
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

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;
import java.util.concurrent.Callable;

import ru.raltenor.schoolmeals.service.db.Converters;
import ru.raltenor.schoolmeals.service.model.PushHistoryEntity;

public final class PushHistoryDaoImpl implements PushHistoryDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<PushHistoryEntity> insertionAdapter;

  /**
   * Used for both the insert binding and the query bounds, so stored and compared dates are
   * converted the same way.
   */
  private final Converters converter = new Converters();

  /**
   * Shared delete statement; deleteAll acquires it and releases it in finally.
   */
  private final SharedSQLiteStatement deleteStatement;

  public PushHistoryDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<PushHistoryEntity>(database) {
      @Override
      public String createQuery() {
        // The column order sets bind indexes 1 to 7. nullif passes an id of 0 as NULL. OR ABORT
        // makes a conflict throw and roll back insertAll.
        return "INSERT OR ABORT INTO `PushHistoryEntity` (`id`,`date`,`dateConverted`,`learnerId`,`title`,`message`,`messageType`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final PushHistoryEntity value) {
        statement.bindLong(1, value.getId());
        if (value.getDate() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getDate());
        }
        final Long _tmp;
        // A null conversion result is stored as NULL, so that row never falls inside a findBetween
        // range.
        _tmp = converter.dateToMillis(value.getDateConverted());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
        // learnerId is a nullable Long, so a missing value is stored as NULL rather than 0.
        if (value.getLearnerId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, value.getLearnerId());
        }
        if (value.getTitle() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getTitle());
        }
        if (value.getMessage() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getMessage());
        }
        if (value.getMessageType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getMessageType());
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "delete from PushHistoryEntity";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final PushHistoryEntity[] pushHistoryEntities) {
    // Throws on the main thread unless the database allows main-thread queries.
    database.assertNotMainThread();
    // The whole array is inserted in one transaction; a failing row leaves it unmarked, so no rows
    // are kept.
    database.beginTransaction();
    try {
      insertionAdapter.insert(pushHistoryEntities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotMainThread();
    // The statement is released after endTransaction in finally, even when the delete throws.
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
  public LiveData<PushHistoryEntity[]> findBetween(final Date from, final Date to) {
    // Both bounds are inclusive on dateConverted. The rows are sorted descending by the date text
    // column.
    final String _sql = "select * from PushHistoryEntity where dateConverted >= ? and dateConverted <= ? order by date desc ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = converter.dateToMillis(from);
    // A null bound is bound as NULL, so no row matches and the result is an empty array.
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
    // Reruns the callable on Room's query executor whenever PushHistoryEntity changes while the
    // LiveData is observed.
    return database.getInvalidationTracker().createLiveData(new String[]{"PushHistoryEntity"}, false, new Callable<PushHistoryEntity[]>() {
      @Override
      public PushHistoryEntity[] call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDateConverted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateConverted");
          final int _cursorIndexOfLearnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "learnerId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
          // The array is sized from the row count and filled in cursor order, keeping the sort.
          final PushHistoryEntity[] _result = new PushHistoryEntity[_cursor.getCount()];
          int _index = 0;
          while(_cursor.moveToNext()) {
            final PushHistoryEntity _item;
            _item = new PushHistoryEntity();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final Date _tmpDateConverted;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDateConverted)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateConverted);
            }
            _tmpDateConverted = converter.millisToDate(_tmp);
            _item.setDateConverted(_tmpDateConverted);
            final Long _tmpLearnerId;
            // The isNull check keeps a NULL learnerId as null instead of reading it as 0.
            if (_cursor.isNull(_cursorIndexOfLearnerId)) {
              _tmpLearnerId = null;
            } else {
              _tmpLearnerId = _cursor.getLong(_cursorIndexOfLearnerId);
            }
            _item.setLearnerId(_tmpLearnerId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            _item.setMessage(_tmpMessage);
            final String _tmpMessageType;
            _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
            _item.setMessageType(_tmpMessageType);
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
        // Returns the pooled query when the callable is collected, since every rerun reuses it.
        _statement.release();
      }
    });
  }
}
