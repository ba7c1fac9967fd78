/*
 * Short-lived activity that, on its first creation, notifies a ResultReceiver passed in the intent
 * and then finishes the next time it is resumed.
 */
package ru.raltenor.discounts.ux.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

public class ProxyActivity extends Activity {

    private static final String EXTRA_RECEIVER = "extra_receiver";
    private static final String EXTRA_ACTIVITY_CREATED = "extra_activity_created";

    private boolean activityCreated = false;
    private boolean needToFinish = true;


    public static void start(Context context, ResultReceiver receiver) {
        Intent intent = new Intent(context, ProxyActivity.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        // CLEAR_TOP removes activities above an existing instance of this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved flag stops result code 2 from being sent again when the activity is recreated,
        // for example after rotation.
        if (savedInstanceState != null) {
            activityCreated = savedInstanceState.getBoolean(EXTRA_ACTIVITY_CREATED, false);
        }

        if (getIntent().hasExtra(EXTRA_RECEIVER) && !activityCreated) {
            ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RECEIVER);
            receiver.send(2, Bundle.EMPTY);
            activityCreated = true;
            needToFinish = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // needToFinish is false only for the onResume right after the first creation, so that
        // resume keeps the activity; any later resume finishes it.
        if (activityCreated && needToFinish) {
            finish();
        }

        needToFinish = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_ACTIVITY_CREATED, activityCreated);
    }

}
