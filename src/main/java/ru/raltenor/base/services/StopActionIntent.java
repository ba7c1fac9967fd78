/*
 * Reads and writes the stop-command extras on the Intent that startPrepared inspects; the setters
 * change the wrapped Intent itself, so the caller's object sees them.
 */
package ru.raltenor.base.services;

import android.content.Intent;
import android.os.ResultReceiver;

public class StopActionIntent {

    private Intent intent;

    public StopActionIntent(Intent intent) {
        this.intent = intent;
    }

    public ResultReceiver getStopResultReceiver() {
        return intent.getParcelableExtra("extra_stop_action_result_receiver");
    }

    public boolean isStopAction() {
        return intent.getBooleanExtra("extra_stop_action", false);
    }

    public boolean isClearQueue() {
        // Defaults to true, so a stop intent without this extra also clears pending runs.
        return intent.getBooleanExtra("extra_clear_queue", true);
    }

    public void setClearQueue(boolean clearQueue) {
        intent.putExtra("extra_clear_queue", clearQueue);
    }

    public void requestStop() {
        intent.putExtra("extra_stop_action", true);
    }


}
