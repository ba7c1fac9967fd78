/*
 * Describes one annotated entity class as an SQLite table and converts between its instances and
 * database forms. setEntityClass collects the column fields once by reflection, and every other
 * method walks that list, turning each field into a cached DatabaseColumn for its name,
 * definition, flags and cursor loading. Going out, objects become column-name maps that feed
 * ContentValues, insert operations and parameterized WHERE clauses. Coming back, cursor rows are
 * loaded into new instances. Subclasses supply the URI used for insert operations.
 */
package ru.raltenor.base.providers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.raltenor.base.services.ReasonException;
import ru.raltenor.utils.JsonUtils;
import ru.raltenor.utils.Logger;

public abstract class EntityTable {

    private Class entityClass;
    /**
     * Annotated fields with superclass fields first; table creation, value maps and cursor mapping
     * all walk this one list.
     */
    private List<Field> fields = new ArrayList<Field>();
    private Gson instanceGson;
    /**
     * One DatabaseColumn per field, created lazily by getCreateTableFieldGenerator and then
     * reused.
     */
    private Map<Field, DatabaseColumn> fieldGenerators = new HashMap<Field, DatabaseColumn>();

    public EntityTable(Class clazz) {
        setEntityClass(clazz);
    }

    /**
     * The LinkedTreeMap is keyed by field name and keeps insertion order, so inherited fields come
     * first. A subclass field with the same name replaces the inherited one but keeps its
     * position. With no annotated field, fields ends up an empty list.
     */
    public void setEntityClass(Class entityClass) {
        this.entityClass = entityClass;
        final Map<String, Field> fieldsMap = new LinkedTreeMap<String, Field>();
        addDatabaseField(this.entityClass, fieldsMap);
        this.fields.clear();
        if (fieldsMap.size() > 0) {
            this.fields = new ArrayList<Field>(fieldsMap.values());
        }
        fieldsMap.clear();
    }

    public void addDatabaseField(Class clazz, Map<String, Field> fieldsMap) {
        // Recursing to the top of the hierarchy before reading clazz's own fields is what puts
        // inherited columns first.
        Class superclass = clazz.getSuperclass();
        if (superclass != null) {
            addDatabaseField(superclass, fieldsMap);
        }
        final Field[] declaredFields = clazz.getDeclaredFields();
        for (Field field : declaredFields) {
            if (field.isAnnotationPresent(DatabaseField.class)) {
                fieldsMap.put(field.getName(), field);
            }
        }
    }

    private String getCreateTableField(Field field) {
        return getCreateTableFieldGenerator(field).getColumnDefinition();
    }

    /**
     * Every field in fields is annotated, so for them this never returns null. The first call per
     * field builds the DatabaseColumn and later calls reuse it.
     */
    private DatabaseColumn getCreateTableFieldGenerator(Field field) {
        DatabaseColumn databaseFieldCreator = fieldGenerators.get(field);

        if (databaseFieldCreator == null) {
            if (!field.isAnnotationPresent(DatabaseField.class)) {
                return null;
            }
            databaseFieldCreator = new DatabaseColumn(field);
            fieldGenerators.put(field, databaseFieldCreator);
        }

        return databaseFieldCreator;
    }

    /**
     * Joins the column definitions with ",\n" and pads each with spaces; for example, two fields
     * give " defA ,\n defB ".
     */
    private String getCreateTableFieldsList() {
        StringBuffer buffer = new StringBuffer();
        for (Field field : fields) {
            if (buffer.length() > 0) {
                buffer.append(",\n");
            }
            buffer.append(" ").append(getCreateTableField(field)).append(" ");
        }
        return buffer.toString();
    }

    /**
     * With an empty tableName the simple class name is used, so class Note gives "Note". A class
     * without DatabaseTable gives null.
     */
    public static String getTableName(Class entityClass) {
        final Annotation annotation = entityClass.getAnnotation(DatabaseTable.class);
        if (annotation == null) {
            return null;
        }
        final String name = ((DatabaseTable) annotation).tableName();
        return TextUtils.isEmpty(name) ? entityClass.getSimpleName() : name;
    }

    public String getTableName() {
        return getTableName(entityClass);
    }

    protected abstract Uri createUri();

    private boolean isFieldTypeJSON(DatabaseColumn field) {
        return field.getFieldType() == DatabaseFieldType.JSON;
    }


    private String getUniqueStatement() {
        return new UniqueConstraint(entityClass).createUniqueClause();
    }

