/*
 * A coroutine exception handler whose handleException is empty, so exceptions routed to it are
 * dropped silently.
 */
package ru.raltenor.schoolmeals.util2

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

class CoroutineErrorHandler(): CoroutineExceptionHandler {
    override val key: CoroutineContext.Key<*> = CoroutineExceptionHandler.Key

    override fun handleException(context: CoroutineContext, exception: Throwable) {
    }
}
