/*
 * Runtime class annotation giving a request's URL, optional demo resource (default 0) and HTTP
 * method (default POST).
 */
package ru.raltenor.base.services.requests;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Endpoint {

    String url();

    int demo() default 0;

    BaseRequest.Method method() default BaseRequest.Method.POST;

}
