/*
 * Marks a form field. An empty value means the field name is used, and the DEFAULT case mode
 * leaves the text unchanged.
 */
package ru.raltenor.base.services.requests;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FormParam {

    CaseSensitive caseSensitive() default CaseSensitive.DEFAULT;

    String value() default "";

}
