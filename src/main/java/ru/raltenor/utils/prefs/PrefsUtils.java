/*
 * Reads a list of typed values from a named preferences file, choosing each value's type from the
 * class of its default. applyAsync does this on an AsyncTask: in the background it reads the
 * values, lets the callback write through an Editor if it asks to, and commits. Then, on the main
 * thread, it hands each value to read. The values are read before the callback writes, so read
 * sees the values as they were before this call's edits. ReadCallback and WriteCallback fix
 * needToWrite for the two one-way cases.
 */
package ru.raltenor.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import ru.raltenor.utils.ListUtils;

public class PrefsUtils {
    /**
     * needToWrite and write run on the background thread; read runs on the main thread, once per
     * key.
     */
    public interface PrefsCallback {
        void read(String key, Object value);
        boolean needToWrite();
        void write(SharedPreferences.Editor editor);
    }

    /**
     * For reading only: write is never reached because needToWrite returns false.
     */
    public static abstract class ReadCallback implements PrefsCallback {
        @Override
        public final boolean needToWrite() {
            return false;
        }

        @Override
        public final void write(SharedPreferences.Editor editor) {

        }
    }

    /**
     * For writing only: read does nothing, so the values delivered after the write are ignored.
     */
    public static abstract class WriteCallback implements PrefsCallback {
        @Override
        public final boolean needToWrite() {
            return true;
        }

        @Override
        public final void read(String key, Object value) {

        }
    }

    public static void applyAsync(Context context, final String name,
                                  final String[] keys, final Object[] defaults, final PrefsCallback callback) {
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread.
        new AsyncTask<Context, Void, Object>() {

            @Override
            protected Object doInBackground(Context... params) {
                SharedPreferences prefs = getPreferences(params[0], name);
                Object[] result = readValuesFrom(prefs, keys, defaults);
                if (callback.needToWrite()) {
                    SharedPreferences.Editor edit = prefs.edit();
                    callback.write(edit);
                    // commit blocks until the write is done, so the write has finished before
                    // onPostExecute delivers the values.
                    commitEditor(edit);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Skips delivery when ListUtils.isEmptyArray reports the result as empty; this
                // includes the null that readValuesFrom returns when keys is judged empty.
                if (ListUtils.isEmptyArray(result)) {
                    return;
                }
                Object[] resArr = (Object[]) result;
                for (int i = 0; i < resArr.length; i++) {
                    // keys[i] matches resArr[i] because readValuesFrom fills the values in key
                    // order.
                    callback.read(keys[i], resArr[i]);
                }
            }
        }.execute(context);
    }

    public static void commitEditor(SharedPreferences.Editor edit) {
        edit.commit();
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return getPreferences(context, PREF_HTTP_SETTINGS);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, 0);
    }

    /**
     * The getter is chosen by the runtime class of the default: a default of 5 leads to
     * getInt(key, 5), and "" leads to getString. A null default, or one of another type such as
     * Double, returns null without a read. A stored value of a different type makes
     * SharedPreferences throw ClassCastException.
     */
    private static Object getValue(SharedPreferences prefs, String key, Object def) {
        if (def instanceof String) {
            return prefs.getString(key, (String)def);
        } else if (def instanceof Integer) {
            return prefs.getInt(key, (Integer)def);
        } else if (def instanceof Long) {
            return prefs.getLong(key, (Long)def);
        } else if (def instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean)def);
        } else if (def instanceof Float) {
            return prefs.getFloat(key, (Float)def);
        }
        return null;
    }

    public static final String PREF_HTTP_SETTINGS = "prefs_main_options";

    public static void applyDefaultOptions(Context context, String[] keys, Object[] defaults, PrefsCallback callback) {
        applyAsync(context, PREF_HTTP_SETTINGS, keys, defaults, callback);
    }

    public static Object[] readValues(Context context, String name, String[] keys, Object[] defaults) {
        SharedPreferences prefs = getPreferences(context, name);
        return readValuesFrom(prefs, keys, defaults);
    }

    public static Object[] readDefaultValues(Context context, String[] keys, Object[] defaults) {
        return readValues(context, PREF_HTTP_SETTINGS, keys, defaults);
    }

    /**
     * defaults must be at least as long as keys, or the loop throws
     * ArrayIndexOutOfBoundsException; when keys is judged empty, the method returns null rather
     * than an empty array.
     */
    public static Object[] readValuesFrom(SharedPreferences prefs, String[] keys, Object[] defaults) {
        Object[] values = null;
        if (!ListUtils.isEmptyArray(keys)) {
            values = new Object[keys.length];
            for (int i = 0; i < keys.length; i++) {
                values[i] = getValue(prefs, keys[i], defaults[i]);
            }
        }
        return values;
    }
}
