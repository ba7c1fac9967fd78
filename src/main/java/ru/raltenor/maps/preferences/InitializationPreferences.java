/*
 * Keeps a stored initialization version number in preferences and decides from it whether
 * initialization must run again. The version can be read through a callback or synchronously, and
 * it is written and removed through PrefsUtils WriteCallbacks. isNeedUpdate compares the
 * synchronous read with a fixed target.
 */
package ru.raltenor.maps.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import ru.raltenor.utils.prefs.PrefsUtils;

public class InitializationPreferences {

    // Ключ сохранённой версии инициализации сервиса
    private static String INITIALIZATION_SERVICE_VERSION = "PREF_KEY_INITIALIZATION_SERVICE_VERSION";
    /**
     * Callback variant: PrefsUtils gets the key with a default of 0 and hands the result to
     * callback instead of returning it.
     */
    public static void getInitizalizationVersion(Context context, PrefsUtils.PrefsCallback callback) {
        PrefsUtils.applyDefaultOptions(
                context,
                new String[]{INITIALIZATION_SERVICE_VERSION},
                new Object[]{0},
                callback
        );
    }

    /**
     * True while the stored version is below 9: a stored 8 gives true, 9 or higher gives false,
     * and the default 0 gives true.
     */
    public static boolean isNeedUpdate(Context context) {
        return getInitizalizationVersion(context) < 9;
    }

    public static void removeInitizalizationVersion(Context context) {
        PrefsUtils.applyDefaultOptions(
                context,
                null,
                null,
                new PrefsUtils.WriteCallback() {
                    @Override
                    public void write(SharedPreferences.Editor editor) {
                        editor.remove(INITIALIZATION_SERVICE_VERSION);
                    }
                }
        );
    }

    public static void setInitizalizationVersion(Context context, Integer version) {
        PrefsUtils.applyDefaultOptions(
                context,
                null,
                null,
                new PrefsUtils.WriteCallback() {
                    @Override
                    public void write(SharedPreferences.Editor editor) {
                        // putInt unboxes version, so it must not be null; the anonymous class
                        // captures it, so it must stay effectively final.
                        editor.putInt(INITIALIZATION_SERVICE_VERSION, version);
                    }
                }
        );
    }

    public static int getInitizalizationVersion(Context context) {
        Object[] result = PrefsUtils.readDefaultValues(
                context,
                new String[]{INITIALIZATION_SERVICE_VERSION},
                new Object[]{0}
        );
        // Parses the stored value's text, so an Integer and a numeric string both work; empty text
        // gives 0.
        if (result != null && result.length == 1 && String.valueOf(result[0]).length() > 0) {
            return Integer.parseInt(String.valueOf(result[0]));
        } else {
            return 0;
        }
    }

}
