/*
 * Builds the table-level UNIQUE clause for an entity class. The constructor gathers every
 * DatabaseField field, starting with the class itself and then moving up through its superclasses.
 * createUniqueClause keeps only the columns that DatabaseColumn reports as unique on conflict
 * replace.
 */
package ru.raltenor.base.providers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UniqueConstraint {
    private List<Field> uniqueFields = new ArrayList<Field>();

    public UniqueConstraint(Class clazz) {
        for (Class current = clazz; current != null; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (field.isAnnotationPresent(DatabaseField.class)) {
                    uniqueFields.add(field);
                }
            }
        }

    }

    /**
     * Columns code and owner give "UNIQUE ( code, owner ) ON CONFLICT REPLACE". No such columns
     * give "", which createTableIfNotExists then omits. Names run subclass first, the reverse of
     * EntityTable's field order.
     */
    public String createUniqueClause() {
        StringBuffer buffer = new StringBuffer();
        List<String> names = getUniqueColumnNames();
        for (int i = 0, size = names.size(); i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(names.get(i));
        }
        if (buffer.length() == 0) {
            return "";
        }
        return "UNIQUE ( " + buffer.toString() + " ) ON CONFLICT REPLACE";
    }

    public List<String> getUniqueColumnNames() {
        List<String> list = new ArrayList<String>();
        for (Field field : uniqueFields) {
            final DatabaseColumn generator = new DatabaseColumn(field);
            if (generator.isUniqueOnConflictReplace()) {
                list.add(generator.getColumnName());
            }
        }
        return list;

    }
}
