package ru.raltenor.maps.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Forwards every edit of the watched field as a local broadcast with ACTION_UPDATE_FILTER.
 * Receivers must register with LocalBroadcastManager for that action to get the text from
 * EXTRA_FILTER.
 */
public class BroadcastTextWatcher implements TextWatcher {

    private final Context context;

    public static final String ACTION_UPDATE_FILTER = "action_update_filter";
    public static final String EXTRA_FILTER = "extra_filter";

    public BroadcastTextWatcher(Context context) {
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only this callback broadcasts, once per edit, with the full current text. That includes
        // the empty string after the field is cleared.
        onTextChanged(editable.toString());
    }

    /**
     * The method is executed when data in edit field is changed
     * @param data data in the field
     */
    public void onTextChanged(String data) {
        // Create intent for broadcast message
        final Intent updateFilterIntent = new Intent(ACTION_UPDATE_FILTER);
        // Put data in the intent for searching layers
        updateFilterIntent.putExtra(EXTRA_FILTER, data.toString());
        // Broadcast intent
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateFilterIntent);
    }
}
