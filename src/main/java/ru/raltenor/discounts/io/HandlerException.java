/*
 * An IOException carrying either a message with a cause or an error code holder, whose errorCode
 * becomes the message.
 */
package ru.raltenor.discounts.io;

import java.io.IOException;

import ru.raltenor.discounts.io.resp.ErrorCodeHolder;

public class HandlerException extends IOException {

	private ErrorCodeHolder errorCodeHolder;

	public HandlerException(String detailMessage, Throwable cause){
		super(detailMessage);
		this.initCause(cause);
	}

	public HandlerException(ErrorCodeHolder errorCodeHolder){
		super(errorCodeHolder.errorCode);
		this.errorCodeHolder = errorCodeHolder;
	}

	@Override
	public String toString() {
		// When there is a cause, it is appended after a colon.
		if (getCause() != null) {
			return getLocalizedMessage() + ": " + getCause();
		} else {
			return getLocalizedMessage();
		}
	}

	/**
	 * Null when the exception was built from a message and cause.
	 */
	public ErrorCodeHolder getErrorCodeHolder() {
		return errorCodeHolder;
	}

}
