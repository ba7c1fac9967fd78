/*
 * An IntentService that runs one local task per intent on its worker thread: discount
 * initialization or clearing the image cache. The static start methods pack the task enum, a tag
 * id and a MessageBox into the intent. onHandleIntent reads them back, sends status 1, runs the
 * task, then sends the task's MethodInvokedResult status and data. Every status bundle carries the
 * tag id. Starting initialization with a dialog goes through InitDiscountsStateController instead
 * of calling the service directly.
 */
package ru.raltenor.discounts.service.local;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.androidquery.util.AQUtility;

import ru.raltenor.discounts.service.MessageBox;
import ru.raltenor.discounts.utils.Logger;
import ru.raltenor.discounts.utils.PrefsExchanger;

public class LocalService extends IntentService {

    private static final String TAG = LocalService.class.getName();

    private static final String EXTRA_METHOD = "extra_method";
    private static final String EXTRA_MESSAGE_BOX = "extra_message_box";

    private static enum Method {
        INIT_DISCOUNTS, CLEAR_CACHE
    }

    public static String DISCOUNTS_UPDATE_TIME;

    public LocalService() {
        super(TAG);
    }

    public static void startInitDiscounts(Context context, int tagId, MessageBox box) {
        Intent intent = new Intent(context, LocalService.class);
        intent.putExtra(EXTRA_METHOD, Method.INIT_DISCOUNTS);
        startPrepared(context, intent, tagId, box);
    }

    /**
     * A null activity is ignored without error.
     */
    public static void startInitDiscountsWithDialog(Activity activity,
            InitDiscountsResultCallback callback) {
        if (activity == null) {
            return;
        }
        new InitDiscountsStateController(activity, callback)
                .initDiscountsWithDialog();
    }

    public static void startClearCache(Context context, int tagId, MessageBox box) {
        Intent intent = new Intent(context, LocalService.class);
        intent.putExtra(EXTRA_METHOD, Method.CLEAR_CACHE);
        startPrepared(context, intent, tagId, box);
    }

    private static void startPrepared(Context context, Intent intent,
            int tagId, MessageBox box) {
        intent.putExtra("extra_tag_id", tagId);
        // The box is stored as a Parcelable and read back by a cast to ResultReceiver.
        intent.putExtra(EXTRA_MESSAGE_BOX, box);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        // A null intent is simply skipped, but a missing task extra throws on the worker thread.
        if (!intent.hasExtra(EXTRA_METHOD))
            throw new IllegalArgumentException("no such method name");

        Method method = getMethodFromIntent(intent);
        ResultReceiver resultReceiver = getResultReceiverFromIntent(intent);
        int tagId = getTagIdFromIntent(intent);

        // The caller always sees status 1 before the task runs, then 2 or 3 afterwards.
        sendStatusRunning(resultReceiver, tagId);

        MethodInvokedResult invokeMethod = invokeMethod(method);

        sendStatusFromMethodInvokeResult(resultReceiver, tagId, invokeMethod);
    }

    private void sendStatusFromMethodInvokeResult(ResultReceiver resultReceiver,
            int tagId, MethodInvokedResult invokeResult) {
        sendStatus(resultReceiver, tagId, invokeResult.status, invokeResult.data);
    }

    private void sendStatusRunning(ResultReceiver resultReceiver, int tagId) {
        sendStatus(resultReceiver, tagId, 1,
                Bundle.EMPTY);
    }

    private void sendStatus(ResultReceiver resultReceiver, int tagId,
            int status, Bundle data) {
        // Bundle.EMPTY is shared and immutable, so a new bundle is made before adding the tag. For
        // example, the running status becomes a bundle holding only extra_tag_id.
        if (data == null || Bundle.EMPTY == data) {
            data = new Bundle();
        }

        data.putInt("extra_tag_id", tagId);
        resultReceiver.send(status, data);
    }

    private int getTagIdFromIntent(Intent intent) {
        // Returns -1 when the intent has no tag id.
        return intent.getIntExtra("extra_tag_id", -1);
    }

    private ResultReceiver getResultReceiverFromIntent(Intent intent) {
        return (ResultReceiver) intent.getParcelableExtra(EXTRA_MESSAGE_BOX);
    }

    private Method getMethodFromIntent(Intent intent) {
        return (Method) intent.getSerializableExtra(EXTRA_METHOD);
    }

    private MethodInvokedResult invokeMethod(Method method) {
        // Both enum values return from the switch, so the throw below runs only for a value added
        // without a case here.
        switch (method) {
            case INIT_DISCOUNTS:
                return initDiscounts();

            case CLEAR_CACHE:
                return clearCache();
        }

        throw new UnsupportedOperationException("no such method handler "
                + method.name());
    }

    /**
     * If a cache clean happened within the last week, this reports status 2 without doing any
     * work.
     */
    private MethodInvokedResult clearCache() {
        if (!needCleanCache())
            return new MethodInvokedResult(2);

        try {
            // The time is saved only after cleanCache returns. If it throws, no time is saved and
            // the next request tries again.
            cleanCache();
            saveTimeCleanCacheToMainPrefs();

            return new MethodInvokedResult(2);

        } catch (Exception e) {
            Logger.e(TAG, "Problem in cleanCache", e);

            MethodInvokedResult invokeResult = new MethodInvokedResult(
                    3);
            // The exception message may be null, in which case the error bundle carries null.
            LSMessageBox.setMessageToData(invokeResult.data, e.getMessage());
            return invokeResult;
        }

    }

    private void cleanCache() {
        AQUtility.cleanCacheAsync(this);
    }

    private boolean needCleanCache() {
        SharedPreferences mainSharedPrefs = getMainSharedPrefs();
        // A missing timestamp is treated as never cleaned, so cleaning runs.
        if (!mainSharedPrefs.contains("last_time_clear_aq_cache"))
            return true;

        long timeLastClearCache = mainSharedPrefs.getLong(
                "last_time_clear_aq_cache", 0);

        long timeFromlastClear = (System.currentTimeMillis() - timeLastClearCache);

        // 1000*60*60*24*7 = 604,800,000 ms, which fits in an int. A clean 8 days ago gives
        // 691,200,000, which is at least that, so the result is true.
        final long WEEK_MILLISECONDS = 1000 * 60 * 60 * 24 * 7;

        return timeFromlastClear >= WEEK_MILLISECONDS;
    }

    private void saveTimeCleanCacheToMainPrefs() {
        SharedPreferences.Editor editor = getMainSharedPrefs().edit();
        editor.putLong("last_time_clear_aq_cache",
                System.currentTimeMillis());
        PrefsExchanger.commit(editor);
    }

    /**
     * Lets callers check the database version without starting the service; it reads the same
     * "PREFS" file.
     */
    public static boolean isActualDiscountsDB(Context context) {
        return new LSDiscountsHelper(context, getMainSharedPrefs(context))
                .isActualDiscountsDB();
    }

    private static SharedPreferences getMainSharedPrefs(Context context) {
        return context.getSharedPreferences("PREFS",
                Context.MODE_PRIVATE);
    }

    /**
     * Runs on the IntentService worker thread and returns the helper's status 2 or 3 result.
     */
    private MethodInvokedResult initDiscounts() {
        return new LSDiscountsHelper(this, getMainSharedPrefs())
                .initDiscounts();
    }

    private SharedPreferences getMainSharedPrefs() {
        return getMainSharedPrefs(this);
    }

}
