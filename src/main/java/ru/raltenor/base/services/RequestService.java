/*
 * Runs queued network requests on background threads and cancels them on demand. startPrepared
 * either adds a QueuedRequest to the static queue and starts a fresh HandlerThread, or handles a
 * stop command. On the new thread a ServiceHandler runs a QueueRunner, which polls one entry and
 * executes it as a RequestTask. A stop command removes pending runner messages and cancels
 * in-flight OkHttp calls. The lazily built client is shared until a stop discards it, and
 * stopCommandError tells RequestTask not to report a ReasonException raised after the stop.
 */
package ru.raltenor.base.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import ru.raltenor.base.services.executors.RequestExecutor2;
import ru.raltenor.base.services.handlers.BaseHandler;
import ru.raltenor.base.services.requests.BaseRequest;
import ru.raltenor.utils.ExecutionTimer;
import ru.raltenor.utils.Logger;

public abstract class RequestService extends BaseService {

    private static final String TAG = "ru.raltenor.base.services.d";

    /**
     * Bit flags tested with a mask; FLAG_STOP_ALL is 0 and so sets neither FLAG_CLEAR_QUEUE nor
     * FLAG_CANCEL_CURRENT.
     */
    public static final int FLAG_STOP_ALL = 0;
    public static final int FLAG_CLEAR_QUEUE = 0x1;
    public static final int FLAG_CANCEL_CURRENT = 0x2;
    /**
     * Every runner message uses this id, so removeMessages with it drops all pending runs on that
     * handler at once.
     */
    private static final int THE_ONLY_ONE_MESSAGE_ID = 1;

    /**
     * Static, so all RequestService instances share one queue.
     */
    private static BlockingQueue<QueuedRequest> queue = new LinkedBlockingQueue<>();
    /**
     * Replaced on every enqueue, so it points at the handler of the most recently started thread;
     * a stop checks only that one.
     */
    private volatile ServiceHandler mServiceHandler;
    private OkHttpClient httpClient;

    public static void startPrepared(RequestService service, Context appContext, BaseRequest request, BaseHandler resultHandler, CallbackHandler listener, Intent intent) {
        startPrepared(service, appContext, request, resultHandler, listener, FLAG_STOP_ALL, intent);
    }

    protected abstract BaseRequest prepareRequest(BaseRequest request);

    protected abstract RequestExecutor2 getIOExecutor(BaseRequest request);

    protected abstract void markSessionAsExpired();

    protected synchronized OkHttpClient.Builder createHttpClient(boolean useTls) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.followRedirects(false);
        builder.retryOnConnectionFailure(true);

        // When needTLS is true, connections are limited to a MODERN_TLS spec allowing TLS 1.0
        // through 1.2; otherwise a TLS socket factory with the default key and trust managers is
        // installed.
        if (useTls) {
            ConnectionSpec.Builder cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
            cs.tlsVersions(TlsVersion.TLS_1_0, TlsVersion.TLS_1_1, TlsVersion.TLS_1_2);
            builder.connectionSpecs(Collections.singletonList(cs.build()));
        } else {

            try {
                String PROTOCOL = "TLS";
                SSLContext sslContext = SSLContext.getInstance(PROTOCOL);
                sslContext.init(null, null, new SecureRandom());
                SSLSocketFactory sf = sslContext.getSocketFactory();
                builder.sslSocketFactory(sf);
            } catch (GeneralSecurityException e) {
                throw new AssertionError();
            }
        }

