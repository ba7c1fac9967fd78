/*
 * A ReasonException subtype whose constructor passes a new, message-less Throwable upward.
 */
package ru.raltenor.base.services.exceptions;

import ru.raltenor.base.services.ReasonException;

public class EmptyResponseException extends ReasonException {
    public EmptyResponseException() {
        super(new Throwable());
    }
}
