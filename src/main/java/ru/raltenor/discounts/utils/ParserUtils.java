/*
 * Turns database cursor rows into objects by reflection, and holds small parsing helpers for JSON,
 * XML, numbers and timestamps. getFieldsFromClass matches CursorField-annotated fields to the
 * cursor's columns once. mapCursorByFieldsList then fills a new instance per row from that list,
 * converting each column string by field type. Complex field types are parsed from JSON with one
 * shared Gson. Parse helpers return null rather than throwing on bad input.
 */
package ru.raltenor.discounts.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.raltenor.discounts.io.resp.FullAddress;

public class ParserUtils {

    /**
     * Matches an empty JSON object with at most one whitespace character at each spot, such as
     * "{}" or " { } ", so such values are not handed to Gson.
     */
    private static final Pattern NULL_JSON_PATTERN = Pattern.compile("^\\s?\\{\\s?\\}\\s?$");

    /**
     * Created lazily on the first newPullParser call and reused afterwards.
     */
    private static XmlPullParserFactory sFactory;

    private static Gson gson;

    static {
        gson = ParserUtils.newGson();
    }

    /**
     * Uses DEFAULT_MAPPER, which fills each object by reflection through mapCursorByFieldsList.
     */
    public static <T> LinkedList<T> mapCursorToArrayList(final Cursor c, final Class<? extends T> clazz) {
        return mapCursorToArrayList(c, clazz, Mapper.DEFAULT_MAPPER);
    }

    /**
     * Returns null rather than an empty list when the cursor has no rows. Leaves the cursor moved
     * past its last row. The column-to-field list is built once from the first row's columns and
     * reused for every row.
     */
    public static <T> LinkedList<T> mapCursorToArrayList(final Cursor cursor, final Class<? extends T> clazz,
                                                         final Mapper<T> mapper) {
        if (!cursor.moveToFirst()) {
            return null;
        }

        final List<FieldsFromClass> fields = getFieldsFromClass(cursor, clazz);
        final LinkedList<T> objects = new LinkedList<T>();

        do {
            final T obj = mapper.map(cursor, clazz, fields);
            objects.add(obj);

        } while (cursor.moveToNext());

        return objects;
    }

    /**
     * Maps only the row the cursor already points at and does not move it; the caller must
     * position it first.
     */
    public static <T> T mapCursor(final Cursor c, final Class<? extends T> clazz) {
        return mapCursorByFieldsList(c, clazz, getFieldsFromClass(c, clazz));
    }

