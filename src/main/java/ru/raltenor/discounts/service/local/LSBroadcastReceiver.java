/*
 * Carries progress text from the local service to the UI through LocalBroadcastManager.
 * sendProgress broadcasts a dedicated action, createIntentFilter adds that action to the base
 * filter, and onReceiveHelper hands the text to an LSProgressHandler.
 */
package ru.raltenor.discounts.service.local;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.discounts.receiver.BaseBroadcastReceiver;

public class LSBroadcastReceiver extends BaseBroadcastReceiver {

    private static final String TAG = LSBroadcastReceiver.class.getName();

    /**
     * The action string ends with the class name, which keeps it distinct from other local
     * actions.
     */
    private static final String ACTION_LOCAL_UPDATE_PROGRESS = "action_local_update_progress"
            + TAG;

    private static final String EXTRA_MESSAGE = "extra_message";

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = BaseBroadcastReceiver.createFilter();
        intentFilter.addAction(ACTION_LOCAL_UPDATE_PROGRESS);

        return intentFilter;
    }

	public static void sendProgress(Context context, String message) {
		Intent intent = new Intent(ACTION_LOCAL_UPDATE_PROGRESS);
		// An empty or null message is left out, so the handler then receives null.
		if (!TextUtils.isEmpty(message)) {
			intent.putExtra(EXTRA_MESSAGE, message);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private final LSProgressHandler handler;

	public LSBroadcastReceiver(LSProgressHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onReceiveHelper(Context context, Intent intent) {
		String action = intent.getAction();

		// Other actions that the base filter may admit are ignored here.
		if (ACTION_LOCAL_UPDATE_PROGRESS.equals(action)) {
			String message = intent
					.getStringExtra(LSBroadcastReceiver.EXTRA_MESSAGE);
			handler.onProgress(message);
		}
	}

	@Override
	public String toString() {
		return LSBroadcastReceiver.class.getName();
	}
}
