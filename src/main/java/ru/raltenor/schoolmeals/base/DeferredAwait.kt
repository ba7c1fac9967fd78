/*
 * Turns a Deferred Retrofit response into an ApiResult by suspending the caller until the deferred
 * completes. A separate coroutine awaits the deferred, converts the response with getResult, and
 * resumes the caller. Any thrown error becomes an ExceptionResult instead of propagating. A
 * cancellation hook cancels the deferred when the caller is cancelled.
 */
package ru.raltenor.schoolmeals.base

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import lib.network.api.call.result.model.ApiResult
import retrofit2.Response
import ru.raltenor.schoolmeals.api.model.response.BaseResponse

suspend fun <Data: BaseResponse> Deferred<Response<Data>>.awaitResult(): ApiResult<Data> =
    suspendCancellableCoroutine { c ->
        GlobalScope.launch {
            try {
                val response = await()
                c.resume(response.getResult())
            } catch (e: Throwable) {
                // This also catches the CancellationException from a cancelled deferred; resuming
                // an already cancelled continuation is ignored.
                c.resume(ApiResult.ExceptionResult(e))
            }
        }
        registerOnCompletion(this, c)
    }

// Cancels the deferred request when the awaiting continuation gets cancelled.
private fun registerOnCompletion(deferred: Deferred<Response<*>>, continuation: CancellableContinuation<*>) {
    continuation.invokeOnCancellation {
        if (continuation.isCancelled) {
            try {
                deferred.cancel()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
