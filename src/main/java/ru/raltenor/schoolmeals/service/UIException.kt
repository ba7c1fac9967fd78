/*
 * An error shown to the user, built from a throwable, from a server response, or from nothing.
 * Each constructor fixes errorCode and a message resource. getDisplayMessage prefers the server's
 * text and falls back to that resource.
 */
package ru.raltenor.schoolmeals.service

import android.content.Context
import ru.raltenor.schoolmeals.R
import ru.raltenor.schoolmeals.service.model.BaseResponse
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class UIException : Exception {
    private var messageId = R.string.v_prilozhenii_proizoshla_ohibka

    val errorCode : Int

    private var sessionExpired = false
    companion object ErrorCodes{

        const val SESSION_ERROR_CODE = 701
        const val TIMEOUT_ERROR_CODE = 702
        private const val ACCESS_DENIED_CODE = 705
        private const val NO_ERROR_CODE = 0

        val sessionErrorCode
            get() = SESSION_ERROR_CODE

        val timeoutErrorCode
            get() = TIMEOUT_ERROR_CODE

        val noErrorCode
            get() = NO_ERROR_CODE
    }

    private var serverMessage: String? = null

    constructor() : super() {
        errorCode = NO_ERROR_CODE
    }

    constructor(t: Throwable) : super(t) {
        errorCode = NO_ERROR_CODE
        // Timeouts and unknown hosts show the no-connection message; any other throwable shows the
        // generic message.
        messageId = when(t) {
            is SocketTimeoutException, is UnknownHostException -> R.string.net_soedineniya_s_serverom
            else -> R.string.v_prilozhenii_proizoshla_ohibka
        }
    }

    constructor(response: BaseResponse?) : super() {
        // Only response code 705 marks the session as expired. A null response gives code 0 and no
        // server text, so the generic server-error string is shown.
        sessionExpired = response != null && response.errorCode == ACCESS_DENIED_CODE
        serverMessage = response?.errorDesc
        errorCode = response?.errorCode ?: NO_ERROR_CODE
        messageId = R.string.oshibka_servera
    }

    fun isSessionExpired() = sessionExpired

    fun getDisplayMessage(context: Context) = serverMessage?: context.getString(messageId)
}
