/*
 * Checks responses that implement ErrorHolderResponse before they are saved. When one reports an
 * error, it throws a ReasonException built from the response's error code and description. It
 * takes the request URL, body parameters and the Android context from the owning handler while
 * preparing a user-facing message. Objects that are not ErrorHolderResponse, and responses without
 * an error, pass through both hooks with no effect.
 */
package ru.raltenor.maps.services.handlers;

import android.text.TextUtils;

import okhttp3.RequestBody;

import ru.raltenor.base.services.ErrorHolderResponse;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.handlers.BaseHandler;
import ru.raltenor.maps.R;

public class SaveResponseHandleController {
    /**
     * Owning handler; both its request and its context are read only when an error is being
     * handled.
     */
    private final BaseHandler responseHandler;

    public SaveResponseHandleController(BaseHandler myHandler) {
        this.responseHandler = myHandler;
    }

    private boolean isErrorHolderResponse(Object obj) {
        return obj instanceof ErrorHolderResponse;
    }

    private boolean hasError(ErrorHolderResponse response) {
        return response.hasError();
    }

    private void handleTicketError(ErrorHolderResponse response) {
    }

    public void beforeSaveResponse(Object object) {
        if (isErrorHolderResponse(object)) {
            ErrorHolderResponse res = (ErrorHolderResponse) object;
            handleTicketError(res);

            if (hasError(res)) {
                // A null errorCode becomes 0, so the exception always receives an int code. For
                // example, errorCode null with a description set gives code 0.
                ReasonException exception = new ReasonException(res.errorCode != null ? res.errorCode : 0, res.errorDesc);

                long sysTime = System.currentTimeMillis();

                String url = "";

                // request uri
                if (responseHandler.getRequest() != null) {
                    url = responseHandler.getRequest().getUrl();
                    RequestBody body = responseHandler.getRequest().getRequest(responseHandler.getContext()).body();
                    String requestParams = null;
                    if (body != null) {
                        requestParams = responseHandler.getRequest().createParamStringFromBody(body);
                    }
                }

                // error code and reason
                Integer errorCode = res.errorCode;

                String message = exception.getUserMessage(responseHandler.getContext());
                // Code 1000 is treated specially. For that code, or when the user message is
                // empty, the message falls back to the raw errorDesc. Otherwise errorDesc and the
                // user message are combined through a string resource.
                if (!TextUtils.isEmpty(message) && !Integer.valueOf(1000).equals(res.errorCode)) {
                        message = responseHandler.getContext()
                                .getString(R.string.maoni_feedback_message_desc, res.errorDesc, message);
                } else
                    message = res.errorDesc;

                // The exception propagates to whatever called beforeSaveResponse, so that caller
                // does not continue normally.
                throw exception;
            }
        }
    }

    public void afterSaveResponse(Object object) {
        if (!isErrorHolderResponse(object))
            return;
        ErrorHolderResponse res = (ErrorHolderResponse) object;
        if (!hasError(res))
            return;

    }
}
