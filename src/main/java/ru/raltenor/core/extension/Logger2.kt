/*
 * Logs any receiver, including null, under a tag: debug builds write to the Android log, and
 * logError outside debug passes the error to the configured reporter.
 */
@file:JvmName("Logger2")

package ru.raltenor.core.extension

import android.util.Log

import lib.core.logging.LoggingConfig

fun Any?.logDebug(tag: String) {
    if (LoggingConfig.isDebug()) {
        Log.d(tag, this.toString())
    }
}

fun Any?.logError(tag: String) {
    val isThrowable: Boolean = this is Throwable
    val errorText: String = if (this is Throwable) Log.getStackTraceString(this) else this?.toString() ?: "null"
    if (LoggingConfig.isDebug()) {
        Log.e(tag, errorText)
    } else {
        // Non-throwables are wrapped in a RuntimeException carrying their text.
        LoggingConfig.errorReporter().report((if (isThrowable) this as? Throwable else null) ?: RuntimeException(errorText))
    }
}