    /**
     * The date pattern reads ISO-like timestamps whose offset is written as "+0300". Fields with
     * the final or static modifier, or with modifier bit 128, are skipped in both directions.
     */
    public static Gson newGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, 128, Modifier.STATIC);
        return gsonBuilder.create();
    }

    public static JsonReader newJsonReader(final InputStream in) throws UnsupportedEncodingException {
        return new JsonReader(new InputStreamReader(in, "utf-8"));
    }

    public static XmlPullParser newPullParser(final InputStream in) throws XmlPullParserException {
        if (sFactory == null) {
            sFactory = XmlPullParserFactory.newInstance();
        }

        final XmlPullParser parser = sFactory.newPullParser();
        // A null encoding lets the parser choose the encoding itself.
        parser.setInput(in, null);

        return parser;
    }

    /**
     * Reads the column as text, so both empty strings and unparsable text yield null instead of an
     * exception.
     */
    public static Double getColumnDbl(final Cursor c, final String column) {
        final String value = c.getString(c.getColumnIndex(column));
        if (TextUtils.isEmpty(value)) {
            return null;
        } else {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * The class needs a public no-argument constructor; if it is missing, or construction fails,
     * the result is null. Each listed field must be writable by Field.set, since an access failure
     * discards the whole object. Fields are matched by exact class, so a primitive int or double
     * field matches none of the typed branches and falls to the JSON branch.
     */
    public static <T> T mapCursorByFieldsList(final Cursor c, final Class<? extends T> clazz,
                                              final List<FieldsFromClass> fieldsList) {
        final T obj;
        try {
            obj = clazz.getConstructor().newInstance();
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } catch (final InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }

        try {
            for (int i = 0; i < fieldsList.size(); i++) {
                final FieldsFromClass fields = fieldsList.get(i);

                if (fields.fieldClass.equals(String.class)) {
                    fields.field.set(obj, c.getString(fields.columnIndex));
                } else if (fields.fieldClass.equals(Double.class)) {
                    fields.field.set(obj, parseDoubleOrNull(c.getString(fields.columnIndex)));
                } else if (fields.fieldClass.equals(Long.class)) {
                    fields.field.set(obj, parseLongOrNull(c.getString(fields.columnIndex)));
                } else if (fields.fieldClass.equals(Integer.class)) {
                    fields.field.set(obj, parseIntegerOrNull(c.getString(fields.columnIndex)));
                } else if (fields.fieldClass.equals(Timestamp.class)) {
                    fields.field.set(obj, parseTimestampOrNull(c.getString(fields.columnIndex)));
                } else if (fields.fieldClass.equals(Boolean.class)) {
                    String val = c.getString(fields.columnIndex);
                    if (val != null) {
                        if (val.equalsIgnoreCase("0") || val.equalsIgnoreCase("false")) {
                            fields.field.set(obj, Boolean.FALSE);
                        } else if (val.equalsIgnoreCase("1") || val.equalsIgnoreCase("true")) {
                            fields.field.set(obj, Boolean.TRUE);
                        }
                    }
                } else if (fields.fieldClass.equals(FullAddress.class)) {
                    String fullAddressJson = c.getString(fields.columnIndex);
                    if (fullAddressJson == null) {
                        fields.field.set(obj, null);
                    } else {
                        FullAddress fullAddress = gson.fromJson(fullAddressJson, FullAddress.class);
                        fields.field.set(obj, fullAddress);
                    }
                } else if (fields.fieldClass.isEnum()) {
                    final String enumValue = c.getString(fields.columnIndex);
                    if (enumValue != null) fields.field.set(obj, Enum.valueOf(fields.fieldClass, enumValue));
                } else {
                    // Only text containing "{" that is not an empty object is parsed. A Gson
                    // failure here is printed and skips just this field, not the row.
                    try {
                        String value = c.getString(fields.columnIndex);
                        if (value != null && value.contains("{") && !NULL_JSON_PATTERN.matcher(value).matches()) {
                            fields.field.set(obj, gson.fromJson(value, fields.fieldClass));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        return obj;
    }

    public static int getColumnInt(final Cursor c, final String columnName) {
        return c.getInt(c.getColumnIndex(columnName));
    }

    /**
     * Checks isNull first so that SQL NULL becomes null instead of 0.
     */
    public static Integer getColumnIntegerOfNull(final Cursor c, final String name) {
        final int index = c.getColumnIndex(name);
        if (c.isNull(index)) {
            return null;
        } else {
            return c.getInt(index);
        }
    }

    public static long getColumnLong(final Cursor c, final String columnName) {
        return c.getLong(c.getColumnIndex(columnName));
    }

    public static Long getColumnLongOrNull(final Cursor c, final String name) {
        final int index = c.getColumnIndex(name);
        if (c.isNull(index)) {
            return null;
        } else {
            return c.getLong(index);
        }
    }

    public static String getColumnStr(final Cursor cursor, final String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    /**
     * Decodes with the platform default charset and reads 4096 chars at a time until read reports
     * no more data; the caller keeps ownership of the stream.
     */
    public static String inputStreamToString(final InputStream inputStream) throws IOException {
        final InputStreamReader reader = new InputStreamReader(inputStream);
        final StringBuilder sb = new StringBuilder();
        final char[] buffer = new char[4096];

        int n;

        while ((n = reader.read(buffer)) > 0) {
            sb.append(buffer, 0, n);
        }

        return sb.toString();
    }

    /**
     * Uses Integer.valueOf, so a leading sign is allowed but out-of-range text such as
     * "2147483648" gives false.
     */
    public static final boolean isInteger(final String str) {
        if (str == null) return false;

        try {
            Integer.valueOf(str);

            return true;
        } catch (NumberFormatException e) {
            // it's not wrong behaviour
            return false;
        }
    }

    public static final boolean isLong(final String longInString) {
        if (longInString == null) return false;
        try {
            Long.valueOf(longInString);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Saves the current position and restores it after walking all rows, so calling this between
     * reads does not disturb the caller's position. Output goes through Logger.e, so nothing
     * prints unless DEBUG is on.
     */
    public static void logAllRows(final Cursor cursor) {
        if (cursor == null) {
            Logger.e("logAllRows", "cursor is null");
            return;
        }

        Logger.e("logAllRows", "count=" + cursor.getCount());

        final int position = cursor.getPosition();

        if (cursor.moveToFirst()) {
            do {
                logOneRow(cursor);

            } while (cursor.moveToNext());
        }

        cursor.moveToPosition(position);
    }

    public static void logOneRow(final Cursor cursor) {
        if (cursor == null) {
            Logger.e("logOneRow", "cursor is null");
            return;
        }

        final StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < cursor.getColumnCount(); i++) {
            buffer.append(cursor.getColumnName(i) + ":" + cursor.getString(i) + "\t");
        }

        // The row position serves as the tag, so each row's line can be told apart.
        Logger.e("" + cursor.getPosition(), buffer.toString());
    }

    public interface Mapper<T> {
        /**
         * A raw-typed shared instance that maps every row by reflection through
         * mapCursorByFieldsList.
         */
        public static final Mapper DEFAULT_MAPPER = new Mapper() {

            @Override
            public Object map(final Cursor c, final Class clazz, final List fields) {
                return mapCursorByFieldsList(c, clazz, fields);
            }
        };

        T map(final Cursor c, final Class<? extends T> clazz, final List<FieldsFromClass> fields);

    }

    public static Double parseDoubleOrNull(final String value) {
        if (value == null) return null;

        // Text whose AmountUtils separator appears after its first character is read with the
        // locale format. All other text, including a separator at index 0, goes to Double.valueOf.
        if (value.indexOf(AmountUtils.DECIMAL_SEPARATOR) > 0) {
            try {
                return AmountUtils.DECIMAL_FORMAT_4_DIGIT.parse(value).doubleValue();
            } catch (Exception e) {
                return null;
            }
        } else {
            try {
                return Double.valueOf(value);
            } catch (final NumberFormatException e) {
                return null;
            }
        }
    }

    public static Integer parseIntegerOrNull(final String value) {
        if (value == null) return null;

        // On the formatted path intValue drops the fraction, so a value with whole part 7 and
        // fraction 9 gives 7.
        if (value.indexOf(AmountUtils.DECIMAL_SEPARATOR) > 0) {
            try {
                return AmountUtils.DECIMAL_FORMAT_4_DIGIT.parse(value).intValue();
            } catch (Exception e) {
                return null;
            }
        } else {
            try {
                return Integer.valueOf(value);
            } catch (final NumberFormatException e) {
                return null;
            }
        }
    }

    public static Long parseLongOrNull(final String value) {
        if (value == null) return null;

        // Same two-path rule as parseIntegerOrNull; the formatted path truncates through
        // longValue.
        if (value.indexOf(AmountUtils.DECIMAL_SEPARATOR) > 0) {
            try {
                return AmountUtils.DECIMAL_FORMAT_4_DIGIT.parse(value).longValue();
            } catch (Exception e) {
                return null;
            }
        } else {
            try {
                return Long.valueOf(value);
            } catch (final NumberFormatException e) {
                return null;
            }
        }
    }

    public static Timestamp parseTimestampOrNull(final String value) {
        if (value == null) return null;

        try {
            // Timestamp.valueOf needs the JDBC escape form yyyy-mm-dd hh:mm:ss with an optional
            // fraction; any other text gives null.
            return Timestamp.valueOf(value);
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Reads only fields declared on clazz itself, not inherited ones. Column indexes are taken
     * from this cursor, so the list is valid only for cursors with the same column layout.
     */
    public static List<FieldsFromClass> getFieldsFromClass(final Cursor cursor, final Class<?> clazz) {
        final Field[] classFields = clazz.getDeclaredFields();

        final List<FieldsFromClass> fieldsList = new ArrayList<FieldsFromClass>();

        for (int i = 0; i < classFields.length; i++) {
            final CursorField cursorField = classFields[i].getAnnotation(CursorField.class);

            if (cursorField != null) {
                FieldsFromClass fields = new FieldsFromClass();
                fields.field = classFields[i];
                fields.fieldName = cursorField.fieldName();
                fields.fieldClass = classFields[i].getType();
                fields.columnIndex = cursor.getColumnIndex(fields.fieldName);

                // если поле аннотировано CursorField, но отсутствует среди колонок выборки, исключить из списка
                if (fields.columnIndex >= 0) {
                    fieldsList.add(fields);
                }
            }
        }

        return fieldsList;
    }

    /**
     * Runtime retention lets getAnnotation find the annotation when mapping.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface CursorField {
        String fieldName();
    }

    /**
     * Caches one annotated field with its declared type, column name and resolved column index, so
     * each row skips the lookups.
     */
    public static class FieldsFromClass {
        public int columnIndex;
        public String fieldName;
        public Field field;
        public Class fieldClass;
    }
}
