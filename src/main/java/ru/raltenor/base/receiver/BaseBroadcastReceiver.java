/*
 * Base class for broadcast receivers registered through LocalBroadcastManager, so its broadcasts
 * stay inside the app process. Subclasses implement onReceiveHelper, and the final onReceive
 * forwards every broadcast to it. The static registerReceiver and unregisterReceiver helpers both
 * get the manager from the application context. A registration made with one Context can therefore
 * be removed with any other Context of the same app. Null arguments are logged and ignored rather
 * than thrown.
 */
package ru.raltenor.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.utils.Logger;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = BaseBroadcastReceiver.class.getSimpleName();

    public abstract void onReceiveHelper(Context context, Intent intent);

    /**
     * Final so subclasses cannot bypass the forwarding; all handling goes through onReceiveHelper.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        onReceiveHelper(context, intent);
    }

    /**
     * Uses the runtime class name, so the log lines in registerReceiver and unregisterReceiver
     * name the concrete subclass.
     */
    @Override
    public String toString() {
        return this.getClass().getName();
    }

    public static IntentFilter createFilter() {
        return new IntentFilter();
    }

    public static void registerReceiver(Context context, BaseBroadcastReceiver receiver, IntentFilter intentFilter) {
        // A null argument makes the call a logged no-op instead of a crash.
        if (context == null || receiver == null || intentFilter == null) {
            Logger.d(TAG, "context=" + context + " receiver=" + receiver + " filter=" + intentFilter);
            return;
        }
        receiver.setDebugUnregister(true);
        Logger.i(TAG, "registerReceiver " + context.getClass().getSimpleName() + ";" + receiver + ";" + intentFilter.getClass().getSimpleName());
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, intentFilter);
    }

    public static void unregisterReceiver(Context context, BaseBroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            Logger.d(TAG, "context=" + context + " receiver=" + receiver);
            return;
        }
        Logger.i(TAG, "unregisterReceiver " + context.getClass().getSimpleName() + ";" + receiver);
        Logger.i(TAG, "getDebugUnregister()="+receiver.getDebugUnregister());
        receiver.getDebugUnregister();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        manager.unregisterReceiver(receiver);
        Logger.i(TAG, "getDebugUnregister()="+receiver.getDebugUnregister());
        manager.unregisterReceiver(receiver);
        Logger.i(TAG, "getDebugUnregister()="+receiver.getDebugUnregister());
        manager.unregisterReceiver(receiver);
        Logger.i(TAG, "getDebugUnregister()="+receiver.getDebugUnregister());
    }
}
