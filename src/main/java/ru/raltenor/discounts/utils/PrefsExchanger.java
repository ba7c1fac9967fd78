/*
 * Wraps one named, private SharedPreferences file with typed read, write and remove helpers, each
 * in a direct form and an async form. The direct forms open the file through getPrefs and finish
 * edits through commit, which picks Editor.apply or Editor.commit by
 * SystemUtils.SUPPORTS_GINGERBREAD. The async forms build a chain of ExchangerCallback objects. An
 * ExchangerAsyncCallback is handed to TaskExecutor together with the Context and opens the
 * preferences. For writers and removers, ExchangerCallbackEditor turns those preferences into an
 * Editor, and the writer or remover then puts its data, commits, and reports null to the caller's
 * callback. Reader callbacks instead pull one typed value and pass it to the caller.
 */
package ru.raltenor.discounts.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrefsExchanger {

    /**
     * Name of the preferences file; every read and write made through this instance goes to this
     * one file, which getPrefs opens in MODE_PRIVATE.
     */
    private String prefsName;

    public PrefsExchanger(String prefsName) {
        this.prefsName = prefsName;
    }

    /* Writing utils */

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void _apply(Editor editor) {
        // Editor.apply updates the in-memory preferences at once and writes to disk
        // asynchronously, without reporting success.
        editor.apply();
    }

    private static void _commit(Editor editor) {
        // Editor.commit writes synchronously and returns whether it succeeded; that boolean is not
        // passed on to the caller.
        editor.commit();
    }

    public static void commit(Editor editor) {
        // Every write and remove path in this class ends in this helper, so this branch decides
        // whether saving blocks the calling thread.
        if (SystemUtils.SUPPORTS_GINGERBREAD) {
            _apply(editor);
        } else {
            _commit(editor);
        }
    }

    /* Getting prefs */

    public SharedPreferences.Editor getEditor(Context context) {
        // Each call returns a new Editor; its changes take effect only once it is passed to
        // commit.
        return getPrefs(context).edit();
    }

    /* Callbacks */

    public static interface ExchangerCallback<T> {
        /**
         * Receives the result of one step of a chain; write and remove chains pass null as their
         * Void result.
         */
        public void backgroundResult(T result);
    }

    /**
     * Task run by TaskExecutor: it opens the exchanger's preferences and hands them to the
     * callback, which is the caller's own callback, an ExchangerCallbackEditor or a reader.
     */
    public static class ExchangerAsyncCallback implements TaskExecutor.TaskRunnable {

        private PrefsExchanger exchanger;
        private ExchangerCallback callback;

        ExchangerAsyncCallback(PrefsExchanger exchanger,
                ExchangerCallback<SharedPreferences> callback) {
            this.exchanger = exchanger;
            this.callback = callback;
        }

        @Override
        public void run(Object... postRun) {
            // run expects the Context as its first argument; every execute call in this class
            // passes the context right after the task.
            final Context context = (Context) postRun[0];
            callback.backgroundResult(exchanger.getPrefs(context));
        }

    }

    /**
     * Adapts a writer or remover to the preferences step, so that getEditorAsync can feed it an
     * Editor instead of a SharedPreferences object.
     */
    public static class ExchangerCallbackEditor implements
            ExchangerCallback<SharedPreferences> {

        private ExchangerCallback<SharedPreferences.Editor> callback;

        public ExchangerCallbackEditor(ExchangerCallback<Editor> callback) {
            this.callback = callback;
        }

        @Override
        public void backgroundResult(SharedPreferences preferences) {
            // A new Editor is made for each result, so the wrapped callback has sole use of it
            // until it commits.
            callback.backgroundResult(preferences.edit());
        }

    }

    /**
     * Base for async readers. It holds the key, the default to report when the key is absent, and
     * the caller's callback, which is raw-typed so that subclasses can pass the boxed value they
     * read.
     */
    public static abstract class ExchangerCallbackReader<T> implements
            ExchangerCallback<SharedPreferences> {

        private ExchangerCallback callback;
        private final String key;
        /**
         * May be null; subclasses return it unchanged when the key is missing, so a null default
         * reaches the callback as null.
         */
        private final T defaultValue;

        public ExchangerCallbackReader(String key, T defaultValue,
                ExchangerCallback callback) {
            this.callback = callback;
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public ExchangerCallback getCallback() {
            return callback;
        }

        public T getDefaultValue() {
            return defaultValue;
        }

        public String getKey() {
            return key;
        }

    }

    public static class ExchangerCallbackWriteBoolean extends
            ExchangerCallbackWriter<Boolean> {

        public ExchangerCallbackWriteBoolean(String key, Boolean value,
                ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(Editor editor) {
            // getValue() is unboxed here, so a null value throws NullPointerException before
            // anything is saved; the Float, Integer and Long writers follow the same rule.
            PrefsExchanger.commit(editor.putBoolean(getKey(), getValue()));
            // Runs right after commit returns; on the apply branch the change is visible in memory
            // but may not yet be on disk.
            callbackBackgroundResult(null);
        }

    }

    public static class ExchangerCallbackWriteFloat extends
            ExchangerCallbackWriter<Float> {

        public ExchangerCallbackWriteFloat(String key, Float value,
                ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(Editor editor) {
            PrefsExchanger.commit(editor.putFloat(getKey(), getValue()));
            callbackBackgroundResult(null);
        }

    }

    public static class ExchangerCallbackWriteInt extends
            ExchangerCallbackWriter<Integer> {

        public ExchangerCallbackWriteInt(String key, Integer value,
                ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(Editor editor) {
            PrefsExchanger.commit(editor.putInt(getKey(), getValue()));
            callbackBackgroundResult(null);
        }

    }

    public static class ExchangerCallbackWriteLong extends
            ExchangerCallbackWriter<Long> {

        public ExchangerCallbackWriteLong(String key, Long value,
                ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(Editor editor) {
            PrefsExchanger.commit(editor.putLong(getKey(), getValue()));
            callbackBackgroundResult(null);
        }

    }

    public static class ExchangerCallbackWriteMap implements
            ExchangerCallback<Editor> {

        private final HashMap<String, Object> map;
        private ExchangerCallback<Void> callback;

        public ExchangerCallbackWriteMap(HashMap<String, Object> map,
                ExchangerCallback<Void> callback) {
            this.map = map;
            this.callback = callback;
        }

        @Override
        public void backgroundResult(Editor editor) {

            // Values are matched by runtime type in this order, and any other type, such as
            // Double, a Set or null, is skipped without error. Example: for {a:"x", b:2L, c:1.5d},
            // a is stored as a string and b as a long, and c is left out.
            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                }
            }

            // All puts share one Editor, so the whole map is saved in a single apply or commit.
            PrefsExchanger.commit(editor);
            // The callback is optional; writeMapAsync without a callback passes null.
            if (callback != null) {
                callback.backgroundResult(null);
            }

        }

    }

    public static class ExchangerCallbackWriteString extends
            ExchangerCallbackWriter<String> {

        public ExchangerCallbackWriteString(String key, String value,
                ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(Editor editor) {
            // Unlike the numeric writers, nothing is unboxed here, so a null value goes straight
            // to putString.
            PrefsExchanger.commit(editor.putString(getKey(), getValue()));
            callbackBackgroundResult(null);
        }

    }

    public static class ExchangerCallbackRemover implements
            ExchangerCallback<Editor> {

        private ExchangerCallback<Void> callback;
        private final List<String> keys;

        public ExchangerCallbackRemover(String key,
                ExchangerCallback<Void> callback) {
            this.callback = callback;
            // The single-key form wraps the key in a new one-element list so that backgroundResult
            // handles both forms alike.
            this.keys = new ArrayList<>();
            keys.add(key);
        }

        public ExchangerCallbackRemover(List<String> keys,
                ExchangerCallback<Void> callback) {
            // The list is stored by reference and not copied, so the removal uses whatever the
            // list holds at the moment the task runs.
            this.keys = keys;
            this.callback = callback;
        }

        @Override
        public void backgroundResult(Editor editor) {
            // Removals share one Editor and one commit; an empty list still commits an empty edit
            // and then notifies the callback.
            for (String key : keys) {
                editor.remove(key);
            }
            PrefsExchanger.commit(editor);
            if (callback != null) {
                callback.backgroundResult(null);
            }
        }

    }

    /**
     * Base for single-key typed writers: subclasses put getKey()/getValue() on the Editor, call
     * PrefsExchanger.commit, then call callbackBackgroundResult.
     */
    public static abstract class ExchangerCallbackWriter<T> implements
            ExchangerCallback<Editor> {

        private ExchangerCallback<Void> callback;
        private final String key;

        private final T value;

        public ExchangerCallbackWriter(String key, T value,
                ExchangerCallback<Void> callback) {
            this.key = key;
            this.value = value;
            this.callback = callback;
        }

        public void callbackBackgroundResult(Void result) {
            // The null check lets the overloads without a callback pass null.
            if (getCallback() != null) {
                getCallback().backgroundResult(result);
            }
        }

        public ExchangerCallback<Void> getCallback() {
            return callback;
        }

        public String getKey() {
            return key;
        }

        public T getValue() {
            return value;
        }

    }

    /* Reading */

    public float readFloat(Context context, String key) {
        return readFloat(context, key, 0.0f);
    }

    public float readFloat(Context context, String key, float defaultValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default; the other typed reads behave the same way.
        return getPrefs(context).getFloat(key, defaultValue);
    }

    public int readInt(Context context, String key) {
        return readInt(context, key, 0);
    }

    public int readInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public long readLong(Context context, String key) {
        return readLong(context, key, 0);
    }

    public long readLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public boolean readBoolean(Context context, String key) {
        // Unboxes the result of the overload below; because the default false is non-null, the
        // unboxing cannot fail.
        return readBoolean(context, key, false);
    }

    public Boolean readBoolean(Context context, String key, Boolean defaultValue) {
        SharedPreferences pref = getPrefs(context);
        // Presence is checked first so that the boxed default may be null. With the key absent,
        // defaultValue is returned as given, for example null. With the key present, the stored
        // value is returned and the false passed to getBoolean is not used.
        if (pref.contains(key)) {
            return pref.getBoolean(key, false);
        }
        return defaultValue;
    }

    public String readString(Context context, String key) {
        // A missing key yields null.
        return readString(context, key, null);
    }

    public String readString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    /* Remove */

    public void remove(Context context, String key) {
        commit(getEditor(context).remove(key));
    }

    public void removeAsync(Context context, List<String> keys) {
        removeAsync(context, keys, null);
    }

    public void removeAsync(Context context, List<String> keys,
            ExchangerCallback<Void> callback) {
        getEditorAsync(context, new ExchangerCallbackRemover(keys, callback));
    }

    public void removeAsync(Context context, String key) {
        removeAsync(context, key, null);
    }

    public void removeAsync(Context context, String key,
            ExchangerCallback<Void> callback) {
        getEditorAsync(context, new ExchangerCallbackRemover(key, callback));
    }

    /* Writing */

    public void writeBoolean(Context context, String key, boolean value) {
        // The direct writers open a new Editor and pass it to commit. Their async counterparts
        // below differ only in getting the Editor through getEditorAsync.
        commit(getEditor(context).putBoolean(key, value));
    }

    public void writeBooleanAsync(Context context, String key, Boolean value) {
        // A null callback means the write completes without notification.
        writeBooleanAsync(context, key, value, null);
    }

    public void writeBooleanAsync(Context context, String key, Boolean value,
            ExchangerCallback<Void> callback) {
        // Chain: getEditorAsync, then ExchangerCallbackEditor, then ExchangerCallbackWriteBoolean,
        // which puts the value, commits and reports null to callback.
        getEditorAsync(context,
                new ExchangerCallbackWriteBoolean(key, value, callback));
    }

    public void writeFloat(Context context, String key, float value) {
        commit(getEditor(context).putFloat(key, value));
    }

    public void writeFloatAsync(Context context, String key, Float value) {
        writeFloatAsync(context, key, value, null);
    }

    public void writeFloatAsync(Context context, String key, Float value,
            ExchangerCallback<Void> callback) {
        getEditorAsync(context,
                new ExchangerCallbackWriteFloat(key, value, callback));
    }

    public void writeInt(Context context, String key, int value) {
        commit(getEditor(context).putInt(key, value));
    }

    public void writeIntAsync(Context context, String key, Integer value) {
        writeIntAsync(context, key, value, null);
    }

    public void writeIntAsync(Context context, String key, Integer value,
            ExchangerCallback<Void> callback) {
        getEditorAsync(context,
                new ExchangerCallbackWriteInt(key, value, callback));
    }

    public void writeLong(Context context, String key, long value) {
        commit(getEditor(context).putLong(key, value));
    }

    public void writeLongAsync(Context context, String key, Long value) {
        writeLongAsync(context, key, value, null);
    }

    public void writeLongAsync(Context context, String key, Long value,
            ExchangerCallback<Void> callback) {
        getEditorAsync(context,
                new ExchangerCallbackWriteLong(key, value, callback));
    }

    public void writeMapAsync(Context context, HashMap<String, Object> map) {
        writeMapAsync(context, map, null);
    }

    public void writeMapAsync(Context context, HashMap<String, Object> map,
            ExchangerCallback<Void> callback) {
        // Only String, Long, Integer, Boolean and Float values in the map are written; see
        // ExchangerCallbackWriteMap.
        getEditorAsync(context, new ExchangerCallbackWriteMap(map, callback));
    }

    public void writeString(Context context, String key, String value) {
        commit(getEditor(context).putString(key, value));
    }

    public void writeStringAsync(Context context, String key, String value) {
        writeStringAsync(context, key, value, null);
    }

    public void writeStringAsync(Context context, String key, String value,
            ExchangerCallback<Void> callback) {
        getEditorAsync(context,
                new ExchangerCallbackWriteString(key, value, callback));
    }

    /* Reading async */

    public void readBooleanAsync(Context context, String key,
            ExchangerCallback<Boolean> callback) {
        // A missing key reports false. The callback must be non-null, because the reader calls it
        // without a check.
        TaskExecutor.execute(new ExchangerAsyncCallback(this,
                new ExchangerCallbackBoolean(key, false, callback)), context);
    }

    public void readBooleanAsync(Context context, String key,
            Boolean defaultValue, ExchangerCallback<Boolean> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this,
                new ExchangerCallbackBoolean(key, defaultValue, callback)),
                context);
    }

    public void readFloatAsync(Context context, String key,
            ExchangerCallback<Float> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this,
                new ExchangerCallbackFloat(key, 0.0f, callback)), context);
    }

    public void readFloatAsync(Context context, String key,
            Float defaultValue, ExchangerCallback<Float> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this,
                new ExchangerCallbackFloat(key, defaultValue, callback)),
                context);
    }

    public void readIntAsync(Context context, String key,
            ExchangerCallback<Integer> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this,
                new ExchangerCallbackInt(key, 0, callback)), context);
    }

    public void readIntAsync(Context context, String key,
            Integer defaultValue, ExchangerCallback<Integer> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this,
                new ExchangerCallbackInt(key, defaultValue, callback)),
                context);
    }

    public void readLongAsync(Context context, String key,
            ExchangerCallback<Long> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this,
                new ExchangerCallbackLong(key, 0L, callback)), context);
    }

    public void readLongAsync(Context context, String key,
            Long defaultValue, ExchangerCallback<Long> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this,
                new ExchangerCallbackLong(key, defaultValue, callback)),
                context);
    }

    public void readStringAsync(Context context, String key,
            ExchangerCallback<String> callback) {
        // A missing key reports null.
        TaskExecutor.execute(new ExchangerAsyncCallback(this,
                new ExchangerCallbackString(key, null, callback)), context);
    }

    public void readStringAsync(Context context, String key,
            String defaultValue, ExchangerCallback<String> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this,
                new ExchangerCallbackString(key, defaultValue, callback)),
                context);
    }

    public SharedPreferences getPrefs(Context context) {
        // Opens the file named at construction, for example "PREFS" for PrefsMain; MODE_PRIVATE
        // keeps it readable only by this app.
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    public void getPrefsAsync(Context context,
            ExchangerCallback<SharedPreferences> callback) {
        // The context goes after the task; ExchangerAsyncCallback.run reads it back as its first
        // argument.
        TaskExecutor.execute(new ExchangerAsyncCallback(this, callback),
                context);
    }

    public String getPrefsName() {
        return prefsName;
    }

    public void getEditorAsync(Context context,
            ExchangerCallback<SharedPreferences.Editor> callback) {
        // Writers and removers need an Editor, so the caller's callback is wrapped to receive
        // preferences.edit() instead of the preferences.
        getPrefsAsync(context, new ExchangerCallbackEditor(callback));
    }

    public static class ExchangerCallbackFloat extends
            ExchangerCallbackReader<Float> {

        public ExchangerCallbackFloat(String key, Float defaultValue,
                ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences preferences) {
            final Float defaultValue = getDefaultValue();
            // getFloat needs a primitive default, so contains decides first and the 0.0f
            // placeholder never reaches the caller. Example: with the key absent and a default of
            // 2.5f the result is 2.5f; with 1.0f stored the result is 1.0f.
            Float value = preferences.contains(getKey()) ? Float.valueOf(preferences
                    .getFloat(getKey(), 0.0f)) : defaultValue;
            // No null check here, so readers always need a callback.
            getCallback().backgroundResult(value);
        }

    }

    public static class ExchangerCallbackBoolean extends
            ExchangerCallbackReader<Boolean> {

        public ExchangerCallbackBoolean(String key, Boolean defaultValue,
                ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences preferences) {
            final Boolean defaultValue = getDefaultValue();
            // Same pattern as the float reader: a stored value wins, otherwise the possibly null
            // default is reported.
            Boolean value = preferences.contains(getKey()) ? Boolean.valueOf(preferences
                    .getBoolean(getKey(), false)) : defaultValue;
            getCallback().backgroundResult(value);
        }

    }

    public static class ExchangerCallbackInt extends
            ExchangerCallbackReader<Integer> {

        public ExchangerCallbackInt(String key, Integer defaultValue,
                ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences preferences) {
            final Integer defaultValue = getDefaultValue();
            // A stored int is boxed and reported; when the key is absent, the given default is
            // reported unchanged.
            Integer value = preferences.contains(getKey()) ? Integer.valueOf(preferences.getInt(
                    getKey(), 0)) : defaultValue;
            getCallback().backgroundResult(value);
        }

    }

    public static class ExchangerCallbackLong extends
            ExchangerCallbackReader<Long> {

        public ExchangerCallbackLong(String key, Long defaultValue,
                ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences preferences) {
            final Long defaultValue = getDefaultValue();
            // The 0L placeholder is used only for a present key, where the stored long is returned
            // instead.
            Long value = preferences.contains(getKey()) ? Long.valueOf(preferences.getLong(
                    getKey(), 0L)) : defaultValue;
            getCallback().backgroundResult(value);
        }

    }

    public static class ExchangerCallbackString extends
            ExchangerCallbackReader<String> {

        public ExchangerCallbackString(String key, String defaultValue,
                ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences preferences) {
            final String defaultValue = getDefaultValue();
            // A present key returns its stored string, and the null fallback is not reached; an
            // absent key reports defaultValue.
            String value = preferences.contains(getKey()) ? preferences
                    .getString(getKey(), null) : defaultValue;
            getCallback().backgroundResult(value);
        }

    }

}
