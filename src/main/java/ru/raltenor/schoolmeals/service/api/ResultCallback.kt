/*
 * Retrofit callback that passes a body without an error flag to onResult and turns every other
 * outcome into a UIException for errorCallback.
 */
package ru.raltenor.schoolmeals.service.api

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.raltenor.schoolmeals.service.LiveError
import ru.raltenor.schoolmeals.service.UIException
import ru.raltenor.schoolmeals.service.model.BaseResponse

class ResultCallback<T : BaseResponse>(
        private val onResult: (T) -> Unit,
        private var errorCallback: ErrorCallback = ErrorCallback()
) : Callback<T> {

    
    /**
     * body() is null for non-2xx responses, so those also reach the error path, with the
     * UIException built from null.
     */
    override fun onResponse(call: Call<T>?, response: Response<T>) {
        response.body().also { result ->
            if (result != null && !result.hasError()) {
                onResult.invoke(result)
            } else {
                UIException(result).also { errorCallback.onError(it) }
            }
        }
    }

    override fun onFailure(call: Call<T>?, t: Throwable?) {
        (t?.let { UIException(it) } ?: UIException()).also { errorCallback.onError(it) }
    }

    /**
     * The default handler posts the error through LiveError; override onError to handle it
     * locally.
     */
    open class ErrorCallback {
        open fun onError(error: UIException) = LiveError.postError(error)
    }
}
