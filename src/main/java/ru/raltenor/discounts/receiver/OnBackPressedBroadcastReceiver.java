/*
 * Relays back-button presses between components through LocalBroadcastManager. A sender calls
 * onBackPressed or onSuperBackPressed with its context. A receiver registered with the matching
 * createFilter method, for a context of the same class, hands the event to whichever callback has
 * been set. Suffixing each action with the context's class name keeps presses from one screen type
 * away from receivers set up for another.
 */
package ru.raltenor.discounts.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Перехватчик нажатия кнопки назад.
 */
public class OnBackPressedBroadcastReceiver extends BaseBroadcastReceiver {

    private static final String ACTION_BACK_PRESSED = "action_back_pressed";
    private static final String ACTION_SUPER_ON_BACK_PRESSED = "super_on_back_pressed";

    private BackPressedCallback callbackBackPressed;
    private SuperBackPressedCallback callbackSuperBackPressed;


    /**
     * For an activity class named SomeActivity this yields action_back_pressedSomeActivity; the
     * super variant differs only in its prefix.
     */
    private static String getActionBackPressed(Context context){
        return ACTION_BACK_PRESSED + context.getClass().getSimpleName();
    }
    private static String getSuperActionBackPressed(Context context){
        return ACTION_SUPER_ON_BACK_PRESSED + context.getClass().getSimpleName();
    }

    public static void onBackPressed(Context context){
        String ACTION = getActionBackPressed(context);
        Intent intent = new Intent(ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    public static void onSuperBackPressed(Context context){
        String ACTION = getSuperActionBackPressed(context);
        Intent intent = new Intent(ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The context given here must be of the same class as the one later passed to onBackPressed,
     * otherwise the action strings will not match and nothing is delivered.
     */
    public IntentFilter createFilterActionBackPressed(Context context){
        final IntentFilter intentFilter = BaseBroadcastReceiver.createFilter();
        intentFilter.addAction(getActionBackPressed(context));
        return intentFilter;
    }
    public IntentFilter createFilterActionSuperBackPressed(Context context){
        final IntentFilter intentFilter = BaseBroadcastReceiver.createFilter();
        intentFilter.addAction(getSuperActionBackPressed(context));
        return intentFilter;
    }


    @Override
    public void onReceiveHelper(Context context, Intent intent) {
        String action = intent.getAction();
        // Matching by prefix works because neither prefix starts with the other. A matching intent
        // whose callback is unset is dropped silently.
        if(action.startsWith(ACTION_BACK_PRESSED)){
            if(callbackBackPressed != null)
                callbackBackPressed.onBackPressed();
        } else
        if(action.startsWith(ACTION_SUPER_ON_BACK_PRESSED)){
            if(callbackSuperBackPressed != null)
                callbackSuperBackPressed.onSuperBackPressed();
        }
    }

    //** Callback
    public interface BackPressedCallback {
        public void onBackPressed();
    }
    public interface SuperBackPressedCallback {
        public void onSuperBackPressed();
    }

    /**
     * Passing null detaches the callback, after which matching broadcasts are ignored.
     */
    public void setCallbackBackPressed(BackPressedCallback callback) {
        this.callbackBackPressed = callback;
    }
    public void setCallbackSuperBackPressed(SuperBackPressedCallback callback) {
        this.callbackSuperBackPressed = callback;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(" callbackBackPressed!=null is ").append(String.valueOf(callbackBackPressed != null));
        sb.append(", callbackSuperBackPressed!=null is ").append(String.valueOf(callbackSuperBackPressed != null));
        return sb.toString();
    }

}