    /**
     * For a unique title column this yields "CREATE TABLE IF NOT EXISTS Note (\n<columns> ,\n
     * UNIQUE ( title ) ON CONFLICT REPLACE )". With no unique column, the empty clause is appended
     * without the comma.
     */
    public String createTableIfNotExists() {
        final String tableName = getTableName();
        final String fieldsList = getCreateTableFieldsList();
        final String unique = getUniqueStatement();

        return "CREATE TABLE IF NOT EXISTS " + tableName + " (\n"
                + fieldsList + (!TextUtils.isEmpty(unique) ? (" ,\n" + unique) : unique) + " )";
    }

    public String dropTableIfExist() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    /**
     * Builds an insert against createUri() from the same map createContentValues uses. Null values
     * are never added, so even with allValues true a null field is left out of the insert. Objects
     * of another class raise ClassCastException.
     */
    public ContentProviderOperation.Builder createContentProviderOperationBuilder(Object object, boolean allValues) {
        if (!entityClass.isInstance(object)) {
            throw new ClassCastException(object + " is not instance of " + entityClass.getSimpleName());
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(createUri());
        Map<String, Object> map = createMapNameValue(object, allValues);
        final Set<String> keySet = map.keySet();
        for (String key : keySet) {
            Object value = map.get(key);
            if (value != null) {
                builder.withValue(key, value);
            }
        }
        return builder;
    }

    /**
     * Создает из переданного объекта то, что можно вставить в базу
     */
    public ContentValues createContentValues(Object object) {
        return createContentValues(object, true);
    }

    /**
     * Создает из переданного объекта то, что можно вставить в базу
     */
    public ContentValues createContentValues(Object object, boolean allValues) {
        if (!entityClass.isInstance(object)) {
            throw new ClassCastException(object + " is not instance of " + entityClass.getSimpleName());
        }
        Map<String, Object> map = createMapNameValue(object, allValues);
        ContentValues values = new ContentValues();
        final Set<String> keySet = map.keySet();
        for (String key : keySet) {
            Object value = map.get(key);
            if (value != null) {
                addToContentValues(values, key, value);
            }
        }
        return values;
    }

    /**
     * Booleans are stored as the strings "true" or "false", and enums are stored as
     * String.valueOf, i.e. their toString. JSON columns already arrive as Strings. Any other type,
     * such as a Date, raises RuntimeException.
     */
    public void addToContentValues(ContentValues values, String key, Object value) {
        if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Boolean) {
            values.put(key, String.valueOf(value));
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        }  else if (value.getClass().isEnum()) {
            values.put(key, String.valueOf(value));
        } else {
            throw new RuntimeException("Type of field " + value.getClass().getSimpleName() + " is not supported.");
        }
    }

