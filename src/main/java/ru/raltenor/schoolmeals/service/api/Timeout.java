/*
 * Declares a method annotation, kept at runtime for reflection, that carries a single long value.
 */
package ru.raltenor.schoolmeals.service.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@interface Timeout {
    long value();
}