        builder.interceptors().add(new GzipRequestInterceptor());
        return builder;
    }

    public OkHttpClient getHttpClient() {
        // Built once per service and reused; a stop command nulls it, so the next caller gets a
        // fresh client with a new dispatcher.
        if (httpClient == null) {
            httpClient = createHttpClient(needTLS()).build();
        }
        return httpClient;
    }

    public static void startPrepared(RequestService service, Context appContext, BaseRequest request, BaseHandler resultHandler, CallbackHandler listener, int flags, Intent intent) {
        // Если флаг FLAG_CLEAR_QUEUE - очистим очередь
        if (isFlagClearQueue(flags))
            queue.clear();

        // Парсим intent, проверяем на необходимось остановить всё
        StopActionIntent stopActionIntent = new StopActionIntent(intent);

        // Решаем остановить всё если
        // - intent содержит такой extra
        // - есть специальный флаг FLAG_CANCEL_CURRENT
        if (isFlagCancelCurrent(flags)) {
            // The cancel flag turns any call into a stop that also clears pending runs, even when
            // the intent carried no stop extra; the extras are written into the caller's Intent
            // object.
            stopActionIntent.requestStop();
            stopActionIntent.setClearQueue(true);
        }

        // Если это "стоповая" задача
        if (stopActionIntent.isStopAction()) {
            service.stopActionResultReceiver = stopActionIntent.getStopResultReceiver();
            // Clearing defaults to true when the intent has no extra_clear_queue, so a bare stop
            // intent also drops pending runs.
            if (stopActionIntent.isClearQueue() && service.mServiceHandler != null) {
                Logger.d(TAG, "start removeMessages hasMessages="+service.mServiceHandler.hasMessages(THE_ONLY_ONE_MESSAGE_ID));
                service.mServiceHandler.removeMessages(THE_ONLY_ONE_MESSAGE_ID); // отменяем старые задания
                Logger.d(TAG, "finish removeMessages hasMessages="+service.mServiceHandler.hasMessages(THE_ONLY_ONE_MESSAGE_ID));
            }
            ExecutionTimer timer = new ExecutionTimer("killing httpClient", true);
            // Cancellation happens only while a runner is inside handleMessage; stopCommandError
            // is set first so the failing task returns silently instead of posting an error.
            if (service.mServiceHandler != null && service.mServiceHandler.isHandling()) {
                service.stopCommandError = true;
                try {
                    service.getHttpClient().dispatcher().cancelAll();
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                // Discarding the client makes the next request build a new one instead of reusing
                // the cancelled dispatcher.
                service.httpClient = null;
            }
            timer.stop();
        } else { // просто задача, в очередь
            // Each enqueue starts its own background thread; its runner polls whatever entry is at
            // the head of the queue, not necessarily the one just added.
            queue.add(new QueuedRequest(request, resultHandler, listener));
            // запускаем раннер
            HandlerThread thread = new HandlerThread("IntentService", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();

            service.mServiceHandler = new ServiceHandler(thread.getLooper(), appContext, service);
            Message msg = service.mServiceHandler.obtainMessage(THE_ONLY_ONE_MESSAGE_ID);
            service.mServiceHandler.sendMessage(msg);
            // quitSafely lets the message already sent run before the looper exits, so the thread
            // ends after one task.
            thread.quitSafely();
        }
    }

    private static boolean isFlagCancelCurrent(int flags) {
        return (flags & FLAG_CANCEL_CURRENT) == FLAG_CANCEL_CURRENT;
    }

    private static boolean isFlagClearQueue(int flags) {
        return (flags & FLAG_CLEAR_QUEUE) == FLAG_CLEAR_QUEUE;
    }

    public abstract boolean isTest();

    private static final class ServiceHandler extends Handler {

        private final Context appContext;
        private final RequestService service;
        private boolean handling = false;

        public ServiceHandler(Looper looper, Context appContext, RequestService service) {
            super(looper);
            this.appContext = appContext;
            this.service = service;
        }

        public boolean isHandling() {
            return handling;
        }

        @Override
        public void handleMessage(Message msg) {
            handling = true;
            // Resetting here clears a stop from an earlier run so it does not silence this task's
            // errors.
            service.stopCommandError = false;
            new QueueRunner(appContext, service).run();
            handling = false;
        }
    }

    private static class QueueRunner implements Runnable {

        private final Context context;
        private final RequestService service;

        public QueueRunner(Context context, RequestService service) {
            this.context = context;
            this.service = service;

        }

        @Override
        public void run() {
            try {
                // poll returns null instead of blocking when another runner already took the entry
                // or the queue was cleared.
                QueuedRequest qReq = queue.poll();
                if (qReq == null) {
                    Logger.i(TAG, "Queue is empty");
                } else {
                    Logger.i(TAG, "Start task: " + qReq);
                    new RequestTask(service, context, qReq, service.getHttpClient()).execute();
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }
}
