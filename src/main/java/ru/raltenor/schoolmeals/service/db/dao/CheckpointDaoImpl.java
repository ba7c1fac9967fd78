/*
 * Implements CheckpointDao on a Room database. Each write method first checks it is off the main
 * thread, then runs its SQL inside a transaction that commits only when no exception escapes. The
 * insert and the range delete reuse statements prepared in the constructor. Deletion by id list
 * compiles a statement sized to the list on each call. The range query binds its arguments once
 * and gives Room's invalidation tracker a Callable, which it re-runs to refresh the LiveData when
 * the Checkpoint table changes. Dates become Long column values and back through the one
 * Converters instance.
 */
package ru.raltenor.schoolmeals.service.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;
import java.util.concurrent.Callable;

import ru.raltenor.schoolmeals.service.db.Converters;
import ru.raltenor.schoolmeals.service.model.Checkpoint;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CheckpointDaoImpl implements CheckpointDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<Checkpoint> __insertionAdapterOfCheckpoint;

    private final Converters converters = new Converters();

    // Pooled range delete: acquire hands out the prepared statement and release returns it, so
    // repeated calls avoid compiling the SQL again.
    private final SharedSQLiteStatement __preparedStmtOfDeleteInRange;

    public CheckpointDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfCheckpoint = new EntityInsertionAdapter<Checkpoint>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL instead of 0 in the id column, so an entity with id 0
                // is not written under key 0. Any other id is written as given, and OR REPLACE
                // overwrites an existing row that clashes on a unique key instead of failing.
                return "INSERT OR REPLACE INTO `Checkpoint` (`id`,`date`,`dateConverted`,`direction`,`learnerId`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Checkpoint value) {
                stmt.bindLong(1, value.getId());
                if (value.getDate() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDate());
                }

                final Long _tmp;
                // Only dateConverted holds the Long form of the date. A null result is stored as
                // NULL, and such a row never passes the >= and <= tests in deleteInRange and
                // getInRange.
                _tmp = converters.dateToMillis(value.getDateConverted());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                if (value.getDirection() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDirection());
                }

                if (value.getLearnerId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getLearnerId());
                }
            }
        };
        this.__preparedStmtOfDeleteInRange = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Both ends of the range are inclusive: with start 1000 and end 5000, rows whose
                // dateConverted is 1000, 3000 or 5000 are deleted, while 999 and 5001 are kept.
                final String _query = "delete from Checkpoint where learnerId = ? and dateConverted >= ? and dateConverted <= ?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(Checkpoint[] entities) {
        // Room throws here when called on the main thread, unless the database was built to allow
        // main-thread queries.
        this.database.assertNotMainThread();
        // The whole array is stored in one transaction: if any element's insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // written in this call.
        this.database.beginTransaction();
        try {
            this.__insertionAdapterOfCheckpoint.insert(entities);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteInRange(long learnerId, Date startDate, Date endDate) {
        this.database.assertNotMainThread();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteInRange.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, learnerId);

        _argIndex = 2;
        final Long _tmp;
        // If the converter yields null, NULL is bound, and a comparison against NULL is never
        // true, so nothing is deleted.
        _tmp = this.converters.dateToMillis(startDate);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 3;

        final Long _tmp_1;
        _tmp_1 = this.converters.dateToMillis(endDate);
        if (_tmp_1 == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp_1);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Release runs in finally, after endTransaction, so the statement goes back to the
            // pool even when the delete throws.
            this.__preparedStmtOfDeleteInRange.release(_stmt);
        }
    }

    @Override
    public void deleteByLearnerIds(Long[] learnerId) {
        this.database.assertNotMainThread();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("delete from Checkpoint where learnerId in(");
        final int _inputSize = learnerId.length;
        // Appends one comma-separated placeholder per id: three ids give "delete from Checkpoint
        // where learnerId in(?,?,?)". An empty array gives in(), which SQLite accepts and which
        // matches no row.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
        int _argIndex = 1;
        // Ids are bound at positions 1 to n in array order; a null element is bound as NULL and
        // matches no row.
        for (Long _item : learnerId) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
                _argIndex++;
            }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData<Checkpoint[]> getInRange(long learnerId, Date startDate, Date endDate) {
        final String _sql = "select * from Checkpoint where learnerId = ? and dateConverted >= ? and dateConverted <= ? order by dateConverted desc";
        // Takes a pooled query object sized for the three arguments. It stays bound for as long as
        // the returned LiveData can re-run it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, learnerId);
        _argIndex = 2;
        final Long _tmp;
        _tmp = this.converters.dateToMillis(startDate);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 3;
        final Long _tmp_1;
        _tmp_1 = this.converters.dateToMillis(endDate);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        // Room runs the Callable off the main thread while the LiveData is active, and again each
        // time the Checkpoint table is invalidated, so writes to the table make it deliver a fresh
        // array. The false flag means the query is not wrapped in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"Checkpoint"}, false, new Callable<Checkpoint[]>() {
            @Override
            public Checkpoint[] call() throws Exception {
                final Cursor _cursor = DBUtil.query(CheckpointDaoImpl.this.database, _statement, false, null);
                try {
                    // Column positions are looked up by name on every run; getColumnIndexOrThrow
                    // throws if a column is missing.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfDateConverted = CursorUtil.getColumnIndexOrThrow(_cursor, "dateConverted");
                    final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
                    final int _cursorIndexOfLearnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "learnerId");
                    // The array is sized from the row count, so an empty range yields a
                    // zero-length array rather than null.
                    final Checkpoint[] _result = new Checkpoint[_cursor.getCount()];
                    int _index = 0;
                    while (_cursor.moveToNext()) {
                        final Checkpoint _item;
                        _item = new Checkpoint();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpDate;
                        _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        _item.setDate(_tmpDate);
                        final Date _tmpDateConverted;
                        final Long _tmp;
                        // getLong reads NULL as 0, so isNull is checked first to pass null to the
                        // converter instead of a zero value.
                        if (_cursor.isNull(_cursorIndexOfDateConverted)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfDateConverted);
                        }
                        _tmpDateConverted = converters.millisToDate(_tmp);
                        _item.setDateConverted(_tmpDateConverted);
                        final String _tmpDirection;
                        _tmpDirection = _cursor.getString(_cursorIndexOfDirection);
                        _item.setDirection(_tmpDirection);
                        final Long _tmpLearnerId;
                        if (_cursor.isNull(_cursorIndexOfLearnerId)) {
                            _tmpLearnerId = null;
                        } else {
                            _tmpLearnerId = _cursor.getLong(_cursorIndexOfLearnerId);
                        }
                        _item.setLearnerId(_tmpLearnerId);
                        _result[_index] = _item;
                        _index++;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back to RoomSQLiteQuery's pool only when this Callable is
                // finalized, because the LiveData may re-run it at any time until then.
                _statement.release();
            }
        });
    }
}
