/*
 * Reports any value to CrashLogger as a Throwable, wrapping other values in a RuntimeException
 * that carries their text or "null".
 */
package ru.raltenor.schoolmeals.extension

import android.util.Log
import ru.raltenor.schoolmeals.service.CrashLogger

private const val DEFAULT_TAG = "release"

fun logError(o: Any?, tag: String = DEFAULT_TAG) {
  val message = if (o is Throwable) Log.getStackTraceString(o) else o?.toString() ?: "null"
  CrashLogger.logMessages(o as? Throwable ?: RuntimeException(message))
}
