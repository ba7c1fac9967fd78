/*
 * Collects the fields of an object's class and all its superclasses that carry a given annotation.
 * Each field is made accessible as it is found, so callers can read or write private fields
 * through the returned list.
 */
package ru.raltenor.base.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Поля объекта (по всей иерархии классов), помеченные аннотацией.
 */
public class AnnotatedFields {

    private final List<Field> fields = new ArrayList<>();

    public AnnotatedFields(Object target, Class<? extends Annotation> annotation) {
        // Walks from the runtime class up to Object, subclass fields first. A name declared in
        // both a subclass and a superclass yields two entries.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(annotation)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public List<Field> getFields() {
        return fields;
    }
}
