/*
 * A runtime-visible class annotation that gives the layout resource id for an Activity or
 * Fragment.
 */
package ru.raltenor.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Разметка экрана (Activity или Fragment). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentLayout {

    /**
     * An Android layout resource id, for example R.layout.something.
     */
    int layoutResourceId();

}
