/*
 * Implements EducHistoryDao on a Room database. insertAll and deleteAll check they are off the
 * main thread and reuse statements prepared in the constructor. Each runs its SQL in a transaction
 * that commits only if nothing throws. getInRange binds a learner and a date range once and gives
 * Room's invalidation tracker a Callable, which re-reads the EducHistoryEntity table into an array
 * when that table changes. Each entity keeps its order and operation dates both as text and as
 * converted Long columns; only the operation one is used for filtering and sorting.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Date;
import java.util.concurrent.Callable;

import ru.raltenor.schoolmeals.service.db.Converters;
import ru.raltenor.schoolmeals.service.model.EducHistoryEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EducHistoryDaoImpl implements EducHistoryDao {
    private final RoomDatabase database;

    // Binds all thirteen columns of an entity; insert(array) executes the one compiled statement
    // once per element.
    private final EntityInsertionAdapter<EducHistoryEntity> __insertionAdapterOfEducHistoryEntity;

    private final Converters converters = new Converters();

    // Pooled delete-all statement, taken with acquire and handed back with release after each use.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public EducHistoryDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfEducHistoryEntity = new EntityInsertionAdapter<EducHistoryEntity>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a row that clashes on a unique key throw instead of replacing the
                // old row; since insertAll runs in a transaction, that failure rolls back the
                // whole array. nullif(?, 0) writes NULL rather than 0 into id.
                return "INSERT OR ABORT INTO `EducHistoryEntity` (`id`,`orderDate`,`operDate`,`orderDateConverted`,`operDateConverted`,`price`,`orgName`,`uslName`,`groupName`,`learnerId`,`uslType`,`quantity`,`desc`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EducHistoryEntity value) {
                // Positions follow the column list: 1 id, 2 and 3 the text dates, 4 and 5 their
                // converted forms, 6 price, 7 to 9 the names, 10 learnerId, 11 uslType, 12
                // quantity, 13 desc.
                stmt.bindLong(1, value.getId());
                if (value.getOrderDate() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getOrderDate());
                }
                if (value.getOperDate() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getOperDate());
                }

                final Long _tmp;
                // A null converter result is stored as NULL. For operDateConverted that keeps the
                // row out of every getInRange result, since NULL never passes >= or <=.
                _tmp = converters.dateToMillis(value.getOrderDateConverted());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp);
                }

                final Long _tmp_1;
                _tmp_1 = converters.dateToMillis(value.getOperDateConverted());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }
                // price, uslType and quantity are bound straight from their getters with no null
                // check. The string, date and learnerId columns fall back to NULL.
                stmt.bindDouble(6, value.getPrice());
                if (value.getOrgName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getOrgName());
                }
                if (value.getUslName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getUslName());
                }
                if (value.getGroupName() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getGroupName());
                }

                // A NULL learnerId never equals the id bound in getInRange, so such rows are never
                // returned.
                if (value.getLearnerId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getLearnerId());
                }
                stmt.bindLong(11, value.getUslType());
                stmt.bindLong(12, value.getQuantity());
                if (value.getDesc() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getDesc());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Deletes every row of the table, for all learners at once.
                final String _query = "delete from EducHistoryEntity";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(EducHistoryEntity[] entities) {
        this.database.assertNotMainThread();
        // If any element fails, setTransactionSuccessful is skipped and endTransaction undoes the
        // rows already inserted in this call.
        this.database.beginTransaction();
        try {
            this.__insertionAdapterOfEducHistoryEntity.insert(entities);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // Room throws here on the main thread unless the database allows main-thread queries.
        this.database.assertNotMainThread();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released in finally, after the transaction ends, so the pooled statement is returned
            // even when the delete throws.
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public LiveData<EducHistoryEntity[]> getInRange(long learnerId, Date startDate, Date endDate) {
        // Filters and orders on operDateConverted, newest first, and orderDateConverted plays no
        // part. Both bounds are inclusive: with start 1000 and end 5000, rows at 1000 and 5000 are
        // included and a row at 999 is not.
        final String _sql = "select * from EducHistoryEntity where learnerId = ? and operDateConverted >= ? and operDateConverted <= ? order by operDateConverted desc ";
        // Pooled query sized for three arguments; it stays bound while the returned LiveData
        // lives.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, learnerId);
        _argIndex = 2;
        final Long _tmp;
        _tmp = this.converters.dateToMillis(startDate);
        // A null converted date binds NULL, and a comparison with NULL is never true, so the
        // LiveData then delivers an empty array.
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
        // each invalidation of EducHistoryEntity, so insertAll and deleteAll both lead to a new
        // array. false means it is not run inside a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"EducHistoryEntity"}, false, new Callable<EducHistoryEntity[]>() {
            @Override
            public EducHistoryEntity[] call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column positions are resolved by name on every run, and the lookup throws if
                    // a column is missing.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfOrderDate = CursorUtil.getColumnIndexOrThrow(_cursor, "orderDate");
                    final int _cursorIndexOfOperDate = CursorUtil.getColumnIndexOrThrow(_cursor, "operDate");
                    final int _cursorIndexOfOrderDateConverted = CursorUtil.getColumnIndexOrThrow(_cursor, "orderDateConverted");
                    final int _cursorIndexOfOperDateConverted = CursorUtil.getColumnIndexOrThrow(_cursor, "operDateConverted");
                    final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
                    final int _cursorIndexOfOrgName = CursorUtil.getColumnIndexOrThrow(_cursor, "orgName");
                    final int _cursorIndexOfUslName = CursorUtil.getColumnIndexOrThrow(_cursor, "uslName");
                    final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
                    final int _cursorIndexOfLearnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "learnerId");
                    final int _cursorIndexOfUslType = CursorUtil.getColumnIndexOrThrow(_cursor, "uslType");
                    final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
                    final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
                    // Sized from the row count; no matching rows give a zero-length array, not
                    // null.
                    final EducHistoryEntity[] _result = new EducHistoryEntity[_cursor.getCount()];
                    int _index = 0;
                    while (_cursor.moveToNext()) {
                        final EducHistoryEntity _item;
                        _item = new EducHistoryEntity();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpOrderDate;
                        _tmpOrderDate = _cursor.getString(_cursorIndexOfOrderDate);
                        _item.setOrderDate(_tmpOrderDate);
                        final String _tmpOperDate;
                        _tmpOperDate = _cursor.getString(_cursorIndexOfOperDate);
                        _item.setOperDate(_tmpOperDate);
                        final Date _tmpOrderDateConverted;
                        final Long _tmp;
                        // isNull is tested first because getLong reads NULL as 0, which would
                        // become a real date instead of null.
                        if (_cursor.isNull(_cursorIndexOfOrderDateConverted)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfOrderDateConverted);
                        }
                        _tmpOrderDateConverted = converters.millisToDate(_tmp);
                        _item.setOrderDateConverted(_tmpOrderDateConverted);
                        final Date _tmpOperDateConverted;
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfOperDateConverted)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfOperDateConverted);
                        }
                        _tmpOperDateConverted = converters.millisToDate(_tmp_1);
                        _item.setOperDateConverted(_tmpOperDateConverted);
                        final double _tmpPrice;
                        // price, uslType and quantity go into primitive fields, so getDouble or
                        // getInt reads a NULL column as 0.
                        _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
                        _item.setPrice(_tmpPrice);
                        final String _tmpOrgName;
                        _tmpOrgName = _cursor.getString(_cursorIndexOfOrgName);
                        _item.setOrgName(_tmpOrgName);
                        final String _tmpUslName;
                        _tmpUslName = _cursor.getString(_cursorIndexOfUslName);
                        _item.setUslName(_tmpUslName);
                        final String _tmpGroupName;
                        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
                        _item.setGroupName(_tmpGroupName);
                        final Long _tmpLearnerId;
                        // learnerId gets the same isNull check, so it stays null rather than 0.
                        if (_cursor.isNull(_cursorIndexOfLearnerId)) {
                            _tmpLearnerId = null;
                        } else {
                            _tmpLearnerId = _cursor.getLong(_cursorIndexOfLearnerId);
                        }
                        _item.setLearnerId(_tmpLearnerId);
                        final int _tmpUslType;
                        _tmpUslType = _cursor.getInt(_cursorIndexOfUslType);
                        _item.setUslType(_tmpUslType);
                        final int _tmpQuantity;
                        _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
                        _item.setQuantity(_tmpQuantity);
                        final String _tmpDesc;
                        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                        _item.setDesc(_tmpDesc);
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
                // The pooled query goes back to RoomSQLiteQuery's pool only when this Callable is
                // finalized, because the LiveData may re-run it until then.
                _statement.release();
            }
        });
    }
}
