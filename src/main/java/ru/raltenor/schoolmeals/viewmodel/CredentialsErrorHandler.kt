/*
 * On a failed request, hides the progress indicator shown under the given code, then passes the
 * error on to the base ErrorCallback handling.
 */
package ru.raltenor.schoolmeals.viewmodel

import ru.raltenor.schoolmeals.service.ProgressLiveData
import ru.raltenor.schoolmeals.service.UIException
import ru.raltenor.schoolmeals.service.api.ResultCallback

internal class CredentialsErrorHandler(private val code: Long) : ResultCallback.ErrorCallback() {
    override fun onError(error: UIException) {
        ProgressLiveData.getInstance().hideProgress(code)
        super.onError(error)
    }
}
