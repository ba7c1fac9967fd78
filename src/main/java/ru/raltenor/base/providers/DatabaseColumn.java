/*
 * Maps one reflected field that carries a DatabaseField annotation onto an SQLite column. It
 * renders the column's definition clause, picks the storage type from the annotation or from the
 * field's Java type, and copies a cursor value back into an object's field. The column name, field
 * type, autoincrement flag and Gson instance are looked up on first use and then cached.
 * Construction fails when the annotation is absent, so every later annotation read can rely on it.
 */
package ru.raltenor.base.providers;

import android.database.Cursor;
import android.text.TextUtils;

import java.lang.reflect.Field;

import ru.raltenor.utils.JsonUtils;

public class DatabaseColumn {

  /**
   * Holds "true"; loadFromCursor compares stored boolean text against it case-sensitively.
   */
  private static final String TRUE_LOWER = Boolean.TRUE.toString().toLowerCase();
  private final Field field;
  private com.google.gson.Gson gson;
  private DatabaseField annotation;
  private String columnName;
  private DatabaseFieldType cachedFieldType;
  private Boolean cachedAutoincrement;

  public DatabaseColumn(Field field) {
    this.field = field;

    annotation = field.getAnnotation(DatabaseField.class);
    if (annotation == null) {
      throw new RuntimeException(
          "the field=" + field.getName() + " does not have annotation @" + DatabaseField.class.getSimpleName());
    }
  }

  private String autoincrementSql() {
    if (isAutoincrement()) {
      return "AUTOINCREMENT";
    }
    return "";
  }

  private String notNullSql(){
    if (isNotNullable()) {
      return "NOT NULL";
    }
    return "";
  }

  private String primaryKeySql(){
    if(isPrimaryKey()){
      return "PRIMARY KEY";
    }
    return "";
  }

  public String getColumnDefinition() {
    // Pieces are joined with single spaces even when empty, and type names carry their own
    // padding. For a Long id marked primaryKey and autoincrement this yields 'id'  INTEGER
    // PRIMARY KEY AUTOINCREMENT, which SQLite accepts because it ignores extra whitespace.
    return "'" + getColumnName() + "' " + getSqlType() + " " + notNullSql() + " " + primaryKeySql()+ " " + autoincrementSql();
  }

  public DatabaseFieldType getFieldType() {
    if (cachedFieldType == null) {
      cachedFieldType = annotation.fieldType();
    }
    return cachedFieldType;
  }

  public String getColumnName() {
    if (columnName == null) {
      columnName = annotation.fieldName();
      // An empty fieldName, which is the annotation's default, falls back to the Java field name.
      if (TextUtils.isEmpty(columnName)) {
        columnName = field.getName();
      }
    }
    return columnName;
  }

  public String getSqlType() {
    DatabaseFieldType fieldType = annotation.fieldType();
    // An explicit annotation type wins; only UNINITIALIZED falls through to the Java type mapping.
    if (DatabaseFieldType.UNINITIALIZED != fieldType) {
      return fieldType.getFieldName();
    }

    // Only boxed types match, so a primitive long or int field reaches the ClassCastException
    // below; Boolean and enum values are stored as TEXT.
    if (field.getType().equals(String.class)) {
      return DatabaseFieldType.TEXT.getFieldName();
    } else if (field.getType().equals(Long.class)) {
      return DatabaseFieldType.INTEGER.getFieldName();
    } else if (field.getType().equals(Integer.class)) {
      return DatabaseFieldType.INTEGER.getFieldName();
    } else if (field.getType().equals(Double.class)) {
      return DatabaseFieldType.REAL.getFieldName();
    } else if (field.getType().equals(Float.class)) {
      return DatabaseFieldType.REAL.getFieldName();
    } else if (field.getType().equals(Boolean.class)) {
      return DatabaseFieldType.TEXT.getFieldName();
    } else if (field.getType().isEnum()) {
      return DatabaseFieldType.TEXT.getFieldName();
    } else {
      throw new ClassCastException("The type " + field.getType() + " not supported");
    }
  }

  public com.google.gson.Gson getGson() {
    if (gson == null) {
      gson = JsonUtils.createGson();
    }
    return gson;
  }

  public Object getValue(Object state) throws IllegalAccessException {
    return field.get(state);
  }

  public boolean isAutoincrement() {
    if (cachedAutoincrement == null) {
      cachedAutoincrement = annotation.autoincrement();
    }
    return cachedAutoincrement;
  }

  public boolean isNotNullable() {
    return !annotation.canBeNull();
  }

  public boolean isPrimaryKey() {
    return annotation.primaryKey();
  }

  public boolean isUniqueOnConflictReplace() {
    return annotation.uniqueOnConflictReplace();
  }

  public void setValue(Object state, Object value) throws IllegalAccessException {
    field.setAccessible(true);
    field.set(state, value);
  }

  public void loadFromCursor(Object state, Cursor cursor) throws IllegalAccessException {
    Object value = null;

    int columnIndex = cursor.getColumnIndex(getColumnName());

    // The Java type is checked before the JSON annotation, so a String field tagged JSON is read
    // as a raw string; the JSON branch is reached only for other types.
    if (field.getType().equals(String.class)) {
      value = cursor.getString(columnIndex);
    } else if (field.getType().equals(Long.class)) {
      // A SQL NULL leaves the field null instead of the cursor's default of zero.
      if (!cursor.isNull(columnIndex)) {
        value = cursor.getLong(columnIndex);
      }
    } else if (field.getType().equals(Integer.class)) {
      if (!cursor.isNull(columnIndex)) {
        value = cursor.getInt(columnIndex);
      }
    } else if (field.getType().equals(Double.class)) {
      if (!cursor.isNull(columnIndex)) {
        value = cursor.getDouble(columnIndex);
      }
    } else if (field.getType().equals(Float.class)) {
      if (!cursor.isNull(columnIndex)) {
        value = cursor.getFloat(columnIndex);
      }
    } else if (field.getType().equals(Boolean.class)) {
      String boolStr = cursor.getString(columnIndex);
      if (!TextUtils.isEmpty(boolStr)) {
        // Only an exact "true" or "1" gives true; "TRUE" or "0" gives false, and a null or empty
        // cell leaves the field null.
        value = (TRUE_LOWER.equals(boolStr)) || "1".equals(boolStr);
      }
    } else if (field.getType().isEnum()) {
      String data = cursor.getString(columnIndex);
      if (!TextUtils.isEmpty(data)) {
        // The text must equal a constant's name exactly, or Enum.valueOf throws
        // IllegalArgumentException.
        value = Enum.valueOf((Class<Enum>) field.getType(), data);
      }
    } else if (annotation.fieldType() == DatabaseFieldType.JSON) {
      String data = cursor.getString(columnIndex);
      value = getGson().fromJson(data, field.getGenericType() != null ? field.getGenericType() : field.getType());
    } else {
      throw new ClassCastException("The type " + field.getType() + " not supported");
    }

    // A null value is written too, clearing whatever the field held before.
    setValue(state, value);
  }
}
