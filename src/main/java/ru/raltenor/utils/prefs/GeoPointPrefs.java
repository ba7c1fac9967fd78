/*
 * Saves the geolocation options as a single JSON string under the key "geo_point_options" and
 * loads them back, using a PrefsStore that is created on first use. A load goes through
 * PrefsStore.getStringAsync on a TaskRunner worker thread. GeoPointLoader then parses the string
 * with the shared Gson instance and falls back to the options the caller supplied when parsing
 * yields nothing. A save serializes the options with the same Gson instance and writes them
 * through putStringAsync. Every callback runs on a pool thread, not on the caller's thread.
 */
package ru.raltenor.utils.prefs;

import android.content.Context;

import com.google.gson.Gson;

import ru.raltenor.utils.JsonUtils;

/**
 * Класс для сохранения и загрузки GeoPoint настроек
 */
public class GeoPointPrefs {
    /**
     * Created by the first getStore call and reused by every later load and save; it wraps the
     * preferences file "options_name".
     */
    private static PrefsStore store;
    /**
     * One Gson instance serves both reading and writing, so both directions use the same JsonUtils
     * settings.
     */
    private static Gson gson = JsonUtils.createGson();

    public static PrefsStore getStore() {
        if (store == null) {
            store = new PrefsStore("options_name");
        }
        return store;
    }

    /**
     * Класс для хранения настроек геоданных
     */
    public static final class GeoPointOptions {
        /** Включить общее использование местоположения */
        public boolean useLocation = true;
        /** Включить использование GPS */
        public boolean useGps = true;
        /** @deprecated Включить использование сетевых координат */
        @Deprecated
        public boolean useNetwork = true;
        /** @deprecated Использовать кэш последних значений */
        @Deprecated
        public boolean useCache = true;
        /** Использовать датчики */
        public boolean useSensors = true;
        /** Использовать расчёт высоты */
        public boolean useAltitude = true;
        /** Использовать фоновые обновления данных */
        public boolean useBackground = false;
        /** Использовать компас */
        public boolean useCompass = false;

        /**
         * Compares all eight flags, the deprecated ones included, so two options that differ only
         * in useNetwork or useCache are not equal.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (object == null || getClass() != object.getClass()) return false;

            GeoPointOptions that = (GeoPointOptions) object;

            if (useLocation != that.useLocation) return false;
            if (useGps != that.useGps) return false;
            if (useNetwork != that.useNetwork) return false;
            if (useCache != that.useCache) return false;
            if (useBackground != that.useBackground) return false;
            if (useCompass != that.useCompass) return false;
            if (useSensors != that.useSensors) return false;
            if (useAltitude != that.useAltitude) return false;

            return true;
        }

        /**
         * Folds the same eight flags as equals, in a fixed order, with multiplier 31, so equal
         * options get equal hashes; for example, options with only useAltitude set hash to 1, and
         * options with only useSensors set hash to 31.
         */
        @Override
        public int hashCode() {
            int result = (useLocation ? 1 : 0);
            result = 31 * result + (useGps ? 1 : 0);
            result = 31 * result + (useNetwork ? 1 : 0);
            result = 31 * result + (useCache ? 1 : 0);
            result = 31 * result + (useBackground ? 1 : 0);
            result = 31 * result + (useCompass ? 1 : 0);
            result = 31 * result + (useSensors ? 1 : 0);
            result = 31 * result + (useAltitude ? 1 : 0);
            return result;

        }

        /**
         * Copies the eight flags one by one; passing null throws NullPointerException on the first
         * field read.
         */
        public GeoPointOptions(GeoPointOptions options) {
            useLocation = options.useLocation;
            useGps = options.useGps;
            useNetwork = options.useNetwork;
            useCache = options.useCache;
            useBackground = options.useBackground;
            useCompass = options.useCompass;
            useSensors = options.useSensors;
            useAltitude = options.useAltitude;
        }

        /**
         * Keeps the field initializers, so a new instance has location, GPS, network, cache,
         * sensors and altitude on, and background and compass off.
         */
        public GeoPointOptions() {
        }
    }

    /**
     * Класс для фоновой загрузки настроек GeoPoint
     */
    private static class GeoPointLoader implements PrefsStore.ResultCallback<String> {
        private final PrefsStore.ResultCallback<GeoPointOptions> callback;
        /**
         * Fallback that is handed on when the stored string yields no object.
         */
        private final GeoPointOptions geoPoint;

        public GeoPointLoader(PrefsStore.ResultCallback<GeoPointOptions> callback, GeoPointOptions geoPoint) {
            this.callback = callback;
            this.geoPoint = geoPoint;
        }

        /**
         * Runs on a TaskRunner thread. The string is null when the key was never written, because
         * getStringAsync reads with a null default; Gson then returns null, and the caller's
         * fallback is passed on instead, even when that fallback is null too.
         */
        @Override
        public void backgroundResult(String jsonString) {
            GeoPointOptions options = gson.fromJson(jsonString, GeoPointOptions.class);
            if (options == null) {
                options = geoPoint;
            }
            callback.backgroundResult(options);
        }
    }

    //чтение настроек GeoPoint и передача в callback (в фоновом потоке)
    public static void loadOptionsAsync(Context context, final PrefsStore.ResultCallback<GeoPointOptions> callback,
            final GeoPointOptions geoPoint) {
        // The callback receives the result on a pool thread, not on the calling thread.
        getStore().getStringAsync(context, "geo_point_options", new GeoPointLoader(callback, geoPoint));
    }

    //сохранение настроек GeoPoint в фоновом потоке без оповещения
    public static void saveOptions(Context context, GeoPointOptions options) {
        // A null callback is allowed here because EditorOp.notifyCallback skips a null callback.
        saveOptionsAsync(context, options, null);
    }

    //сохранение настроек GeoPoint (в фоновом потоке и оповещение в callback (в фоновом потоке))
    public static void saveOptionsAsync(Context context, GeoPointOptions options, PrefsStore.ResultCallback<Void> callback) {
        // Serializes all the public flags into one JSON string, which replaces any earlier value
        // stored under the same key.
        getStore().putStringAsync(context, "geo_point_options", gson.toJson(options), callback);
    }
}
