/*
 * Executes one queued request on the runner thread and reports its lifecycle to the optional
 * CallbackHandler. Start is posted first, then either a result or an error. The result comes from
 * test data, the local cache or the network. Other exceptions are wrapped into a ReasonException.
 * An auth-required error marks the session expired even when no listener is set.
 */
package ru.raltenor.base.services;

import android.content.Context;

import okhttp3.OkHttpClient;

import ru.raltenor.base.services.executors.RequestExecutor2;
import ru.raltenor.base.services.handlers.BaseHandler;
import ru.raltenor.base.services.requests.BaseRequest;
import ru.raltenor.utils.ExecutionTimer;
import ru.raltenor.utils.Logger;

class RequestTask {
    private BaseRequest request;
    private BaseHandler resultHandler;
    private CallbackHandler listener;
    private RequestService service;

    public RequestTask(RequestService service, Context appContext, QueuedRequest qReq, OkHttpClient httpClient) {
        listener = qReq.listener;
        this.service = service;
        request = qReq.request;
        resultHandler = qReq.handler;
        // The handler needs the context and request before testHandle, loadData or the executor
        // use it.
        resultHandler.setContext(appContext);
        resultHandler.setRequest(qReq.request);
    }

    protected void execute() {
        notifyStart();
        try {
            // Order matters: test mode bypasses both cache and network, and a cache hit skips the
            // network entirely.
            if (isTestMode()) {
                Object data = resultHandler.testHandle();
                notifyResult(data);
            } else if (!loadFromCache()) {
                fetchAndNotify();
            }
        } catch (ReasonException e) {
            // After a stop command, the ReasonException from the cancelled call is swallowed, so
            // listeners see neither a result nor an error.
            if (service.isStopCommandError()) return; //не висим дальше и не уведомляем о стопе-кривошипе
            notifyError(e);
        } catch (Exception ex) {
            Logger.logException(ex);
            notifyError(new ReasonException(ex));
        }
    }

    public boolean isTestMode() {
        return service.isTest();
    }

    private void notifyStart() {
        if (listener == null) return;
        listener.postStart();
    }

    private boolean loadFromCache() {
        if (!resultHandler.needFirstLoadDataFromDB())
            return false;
        try {
            Object data = resultHandler.loadData();
            // A null cache result counts as a miss and falls through to fetchRemote.
            if (data == null) {
                return false;
            }
            notifyResult(data);
            return true;
        } catch (Exception ex) {
            // Cache errors are logged and treated as a miss rather than failing the task.
            Logger.logException(ex);
            return false;
        }
    }

    private void fetchAndNotify() {
        final Object result = fetchRemote();
        notifyResult(result);
    }

    private Object fetchRemote() {
        RequestExecutor2 executor = service.getIOExecutor(request);

        // Called after getIOExecutor and before execution; its return value is ignored, so any
        // change must be made to the request in place.
        service.prepareRequest(request);
        ExecutionTimer timer = new ExecutionTimer("remoteLoad", true);
        final Object result = executor.execute(request, resultHandler);
        timer.stop();
        pauseBriefly();
        return result;
    }

    private void notifyResult(Object result) {
        if (listener == null) return;
        listener.postResult(result);
    }

    private void notifyError(ReasonException e) {
        if (e.isAuthRequired()) {
            service.markSessionAsExpired();
        }
        if (listener == null) return;
        listener.postError(e);
    }

    private static void pauseBriefly() {
        sleepFor(1000);
    }

    private static void sleepFor(long sleepMillis) {
        // no-op
    }
}
