/*
 * Creates a fresh two-thread fixed pool on each call, so repeated calls make separate pools.
 */
package ru.raltenor.core.extension

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class ViewModelExecutorClosure2 : Function0<ExecutorService> {
    override fun invoke(): ExecutorService {
        return Executors.newFixedThreadPool(2)
    }
}
