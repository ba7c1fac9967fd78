/*
 * Unchecked error type used across the request pipeline. Its payload is either literal text or a
 * string resource id for the user-facing message. It is built either from a server error code,
 * which maps to a resource and an authRequired flag, or from a caught Throwable, which maps by
 * class to a network, server or generic message. getUserMessage resolves the payload against a
 * Context and returns null when there is no payload or it is neither a String nor an Integer.
 */
package ru.raltenor.base.services;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import lib.common.res.Strings;

public class ReasonException extends RuntimeException {

    /**
     * Either a String shown as is, or an Integer resource id; anything else yields no user
     * message.
     */
    private Object payload;

    private boolean authRequired = false;

    public String getUserMessage(Context context) {
        if (payload == null) {
            return null;
        }
        if (payload instanceof String) {
            return (String) payload;
        } else if (payload instanceof Integer) {
            // The context is dereferenced only for resource-id payloads.
            return context.getString((int) payload);
        }
        return null;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    public ReasonException(int errorCode, String errorDesc) {
        applyErrorCode(errorCode, errorDesc);
    }

    public ReasonException(Throwable exc) {
        super(exc);
        mapThrowable(exc);
    }

    private void applyErrorCode(int errorCode, String errorDesc) {
        switch (errorCode) {
            case 1000: // особая ошибка, message прописан на сервере
                payload = errorDesc;
                break;
            case 1: // срочно на аутентификацию
                authRequired = true;
                payload = Strings.error_authorization_required;
                break;
            case 2: // событие не произошло по неизвестной причине
                payload = Strings.error_internal_server;
                break;
            case 3: // исчерпано число успешных попыток
                payload = Strings.error_atempts_exceeded;
                break;
            case 4: //не указан или указан неверно какой-то параметр
                payload = Strings.error_wrong_param;
                break;
            case 5: // не пройдена аутентификация
                authRequired = true;
                // A server description, when present, wins over the default text; for example,
                // code 5 with an empty description shows login_session_expired.
                payload = TextUtils.isEmpty(errorDesc) ? Strings.login_session_expired: errorDesc;
                break;
            case 6: // не правильный логин или пароль
                payload = Strings.error_login_pass;
                break;
            case 7: // unsupported platform
                payload = Strings.error_unsupported;
                break;

            case 8: // no_demo_content
                payload = Strings.no_demo_content;
                break;
            default:
                // Any unlisted code, including 0, falls back to the try-later message.
                payload = Strings.error_server_try_later;
                break;
        }
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    private void mapThrowable(Throwable exc) {
        if (exc instanceof UnknownHostException) {
            payload = Strings.error_internet;
        } else if (exc instanceof SocketTimeoutException) {
            payload = Strings.error_internet;
        } else if (exc instanceof MalformedJsonException) {
            payload = Strings.error_server_down;
        } else if (exc instanceof IOException) {
            payload = Strings.error_internet;
        } else {
            payload = Strings.error_other;
        }
    }
}
