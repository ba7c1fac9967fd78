/*
 * ResultReceiver base that turns each received result into a runnable posted through a
 * BarrierHandler wrapping the given handler. The runnable passes the bundle's tag id, the result
 * code and the data to onReceiveMessage. deactivate and activate freeze and unfreeze that queue
 * and keep the activated flag in step with it.
 */
package ru.raltenor.discounts.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import ru.raltenor.discounts.utils.BarrierHandler;

public abstract class MessageBox extends ResultReceiver {

    public static final String EXTRA_TAG_ID = "extra_tag_id";
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_ERROR = 3;


    private final class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        public ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            // A missing tag id reads as 0; resultData must not be null here.
            final int tagId = resultData.getInt(MessageBox.EXTRA_TAG_ID);
            onReceiveMessage(tagId, resultCode, resultData);
        }
    }

    private boolean activated = true;

    private final BarrierHandler queue;

    public MessageBox(Handler handler) {
        super(handler);
        queue = new BarrierHandler(handler);
    }

    public abstract void onReceiveMessage(int tagId, int resultCode, Bundle resultData);

    public void activate() {
        activated = true;
        queue.unfreeze();
    }

    public void deactivate() {
        activated = false;
        queue.freeze();
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Re-posts through the barrier queue instead of calling onReceiveMessage directly, so the
     * result waits while the queue is frozen by deactivate.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        queue.post(new ResultRunnable(resultCode, resultData));
    }
}
