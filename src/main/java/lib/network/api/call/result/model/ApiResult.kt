/*
 * Models a network call's outcome as one of four cases: a body with its response, an API error, an
 * HTTP failure, or a thrown exception.
 */
package lib.network.api.call.result.model

import retrofit2.HttpException

/**
 * Результат сетевого вызова
 */
sealed class ApiResult<out T> {
    class Success<T>(val body: T, val response: okhttp3.Response) : ApiResult<T>()
    class ApiError(val error: Exception, val response: okhttp3.Response) : ApiResult<Nothing>()
    class HttpFailure(val exception: HttpException, val response: okhttp3.Response) : ApiResult<Nothing>()
    class ExceptionResult(val throwable: Throwable) : ApiResult<Nothing>()
}

/**
 * Unwraps Success to its body. Each other case rethrows its stored exception, so callers must
 * handle or propagate it.
 */
fun <T> ApiResult<T>.getOrThrow(): T = when (this) {
    is ApiResult.Success -> body
    is ApiResult.ApiError -> throw error
    is ApiResult.HttpFailure -> throw exception
    is ApiResult.ExceptionResult -> throw throwable
}
