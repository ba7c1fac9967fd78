/*
 * Maps server error codes to user-facing string resources. The codes arrive as numeric strings in
 * exception messages, and a description carried by the exception's ErrorCodeHolder takes priority
 * over them.
 */
package ru.raltenor.discounts.service;

import android.content.Context;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.HandlerException;
import ru.raltenor.discounts.io.resp.ErrorCodeHolder;

public final class ErrorCodes {

    private static final String TAG = ErrorCodes.class.getSimpleName();

    public static final int CODE_SERVER_AUTHORIZATION_REQUIRED = 1;

    public static final int CODE_SERVER_INTERNAL_SERVER_ERROR = 2;

    public static final int CODE_SERVER_LOGIN_ATTEMPTS_EXCEED = 3;

    public static final int CODE_SERVER_INVALID_PARAMETERS = 4;

    public static final int CODE_SERVER_SESSION_EXPIRED = 5;

    public static final int CODE_SERVER_INVALID_LOGIN_PARAMETERS = 6;

    public static final int CODE_ERROR_WITH_MESSAGE_FOR_USER = 1000;

    public static final int CODE_SERVER_UNSUPPORTED = 7;

    /**
     * Sentinel returned for codes that cannot be parsed. It equals -1, so a literal "-1" parses to
     * the same value and isErrorCode("-1") is false.
     */
    private static final int NOT_ERROR_CODE = 0xFFFFFFFF;

    /**
     * Any parse failure, such as null, "abc" or " 5" with a leading space, yields NOT_ERROR_CODE.
     */
    public static int getErrorCode(String errorCode){
        try{
            return Integer.parseInt(errorCode);
        } catch(Exception e){
            // not a numeric code
        }

        return NOT_ERROR_CODE;
    }

    /**
     * A server-supplied description wins over the code. Otherwise known codes map to their own
     * resources. CODE_ERROR_WITH_MESSAGE_FOR_USER and any unknown or unparsable code all fall back
     * to the try-later message.
     */
    public static String getErrorMessageByExceptionWithErrorCode(final Context context, final HandlerException e){
        int code = getErrorCode(e.getMessage());
        if ( ErrorCodeHolder.hasErrorDesc( e.getErrorCodeHolder())){
            return e.getErrorCodeHolder().errorDesc;
        }
        switch (code){
            case CODE_SERVER_INVALID_LOGIN_PARAMETERS:
                return context.getString(R.string.discounts_error_login_pass);
            case CODE_SERVER_LOGIN_ATTEMPTS_EXCEED:
                return context.getString(R.string.discounts_error_atempts_exceeded);
            case CODE_SERVER_INTERNAL_SERVER_ERROR:
                return context.getString(R.string.discounts_error_internal_server);
            case CODE_SERVER_AUTHORIZATION_REQUIRED:
                return context.getString(R.string.discounts_error_authorization_required);
            case CODE_SERVER_SESSION_EXPIRED:
                return context.getString(R.string.discounts_login_session_expired);
            case CODE_SERVER_INVALID_PARAMETERS:
                return context.getString(R.string.discounts_error_wrong_param);
            case CODE_ERROR_WITH_MESSAGE_FOR_USER:
                return context.getString(R.string.discounts_error_server_try_later);
            case CODE_SERVER_UNSUPPORTED:
                return context.getString(R.string.discounts_error_unsupported);
            default:
                return context.getString(R.string.discounts_error_server_try_later);
        }

    }

    public static boolean isErrorCode(String errorCode){
        return getErrorCode(errorCode) != NOT_ERROR_CODE;
    }

    public static boolean isCodeServerSessionExpired(final int code){
        return CODE_SERVER_SESSION_EXPIRED == code;
    }

}
