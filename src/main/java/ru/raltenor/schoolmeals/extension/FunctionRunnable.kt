/*
 * Adapts a Kotlin lambda to Runnable and discards the lambda's result.
 */
package ru.raltenor.schoolmeals.extension

class FunctionRunnable(private val function: () -> Any?) : Runnable {
    override fun run() {
        function.invoke()
    }
}
