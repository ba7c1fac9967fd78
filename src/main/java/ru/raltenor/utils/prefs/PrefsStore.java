/*
 * Wraps one named SharedPreferences file with both blocking access and callback-based access. An
 * async read queues a PrefsLoader on TaskRunner; the loader fetches the SharedPreferences and
 * hands them to a callback. That callback is either GetStringOp, which reads one key and passes
 * the string on, or EditorAdapter, which opens an Editor for an EditorOp subclass such as
 * PutStringOp. PutStringOp writes the value, saves it and then notifies its optional callback.
 * getLong and putLong instead do all their work on the calling thread.
 */
package ru.raltenor.utils.prefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import ru.raltenor.utils.HeightMeasurer;

/**
 * Обёртка над SharedPreferences с асинхронным чтением и записью значений через коллбеки.
 */
public class PrefsStore {
    /**
     * Single-method callback shared by all the async paths; here it is always called on a
     * TaskRunner worker thread.
     */
    public interface ResultCallback<T> {
        void backgroundResult(T preferences);
    }
    private String prefsName;

    public PrefsStore(String prefName) {
        prefsName = prefName;
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background; the
     * annotation marks this method as needing API 9, and saveEditor guards the call.
     */
    @TargetApi(9)
    private static void applyEditor(SharedPreferences.Editor edit) {
        edit.apply();
    }

    private static void commitEditor(SharedPreferences.Editor edit) {
        edit.commit();
    }

    /**
     * Uses apply when HeightMeasurer.hasGingerbread is set, and the blocking commit otherwise;
     * both putLong and PutStringOp save through this method.
     */
    public static void saveEditor(SharedPreferences.Editor edit) {
        if (HeightMeasurer.hasGingerbread) {
            applyEditor(edit);
        } else {
            commitEditor(edit);
        }
    }

    public SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * Chains PrefsLoader and EditorAdapter, so the callback receives a fresh Editor on a worker
     * thread.
     */
    public void editAsync(Context context, ResultCallback<SharedPreferences.Editor> prefsResultCallback) {
        getPreferencesAsync(context, new EditorAdapter(prefsResultCallback));
    }


    public SharedPreferences getPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(getName(), 0);
    }

    public void getPreferencesAsync(Context context, ResultCallback<SharedPreferences> prefsResultCallback) {
        // The context is passed as the task argument, and PrefsLoader reads it back as args[0].
        TaskRunner.execute(new PrefsLoader(this, prefsResultCallback), context);
    }

    public String getName() {
        return prefsName;
    }

    /**
     * Returns 0 when the key is absent.
     */
    public long getLong(Context context, String key) {
        return getLongOrDefault(context, key, 0);
    }

    public long getLongOrDefault(Context context, String key, long def) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getLong(key, def);
    }

    public void getStringAsync(Context context, String key, ResultCallback<String> resultCallback) {
        // The default is null, so a missing key reaches the callback as null.
        TaskRunner.execute(new PrefsLoader(this, new GetStringOp(key, null, resultCallback)), context);
    }

    public void putLong(Context context, String key, long value) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putLong(key, value);
        saveEditor(edit);
    }

    public void putStringAsync(Context context, String key, String value, ResultCallback<Void> resultCallback) {
        editAsync(context, new PutStringOp(key, value, resultCallback));
    }

    public static class PrefsLoader implements TaskRunner.TaskCallback {
        private ResultCallback<SharedPreferences> callback;
        private PrefsStore store;

        PrefsLoader(PrefsStore store, ResultCallback<SharedPreferences> callback) {
            this.store = store;
            this.callback = callback;
        }

        @Override
        public void run(Object... args) {
            // Depends on the context being the first argument given to TaskRunner.execute.
            Context context = (Context) args[0];
            callback.backgroundResult(store.getPreferences(context));
        }
    }

    public static class GetStringOp extends PrefsOp<String> {
        /**
         * The callback has the raw type, so the string read in backgroundResult reaches it without
         * a type check.
         */
        public GetStringOp(String key, String defaultValue, ResultCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences readablePreferences) {
            // SharedPreferences.getString throws ClassCastException if the key holds a value that
            // is not a string.
            String preferences = readablePreferences.getString(getKey(), getDefaultValue());
            getCallback().backgroundResult(preferences);
        }
    }

    /**
     * Keeps the key, the default value and the downstream callback for one read; subclasses do the
     * read in backgroundResult once the SharedPreferences arrive.
     */
    public static abstract class PrefsOp<T> implements ResultCallback<SharedPreferences> {
        private ResultCallback callback;
        private final T defaultValue;
        private final String key;

        public PrefsOp(String key, T defaultValue, ResultCallback callback) {
            this.callback = callback;
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public ResultCallback getCallback() {
            return callback;
        }

        public T getDefaultValue() {
            return defaultValue;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Keeps the key, the value and an optional completion callback for one write; subclasses apply
     * the edit in backgroundResult once an Editor arrives.
     */
    public static abstract class EditorOp<T> implements ResultCallback<SharedPreferences.Editor> {
        private final String key;
        private final T value;
        private ResultCallback<Void> callback;

        public EditorOp(String key, T value, ResultCallback<Void> callback) {
            this.key = key;
            this.value = value;
            this.callback = callback;
        }

        /**
         * Writes that need no notice pass a null callback, so a null callback is skipped here
         * rather than called.
         */
        public void notifyCallback(Void preferences) {
            if (getCallback() != null) {
                getCallback().backgroundResult(preferences);
            }
        }

        public ResultCallback<Void> getCallback() {
            return callback;
        }

        public String getKey() {
            return key;
        }

        public T getValue() {
            return value;
        }
    }


    public static class PutStringOp extends EditorOp<String> {
        public PutStringOp(String key, String value, ResultCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor preferences) {
            // The steps run in the order put, save, notify, so the callback fires only after the
            // save has been issued; with apply, the disk write may still be pending even though
            // the in-memory value is already updated.
            preferences.putString(getKey(), getValue());
            saveEditor(preferences);
            notifyCallback(null);
        }
    }

    public static class EditorAdapter implements ResultCallback<SharedPreferences> {
        private ResultCallback<SharedPreferences.Editor> callback;

        public EditorAdapter(ResultCallback<SharedPreferences.Editor> callback) {
            this.callback = callback;
        }

        @Override
        public void backgroundResult(SharedPreferences preferences) {
            // Each call opens a new Editor, so separate operations never share pending edits.
            callback.backgroundResult(preferences.edit());
        }
    }
}
