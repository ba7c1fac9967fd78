/*
 * Bundles one queued request with the handler that processes its response and the optional
 * main-thread callback target. It formats all three for log lines, describing the listener by the
 * object its weak reference currently holds, or "null".
 */
package ru.raltenor.base.services;

import ru.raltenor.base.services.handlers.BaseHandler;
import ru.raltenor.base.services.requests.BaseRequest;

class QueuedRequest {
    BaseRequest request;
    BaseHandler handler;
    CallbackHandler listener;

    QueuedRequest(BaseRequest request, BaseHandler handler, CallbackHandler listener) {
        this.request = request;
        this.handler = handler;
        this.listener = listener;
    }

    private String describeListener() {
        return listener == null ? "null" : String.valueOf(listener.getListener());
    }

    @Override
    public String toString() {
        return String.format("request=%s, handler=%s, listener=%s", request, handler, describeListener());
    }
}
