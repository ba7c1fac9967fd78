/*
 * A WHERE clause with its ? placeholder arguments, both null until filled.
 */
package ru.raltenor.base.providers;

public class SqlSelection {

    public String selection;
    public String[] selectionArgs;

}
