/*
 * Abstract contract for running a BaseRequest and returning a result built with a BaseHandler.
 */
package ru.raltenor.base.services.executors;

import ru.raltenor.base.services.handlers.BaseHandler;
import ru.raltenor.base.services.requests.BaseRequest;

public abstract class RequestExecutor2 {

    abstract public Object execute(BaseRequest request, final BaseHandler handler);
}
