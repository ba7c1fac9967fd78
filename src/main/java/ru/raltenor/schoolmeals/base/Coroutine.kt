/*
 * Launches a coroutine in this scope with a new CoroutineErrorHandler as its context, and returns
 * the launched Job.
 */
package ru.raltenor.schoolmeals.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.raltenor.schoolmeals.util2.CoroutineErrorHandler

fun CoroutineScope.launchWithDefaultErrorHandler(
        block: suspend CoroutineScope.() -> Unit
): Job {
    return this.launch(CoroutineErrorHandler(), block = block)
}
