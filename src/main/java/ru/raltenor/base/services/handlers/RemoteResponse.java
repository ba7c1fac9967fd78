/*
 * Runtime-retained annotation naming the class BaseHandler parses JSON responses into.
 */
package ru.raltenor.base.services.handlers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RemoteResponse {
    Class remoteResponseClass();
}
