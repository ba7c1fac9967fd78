/*
 * Keeps the discounts "my cards" choice in a named preference file. The choice is stored as two
 * JSON arrays: card type ids and card names, in the same order. One shared exchanger is created
 * lazily. Each read method loads a stored string asynchronously, parses it with Gson into an
 * array, and passes the array to the caller's callback.
 */
package ru.raltenor.discounts.utils;

import android.content.Context;

/**
 * Настройки скидок: выбранные «мои карты» (идентификаторы и названия, JSON-массивы).
 */
public class PrefsOptions {

    public static final String NAME = "OPTIONS_PREFS";

    public static final String SELECTED_CARDS_IDS = "selected_cards_ids";
    public static final String SELECTED_CARDS = "selected_cards";

    /**
     * Created on first getExchanger() call, then reused by every read and write in this class.
     */
    private static PrefsExchanger exchanger;

    public static PrefsExchanger getExchanger() {
        if (exchanger == null) {
            exchanger = new PrefsExchanger(NAME);
        }
        return exchanger;
    }

    public static void readSelectedCardsIdsAsync(Context context, final PrefsExchanger.ExchangerCallback<Long[]> callback) {
        getExchanger().readStringAsync(context, SELECTED_CARDS_IDS, new PrefsExchanger.ExchangerCallback<String>() {
            @Override
            public void backgroundResult(String json) {
                // Gson returns null for a null string, so a callback can get null when nothing was
                // saved. A value like "[3,7]" arrives as {3, 7}.
                callback.backgroundResult(ParserUtils.newGson().fromJson(json, Long[].class));
            }
        });
    }

    public static void readSelectedCardsAsync(Context context, final PrefsExchanger.ExchangerCallback<String[]> callback) {
        getExchanger().readStringAsync(context, SELECTED_CARDS, new PrefsExchanger.ExchangerCallback<String>() {
            @Override
            public void backgroundResult(String json) {
                // Same pattern as the id read. A value like ["Gold","Silver"] arrives as a
                // two-element array.
                callback.backgroundResult(ParserUtils.newGson().fromJson(json, String[].class));
            }
        });
    }
}
