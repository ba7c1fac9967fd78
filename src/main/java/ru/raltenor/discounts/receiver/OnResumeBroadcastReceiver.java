/*
 * Broadcasts resume events locally: onResume(context) sends an action built from the context's
 * class name. A receiver registered with createIntentFilter for a context of that same class then
 * calls its ResumeCallback, if one is set.
 */
package ru.raltenor.discounts.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OnResumeBroadcastReceiver extends BaseBroadcastReceiver {

    private static final String ACTION_ON_RESUME = "action_on_resume";

    private ResumeCallback callback;

    /** static */
    public static IntentFilter createIntentFilter(Context context) {
        final String ACTION = getAction(context);
        IntentFilter f = BaseBroadcastReceiver.createFilter();
        f.addAction(ACTION);
        return f;
    }

    private static String getAction(Context context){
        return ACTION_ON_RESUME + context.getClass().getSimpleName();
    }

    /** static */
    public static void onResume(Context context) {
        final String ACTION = getAction(context);
        Intent intent = new Intent(ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceiveHelper(Context context, Intent intent) {
        // Any action starting with the resume prefix is accepted; with no callback set the
        // broadcast is ignored.
        if(intent.getAction().startsWith(ACTION_ON_RESUME)){
            if(callback != null)
                callback.onResume();
        }
    }

    //** Callback
    public interface ResumeCallback {
        public void onResume();
    }

    public void setCallback(ResumeCallback callback) {
        this.callback = callback;
    }
}
