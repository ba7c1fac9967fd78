/*
 * Lists column storage types with their padded SQL keywords; JSON stores as TEXT, and
 * UNINITIALIZED means the type is derived from the Java field.
 */
package ru.raltenor.base.providers;

public enum DatabaseFieldType {
  TEXT(" TEXT "),
  INTEGER(" INTEGER "),
  REAL(" REAL "),
  JSON(" TEXT "),
  UNINITIALIZED("");

  private String fieldName;

  DatabaseFieldType(String fieldName) {
    this.fieldName = fieldName;
  }

  public String getFieldName() {
    return fieldName;
  }
}
