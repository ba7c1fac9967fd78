package ru.raltenor.base.providers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Retained at runtime so the table name can be read by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseTable {

  /**
   * The name of the table.
   */
  String tableName() default "";

}
