package ru.raltenor.base.providers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field within a class as being persisted into the database.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseField {

  /**
   * Column name for the field. By default the name of the field is used.
   */
  String fieldName() default "";

  /**
   * Column type. If left uninitialized, it is derived from the Java type of the field.
   */
  DatabaseFieldType fieldType() default DatabaseFieldType.UNINITIALIZED;

  /**
   * Whether the column accepts null; false makes it NOT NULL.
   */
  boolean canBeNull() default true;

  /**
   * Whether the column is the primary key of the table.
   */
  boolean primaryKey() default false;

  /**
   * Whether the column is unique with rows replaced on conflict.
   */
  boolean uniqueOnConflictReplace() default false;

  /**
   * Whether the column is AUTOINCREMENT.
   */
  boolean autoincrement() default false;

}
