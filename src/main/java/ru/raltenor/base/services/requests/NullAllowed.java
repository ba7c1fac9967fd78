package ru.raltenor.base.services.requests;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Allows to skip NULL value for this parameter
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NullAllowed {

}
