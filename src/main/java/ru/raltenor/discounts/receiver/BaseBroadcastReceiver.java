package ru.raltenor.discounts.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.discounts.utils.Logger;

/**
 * Registration goes through LocalBroadcastManager, so receivers get only broadcasts sent inside
 * this app process. onReceive is final, so subclasses handle intents in onReceiveHelper.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = BaseBroadcastReceiver.class.getSimpleName();

    public BaseBroadcastReceiver(){
        super();
    }

    public static IntentFilter createFilter() {
        IntentFilter intentFilter = new IntentFilter();
        
        return intentFilter;
    }

    /**
     * Null arguments are only logged, and nothing is registered. The application context is passed
     * so every caller reaches the same LocalBroadcastManager the senders use.
     */
    public static void registerReceiver(Context context, BaseBroadcastReceiver receiver, IntentFilter intentFilter) {
        if(context == null || receiver == null || intentFilter == null)
            Logger.e(TAG, "context="+context+" receiver="+receiver+" filter="+intentFilter);
        else {
            receiver.setDebugUnregister(true);
            Logger.i(TAG, "registerReceiver " + context.getClass().getSimpleName() + ";" + receiver + ";" + intentFilter.getClass().getSimpleName());
            LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Null arguments are only logged, and nothing is unregistered.
     */
    public static void unregisterReceiver(Context context, BaseBroadcastReceiver receiver) {
        if(context == null || receiver == null){
            Logger.e(TAG, "context="+context+" receiver="+receiver);
        } else {
            Logger.i(TAG, "unregisterReceiver " + context.getClass().getSimpleName() + ";" + receiver);
            Logger.i(TAG, "getDebugUnregister()=" + receiver.getDebugUnregister());
            receiver.getDebugUnregister();
            LocalBroadcastManager bm = LocalBroadcastManager.getInstance(context.getApplicationContext());
            bm.unregisterReceiver(receiver); Logger.i(TAG, "getDebugUnregister()=" + receiver.getDebugUnregister());
            bm.unregisterReceiver(receiver); Logger.i(TAG, "getDebugUnregister()=" + receiver.getDebugUnregister());
            bm.unregisterReceiver(receiver); Logger.i(TAG, "getDebugUnregister()=" + receiver.getDebugUnregister());
        }
    }



    @Override public final void onReceive(Context context, Intent intent) {
        onReceiveHelper(context, intent);
    }

    public abstract void onReceiveHelper(Context context, Intent intent);

    /**
     * The registration logs print this, and subclasses append their own state to it.
     */
    @Override
    public String toString() {
        return this.getClass().getName();
    }
}
