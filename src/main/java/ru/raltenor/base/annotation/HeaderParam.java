/*
 * Runtime-retained annotation naming a header parameter by value, with case sensitivity defaulting
 * to CaseSensitive.DEFAULT.
 */
package ru.raltenor.base.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.raltenor.base.services.requests.CaseSensitive;

@Retention(RetentionPolicy.RUNTIME)
public @interface HeaderParam {

    CaseSensitive caseSensitive() default CaseSensitive.DEFAULT;

    String value() default "";

}
