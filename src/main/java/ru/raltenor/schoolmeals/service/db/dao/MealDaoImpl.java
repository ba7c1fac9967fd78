/*
 * Implements MealDao on a Room database. Each write method checks it is off the main thread and
 * runs in a transaction that commits only if nothing throws. The insert and the range delete reuse
 * statements made in the constructor, while deletion by id list compiles one sized to the list.
 * getInRange binds its arguments once and gives Room's invalidation tracker a Callable that
 * re-reads the Meal table into an array when the table changes. orderDate drives range filtering
 * and deletion, results are sorted by the feedDate text, and the composition array is stored as
 * text through Converters.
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
import java.util.List;
import java.util.concurrent.Callable;

import ru.raltenor.schoolmeals.service.db.Converters;
import ru.raltenor.schoolmeals.service.model.Meal;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MealDaoImpl implements MealDao {
    private final RoomDatabase database;

    // Binds the nine Meal columns; insert(array) runs one compiled statement once per element.
    private final EntityInsertionAdapter<Meal> __insertionAdapterOfMeal;

    private final Converters converters = new Converters();

    // Pooled range delete, handed out by acquire and returned by release after each use.
    private final SharedSQLiteStatement __preparedStmtOfDeleteInRange;

    public MealDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfMeal = new EntityInsertionAdapter<Meal>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) writes NULL instead of 0 into id, and OR REPLACE overwrites a row
                // that clashes on a unique key instead of failing.
                return "INSERT OR REPLACE INTO `Meal` (`id`,`learnerId`,`orderDate`,`feedDate`,`name`,`price`,`src`,`comm`,`composition`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Meal value) {
                stmt.bindLong(1, value.getId());
                if (value.getLearnerId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getLearnerId());
                }

                final Long _tmp;
                // orderDate is stored only in its converted Long form, while feedDate stays text.
                // A NULL here keeps the meal out of both range operations.
                _tmp = converters.dateToMillis(value.getOrderDate());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                if (value.getFeedDate() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFeedDate());
                }
                if (value.getName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getName());
                }
                // price and comm are nullable Doubles, so a null value is kept as NULL instead of
                // 0.0.
                if (value.getPrice() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindDouble(6, value.getPrice());
                }
                if (value.getSrc() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getSrc());
                }
                if (value.getComm() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindDouble(8, value.getComm());
                }

                final String _tmp_1;
                // processAnswers turns composition into one text value, and getInRange reads it
                // back with fromJson. The two must agree on the format for the array to come back
                // unchanged.
                _tmp_1 = converters.processAnswers(value.getComposition());
                if (_tmp_1 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp_1);
                }
            }
        };
        this.__preparedStmtOfDeleteInRange = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Inclusive on both ends: with start 1000 and end 5000, meals with orderDate 1000
                // or 5000 are deleted, while 999 and 5001 are kept.
                final String _query = "delete from Meal where learnerId = ? and orderDate >= ? and orderDate <= ?";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(Meal[] entities) {
        // Room throws here on the main thread unless the database allows main-thread queries.
        this.database.assertNotMainThread();
        this.database.beginTransaction();
        // If one meal fails to insert, setTransactionSuccessful is skipped and endTransaction
        // rolls back the meals already written in this call.
        try {
            this.__insertionAdapterOfMeal.insert(entities);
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
        _tmp = this.converters.dateToMillis(startDate);
        // A null converted date binds NULL, and no comparison with NULL is true, so the delete
        // then removes nothing.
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
            // Released in finally, after the transaction ends, so the statement returns to the
            // pool even on failure.
            this.__preparedStmtOfDeleteInRange.release(_stmt);
        }
    }

    @Override
    public void deleteByLearnerIds(Long[] learnerId) {
        this.database.assertNotMainThread();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("delete from Meal where learnerId in(");
        // A null array throws NullPointerException here, before any SQL is built.
        final int _inputSize = learnerId.length;
        // One placeholder per id: two ids give "delete from Meal where learnerId in(?,?)". An
        // empty array gives in(), which SQLite accepts and which matches nothing.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
        int _argIndex = 1;
        // Ids are bound at positions 1 to n in array order; a null element binds NULL and deletes
        // nothing.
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
    public LiveData<Meal[]> getInRange(long learnerId, Date startDate, Date endDate) {
        // Filters on orderDate but sorts by feedDate as text, descending, then by name ascending
        // for meals with equal feedDate. Text order follows character comparison, not any date
        // value.
        final String _sql = "select * from Meal where learnerId = ? and orderDate >= ? and orderDate <= ? order by feedDate desc, name";
        // Pooled query sized for three arguments; it stays bound while the returned LiveData
        // lives.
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
        // Room runs the Callable off the main thread while the LiveData is active and again after
        // each invalidation of the Meal table, so writes to it lead to a fresh array. false means
        // the query has no wrapping transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"Meal"}, false, new Callable<Meal[]>() {
            @Override
            public Meal[] call() throws Exception {
                final Cursor _cursor = DBUtil.query(MealDaoImpl.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfLearnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "learnerId");
                    final int _cursorIndexOfOrderDate = CursorUtil.getColumnIndexOrThrow(_cursor, "orderDate");
                    final int _cursorIndexOfFeedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "feedDate");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
                    final int _cursorIndexOfSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "src");
                    final int _cursorIndexOfComm = CursorUtil.getColumnIndexOrThrow(_cursor, "comm");
                    final int _cursorIndexOfComposition = CursorUtil.getColumnIndexOrThrow(_cursor, "composition");
                    // Sized from the row count, so an empty range yields a zero-length array
                    // rather than null.
                    final Meal[] _result = new Meal[_cursor.getCount()];
                    int _index = 0;
                    while (_cursor.moveToNext()) {
                        final Meal _item;
                        _item = new Meal();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final Long _tmpLearnerId;
                        if (_cursor.isNull(_cursorIndexOfLearnerId)) {
                            _tmpLearnerId = null;
                        } else {
                            _tmpLearnerId = _cursor.getLong(_cursorIndexOfLearnerId);
                        }
                        _item.setLearnerId(_tmpLearnerId);
                        final Date _tmpOrderDate;
                        final Long _tmp;
                        // isNull is checked before getLong, which reads NULL as 0; otherwise a
                        // NULL column would become a real date.
                        if (_cursor.isNull(_cursorIndexOfOrderDate)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfOrderDate);
                        }
                        _tmpOrderDate = converters.millisToDate(_tmp);
                        _item.setOrderDate(_tmpOrderDate);
                        final String _tmpFeedDate;
                        _tmpFeedDate = _cursor.getString(_cursorIndexOfFeedDate);
                        _item.setFeedDate(_tmpFeedDate);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final Double _tmpPrice;
                        // price and comm get the same check, so a NULL column stays null rather
                        // than 0.0.
                        if (_cursor.isNull(_cursorIndexOfPrice)) {
                            _tmpPrice = null;
                        } else {
                            _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
                        }
                        _item.setPrice(_tmpPrice);
                        final String _tmpSrc;
                        _tmpSrc = _cursor.getString(_cursorIndexOfSrc);
                        _item.setSrc(_tmpSrc);
                        final Double _tmpComm;
                        if (_cursor.isNull(_cursorIndexOfComm)) {
                            _tmpComm = null;
                        } else {
                            _tmpComm = _cursor.getDouble(_cursorIndexOfComm);
                        }
                        _item.setComm(_tmpComm);
                        final String[] _tmpComposition;
                        final String _tmp_1;
                        // The composition text goes to fromJson as read, which is null when the
                        // column is NULL.
                        _tmp_1 = _cursor.getString(_cursorIndexOfComposition);
                        _tmpComposition = converters.fromJson(_tmp_1);
                        _item.setComposition(_tmpComposition);
                        _result[_index] = _item;
                        _index++;
                    }
                    return _result;
                } finally {
                    // Closed in finally, so the cursor is freed even if mapping a row throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query returns to RoomSQLiteQuery's pool only when this Callable is
                // finalized, since the LiveData may re-run it until then.
                _statement.release();
            }
        });
    }
}
