/*
 * Collects WHERE text and its ? arguments in order, then runs query, update or delete on the set
 * table with them. where() wraps each fragment in parentheses and adds AND itself. addCompare and
 * whereEquals append a bare "column op ?" with no connector, so callers place and(), or() and the
 * groups. Arguments line up with placeholders only if each call's arguments match its own ? marks.
 */
package ru.raltenor.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Построитель условия WHERE с аргументами и запросов к одной таблице.
 */
public class SelectionBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /** Добавляет условие через AND. */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        // A null or empty fragment is ignored together with its arguments.
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        // The parentheses keep an OR inside a fragment apart from neighbouring ANDs. For example,
        // where("a=? OR b=?", x, y).where("c=?", z) gives "(a=? OR b=?) AND (c=?)" with args [x,
        // y, z].
        this.selection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        return this;
    }

    public SelectionBuilder whereEquals(String column, String value) {
        return addEquals(column, value);
    }

    public SelectionBuilder addEquals(String column, String value) {
        return addCompare(column, "=", value);
    }

    /**
     * Nothing is added between conditions. For example,
     * addEquals("a","1").and().addEquals("b","2") gives "a = ? AND b = ?" with args ["1","2"]; the
     * value is bound as text.
     */
    public SelectionBuilder addCompare(String column, String operator, String value) {
        selection.append(column).append(' ').append(operator).append(" ?");
        args.add(value);
        return this;
    }

    public SelectionBuilder and() {
        selection.append(" AND ");
        return this;
    }

    public SelectionBuilder or() {
        selection.append(" OR ");
        return this;
    }

    public SelectionBuilder beginGroup() {
        selection.append('(');
        return this;
    }

    public SelectionBuilder endGroup() {
        selection.append(')');
        return this;
    }

    /**
     * With an empty selection, SQLiteDatabase leaves out WHERE, so update and delete affect every
     * row of the table.
     */
    public boolean isEmpty() {
        return selection.length() == 0;
    }

    public String getSelection() {
        return selection.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String orderBy) {
        // groupBy and having are always null, so only filtering, projection and ordering are
        // available.
        return db.query(table, projection, getSelection(), getArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getArgs());
    }
}
