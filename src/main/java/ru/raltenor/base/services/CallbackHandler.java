/*
 * Carries request lifecycle callbacks from a worker thread to the main thread. Worker code calls
 * postStart, postResult or postError, and each wraps its payload in a pooled Message tagged with a
 * MSG_ constant. The main-looper Handler then dispatches that message in handleMessage to the
 * ResultListener. The listener is held only weakly, so a listener that has been collected no
 * longer receives callbacks. In that case a payload that implements ClosableResult is closed
 * instead.
 */
package ru.raltenor.base.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import ru.raltenor.base.mvp.ClosableResult;

public class CallbackHandler<Progress, Result> implements Handler.Callback {

    public static final int MSG_ON_START = 1;
    public static final int MSG_ON_PROGRESS = 2;
    public static final int MSG_ON_RESULT = 3;
    public static final int MSG_ON_ERROR = 4;
    public static final int MSG_IF_CONTEXT = 5;
    public static final int MSG_IF_CONTEXT_OBJ = 6;

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whichever thread
     * posted it.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Weak so that queued or long-running requests do not keep the listener alive.
     */
    private WeakReference<ResultListener<Progress, Result>> listenerRef;

    public CallbackHandler(ResultListener<Progress, Result> aListener) {
        listenerRef = new WeakReference<ResultListener<Progress, Result>>(aListener);
    }

    /**
     * Hook for MSG_IF_CONTEXT, whose obj is itself a Message; returning false tells the Handler
     * the message was not handled.
     */
    public boolean handleCustomMessage(Message msg) {
        return false;
    }

    public boolean handleCustomObject(Object obj) {
        return false;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ON_START: {
                final ResultListener<Progress, Result> listener = listenerRef.get();
                if (listener != null) {
                    listener.onStart();
                } else {
                    // The listener is gone: release the payload if it owns resources, otherwise
                    // drop it.
                    closeIfPresenter(msg.obj);
                }
                return true;
            }
            case MSG_ON_PROGRESS: {
                final ResultListener<Progress, Result> listener = listenerRef.get();
                if (listener != null) {
                    listener.onProgress((Progress) msg.obj);
                } else {
                    closeIfPresenter(msg.obj);
                }
                return true;
            }
            case MSG_ON_RESULT: {
                final ResultListener<Progress, Result> listener = listenerRef.get();
                if (listener != null) {
                    listener.onResult((Result) msg.obj);
                } else {
                    closeIfPresenter(msg.obj);
                }
                return true;
            }
            case MSG_ON_ERROR: {
                final ResultListener<Progress, Result> listener = listenerRef.get();
                if (listener != null) {
                    listener.onError((ReasonException) msg.obj);
                } else {
                    closeIfPresenter(msg.obj);
                }
                return true;
            }
            case MSG_IF_CONTEXT: {
                return handleCustomMessage((Message) msg.obj);
            }
            case MSG_IF_CONTEXT_OBJ: {
                return handleCustomObject(msg.obj);
            }
            default:
                // Unknown codes return false so the Handler falls back to its own handleMessage.
                return false;
        }
    }

    private void closeIfPresenter(Object obj) {
        if (obj instanceof ClosableResult) {
            ((ClosableResult) obj).close();
        }
    }

    protected ResultListener<Progress, Result> getListener() {
        return listenerRef.get();
    }

    public void postError(ReasonException exc) {
        sendMessage(MSG_ON_ERROR, exc);
    }

    public void postResult(Result result) {
        sendMessage(MSG_ON_RESULT, result);
    }

    public void postStart() {
        sendMessage(MSG_ON_START, null);
    }

    private Message createMessage(int what, Object payload) {
        // Message.obtain reuses a pooled instance, so creating one message per callback stays
        // cheap.
        Message msg = Message.obtain();
        msg.obj = payload;
        msg.what = what;
        return msg;
    }

    private void sendMessage(int what, Object payload) {
        Message msg = createMessage(what, payload);

        handler.sendMessage(msg);
    }
}
