/*
 * Server response base holding an error code and description; throwIfError raises a
 * ReasonException for a positive code or a non-empty description, passing 0 when the code is null.
 */
package ru.raltenor.base.services;

import android.text.TextUtils;

import java.io.Serializable;

public class ErrorHolderResponse implements Serializable {

    public static final ErrorHolderResponse EMPTY_RESPONSE = new ErrorHolderResponse();

    public Integer errorCode;

    public String errorDesc;

    public boolean hasError() {
        return errorCode != null && errorCode > 0 || !TextUtils.isEmpty(errorDesc);
    }

    public void throwIfError() {
        if (hasError())
            throw new ReasonException(errorCode != null ? errorCode : 0, errorDesc);
    }

    public boolean isBadTicketError() {
        if (errorCode == null) {
            return false;
        }

        // Matches the two codes that ReasonException flags as authRequired.
        return errorCode == 5 || errorCode == 1;
    }
}