    /**
     * Создает соответствия полей переданного объекта для вставки в БД
     */
    public Map<String, Object> createMapNameValue(Object object, boolean getAll) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Field field : fields) {
            try {
                // Lets field.get read private fields.
                field.setAccessible(true);

                DatabaseColumn databaseField = getCreateTableFieldGenerator(field);

                if (databaseField.isAutoincrement()) {
                    continue;
                }

                final String name = databaseField.getColumnName();
                Object value = field.get(object);
                if (!getAll && value == null) {
                    continue;
                }
                // JSON-typed columns are serialized with this table's shared Gson before being
                // stored.
                if (isFieldTypeJSON(databaseField)) {
                    value = getGson().toJson(value);
                }
                map.put(name, value);
            } catch (IllegalAccessException e) {
                Logger.logException(e);
            }
        }
        return map;
    }

    /**
     * ANDs an equality test for each non-null, non-autoincrement column, qualified by table name.
     * For example, title "a" and count 3 on Note give " Note.title = ?  AND  Note.count = ? " with
     * args {"a","3"}. The order follows the HashMap, but selection and args walk the same key set,
     * so they stay aligned. If every column is null, both fields stay null.
     */
    public SqlSelection createSqlSelection(Object object) {
        SqlSelection sqlSelection = new SqlSelection();
        Map<String, Object> map = createMapNameValue(object, false);
        if (map.size() > 0) {
            String tableName = getTableName();
            sqlSelection.selection = "";
            List<String> selectionArgs = new ArrayList<String>();

            for (String s : map.keySet()) {
                if (sqlSelection.selection.length() > 0) {
                    sqlSelection.selection += " AND ";
                }
                sqlSelection.selection += " " + tableName + "." + s + " = ? ";
                if(map.get(s) != null) {
                    selectionArgs.add(String.valueOf(map.get(s)));
                }
            }
            sqlSelection.selectionArgs = selectionArgs.toArray(new String[selectionArgs.size()]);
        }

        return sqlSelection;
    }

    /**
     * Wraps each object's selection in parentheses and joins them with OR, appending each group's
     * args in the same order. Objects that yield no columns are skipped. If none remain, selection
     * is "" and selectionArgs stays null.
     */
    public SqlSelection createSqlSelectionFromList(List<Object> objects) {
        SqlSelection sqlSelection = new SqlSelection();
        sqlSelection.selection = "";
        List<String> selectionArgs = new ArrayList<String>();

        for (Object object : objects) {
            SqlSelection sqlSelection1 = createSqlSelection(object);
            if (sqlSelection1.selectionArgs == null) {
                continue;
            }
            if (!TextUtils.isEmpty(sqlSelection.selection)) {
                sqlSelection.selection += " OR ";
            }
            sqlSelection.selection += " (" + sqlSelection1.selection + ") ";
            String[] selectionArgs1 = sqlSelection1.selectionArgs;
            for (String selectionArg : selectionArgs1) {
                selectionArgs.add(String.valueOf(selectionArg));
            }
        }
        if (!TextUtils.isEmpty(sqlSelection.selection) && selectionArgs.size() > 0) {
            sqlSelection.selectionArgs = selectionArgs.toArray(new String[selectionArgs.size()]);
        }

        return sqlSelection;
    }

    /**
     * These are the same columns UniqueConstraint puts in the table's UNIQUE ON CONFLICT REPLACE
     * clause, in fields order.
     */
    public List<DatabaseColumn> getUniqueDatabaseFieldGenerator() {
        List<DatabaseColumn> auxiliaries = new ArrayList<DatabaseColumn>();
        for (Field field : fields) {
            final DatabaseColumn creator = getCreateTableFieldGenerator(field);
            if (creator.isUniqueOnConflictReplace()) {
                auxiliaries.add(creator);
            }
        }
        return auxiliaries;
    }

    /**
     * ANDs unqualified equality tests over the unique-on-conflict-replace columns, taking each
     * value through DatabaseColumn.getValue. With no such columns, selection and selectionArgs
     * stay null. An access failure is logged and rethrown as ReasonException.
     */
    public SqlSelection createUniqueSqlSelection(Object object) {
        SqlSelection sqlSelection = new SqlSelection();

        List<DatabaseColumn> auxiliaries = getUniqueDatabaseFieldGenerator();
        if (auxiliaries.size() > 0) {
            try {
                sqlSelection.selection = "";
                List<String> selectionArgs = new ArrayList<String>();

                for (DatabaseColumn generator : auxiliaries) {
                    if (sqlSelection.selection.length() > 0) {
                        sqlSelection.selection += " AND ";
                    }
                    sqlSelection.selection += " " + generator.getColumnName() + " = ? ";
                    selectionArgs.add(String.valueOf(generator.getValue(object)));
                }

                sqlSelection.selectionArgs = selectionArgs.toArray(new String[selectionArgs.size()]);

            } catch (IllegalAccessException e) {
                Logger.logException(e);
                throw new ReasonException(e);
            }
        }
        return sqlSelection;
    }

    /**
     * Fills the given object in place and returns it. Each column reads its own value from the
     * cursor's current row, so the cursor must already be positioned.
     */
    public Object map(Cursor cursor, Object object) {
        try {
            for (Field field : fields) {
                DatabaseColumn databaseColumn = getCreateTableFieldGenerator(field);
                if (databaseColumn == null) {
                    continue;
                }
                databaseColumn.loadFromCursor(object, cursor);
            }

        } catch (IllegalAccessException e) {
            Logger.logException(e);
            throw new ReasonException(e);
        }
        return object;
    }

    /**
     * Requires an accessible no-argument constructor for newInstance. Failing to build the
     * instance is logged and rethrown as ReasonException.
     */
    public Object map(Cursor cursor) {
        try {
            return map(cursor, entityClass.newInstance());
        } catch (InstantiationException e) {
            Logger.logException(e);
            throw new ReasonException(e);
        } catch (IllegalAccessException e) {
            Logger.logException(e);
            throw new ReasonException(e);
        }
    }

    /**
     * An empty cursor gives an empty list. Otherwise every row from first to last is mapped, and
     * the cursor is left past the end and still open.
     */
    public List mapCursorToArray(Cursor cursor) {
        List array = new ArrayList();
        if (!cursor.moveToFirst()) {
            return array;
        }
        do {
            array.add(map(cursor));
        } while (cursor.moveToNext());
        return array;
    }

    public Class getEntityClass() {
        return entityClass;
    }

    /**
     * Created on first use and then reused for every JSON column of this table.
     */
    public Gson getGson() {
        if (instanceGson == null) {
            this.instanceGson = JsonUtils.createGson();
        }
        return instanceGson;
    }

}
