/*
 * Runs ViewModel work either on a two-thread pool shared by all callers or on the main looper;
 * both are created lazily on first use.
 */
package ru.raltenor.schoolmeals.extension

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import java.util.concurrent.Executor
import java.util.concurrent.Executors

private val executor by lazy { Executors.newFixedThreadPool(2) }

private val handler by lazy { Handler(Looper.getMainLooper()) }

fun ViewModel.enqueue(action: () -> Unit) {
  getExecutor(this).execute(FunctionRunnable(action))
}

fun ViewModel.post(action: () -> Unit) {
  getHandler(this).post(FunctionRunnable(action))
}

private fun getExecutor(h: ViewModel): Executor = executor

private fun getHandler(h: ViewModel): Handler = handler
