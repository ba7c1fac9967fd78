/*
 * Defines a second preferences file, NOT_CLEAN_PREFS, with its key names and a lazily created
 * PrefsExchanger for it. Two async helpers read and write a boolean showcase status through that
 * exchanger.
 */
package ru.raltenor.discounts.utils;

import android.content.Context;

public class PrefsNotClean {

    public static final String NAME = "NOT_CLEAN_PREFS";

    /*
     * вайтлист
     */
    public static final String LAST_SELECTED_REGION = "last_selected_region";
    public static final String LOGIN = "login";
    public static final String SAVE_LOGIN = "save_login";
    public static final String SHOWCASE_ = "showcase_";

    private static PrefsExchanger exchanger;

    public static PrefsExchanger getExchanger() {
        if (exchanger == null) {
            exchanger = new PrefsExchanger(NAME);
        }
        return exchanger;
    }

    /**
     * Прочитать статус showcase асинхронно, результат придёт в PrefsExchanger.ExchangerCallback
     */
    public static void getShowCaseStatus(Context context, String key, PrefsExchanger.ExchangerCallback<Boolean> callback) {
        // A missing key reports false; callback must be non-null.
        PrefsNotClean.getExchanger().readBooleanAsync(context, key, callback);
    }

    public static void writeShowCaseStatus(Context context, String key, Boolean value, PrefsExchanger.ExchangerCallback<Void> callback) {
        PrefsNotClean.getExchanger().writeBooleanAsync(context, key, value, callback);
    }

}
