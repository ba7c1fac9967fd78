/*
 * Debounces text edits into local broadcasts. Each afterTextChanged cancels the pending Timer and
 * schedules a new task 500 ms later. That task sends ACTION_UPDATE_FILTER with the text in
 * EXTRA_FILTER through LocalBroadcastManager. Only the last edit in a burst is sent, and it is
 * sent from the Timer's background thread rather than the UI thread.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

public class BroadcastTextWatcher implements TextWatcher {

    public static final String ACTION_UPDATE_FILTER = "action_update_filter";
    public static final String EXTRA_FILTER = "extra_filter";

    private final Context context;
    private Timer timer = new Timer();

    public BroadcastTextWatcher(Context context) {
        this.context = context;
    }

    /**
     * A cancelled Timer can no longer schedule tasks, so cancelling the old one (which drops its
     * pending send) must be followed by creating a fresh one.
     */
    private Timer getTimer() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        return timer;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is copied to a String now, because the Editable keeps changing before the task
        // runs.
        getTimer().schedule(new TextFilterSendTimerTask(s.toString()), 500);
    }

    private void sendFilter(String filter) {
        Intent intent = new Intent(ACTION_UPDATE_FILTER);
        intent.putExtra(EXTRA_FILTER, filter);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private class TextFilterSendTimerTask extends TimerTask {
        private final String filter;

        public TextFilterSendTimerTask(String filter) {
            this.filter = filter;
        }

        @Override
        public void run() {
            sendFilter(filter);
        }
    }

}
