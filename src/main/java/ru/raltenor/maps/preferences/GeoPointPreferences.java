/*
 * Stores and reads the map screen's cached state in shared preferences: when ATM and office status
 * data were last refreshed, the server's update stamp for geo points, the last device location and
 * the time of the last geo point reorder. Reads go through PrefsUtils.readDefaultValues with a
 * default for each key, or through applyDefaultOptions with a PrefsCallback for the callback-based
 * ATM and office getters. Most writes and removals go through applyDefaultOptions with a
 * WriteCallback that edits the SharedPreferences.Editor it is handed. The ATM and office
 * timestamps are instead removed and written directly on the editor of the preferences named
 * "prefs_main_options". Each key is a private static string shared by a getter, a setter and a
 * remover.
 */
package ru.raltenor.maps.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.core.util.Pair;

import ru.raltenor.utils.prefs.PrefsUtils;

public class GeoPointPreferences {

    // Настройки для сохранения времени последнего обновления данных из сервиса
    private static String TIME_ATM_STATUS_UPDATE = "TIME_ATM_STATUS_UPDATE";
    private static String TIME_OFFICE_STATUS_UPDATE = "TIME_OFFICE_STATUS_UPDATE";

    // Настройки для кэширования последнего известного местоположения
    private static String CACHED_LATITUDE = "LATITUDE";
    private static String CACHED_LONGITUDE = "LONGITUDE";

    // Настройка для хранения даты и времени последнего обновления данных о банкоматах и отделениях с сервера
    private static String GEO_SERVER_POINTS_UPDATE_TIME = "GEO_SERVER_POINTS_UPDATE_TIME";
    /**
     * Holds the last location as one string, separate from the float pair under LATITUDE and
     * LONGITUDE that saveLocation writes.
     */
    private static String LAST_LOCATION_GEO_LAT_LONG = "LAST_LOCATION_GEO_LAT_LONG";
    /**
     * Holds a long timestamp written by setLastReorder and read back by getLastReorder.
     */
    private static String LAST_REORDER_GEO_POINT_TIME = "LAST_REORDER_GEO_POINT_TIME";

    /**
     * Hands the key with a default of 0 (long) to PrefsUtils, which passes the result to callback
     * instead of returning it; getAtmUpdateTimeSync returns the value instead.
     */
    public static void getAtmUpdateTime(Context context, PrefsUtils.PrefsCallback callback) {
        PrefsUtils.applyDefaultOptions(
                context,
                new String[] { TIME_ATM_STATUS_UPDATE },
                new Object[] { 0l },
                callback
        );
    }

    public static long getAtmUpdateTimeSync(Context context) {
        Object[] result = PrefsUtils.readDefaultValues(
                context,
                new String[] { TIME_ATM_STATUS_UPDATE },
                new Object[] { 0l }
        );

        // The stored value is turned into text and parsed, so a Long and a numeric string both
        // give the same long; empty text falls through to 0.
        if (result != null && result.length == 1 && String.valueOf(result[0]).length() > 0) {
            return Long.parseLong(String.valueOf(result[0]));
        }

        return 0l;
    }

    public static String getGeoPointsServerUpdateTimeSync(Context context) {
        String key = GEO_SERVER_POINTS_UPDATE_TIME;

        Object[] defaultValues = { "" };
        Object[] result = PrefsUtils.readDefaultValues(context, new String[] { key }, defaultValues);

        // An empty stored string counts as no value, so callers get "" both when nothing was saved
        // and when "" was saved, and cannot tell these apart.
        if (result != null && result.length == 1 && String.valueOf(result[0]).length() > 0) {
            return String.valueOf(result[0]);
        }

        return (String) defaultValues[0];
    }

    public static String getLastLocation(Context context) {
        String key = LAST_LOCATION_GEO_LAT_LONG;

        Object[] defaultValues = { "" };
        Object[] result = PrefsUtils.readDefaultValues(context, new String[] { key }, defaultValues);

        // Unlike the other getters there is no empty-text check, but an empty value and the
        // default are both "", so the outcome is the same.
        if (result != null && result.length == 1) {
            return String.valueOf(result[0]);
        }

        return (String) defaultValues[0];
    }

    public static long getLastReorder(Context context) {
        Object[] result = PrefsUtils.readDefaultValues(
                context,
                new String[] {LAST_REORDER_GEO_POINT_TIME},
                new Object[] { 0l }
        );

        if (result != null && result.length == 1 && String.valueOf(result[0]).length() > 0) {
            return Long.parseLong(String.valueOf(result[0]));
        }

        return 0l;
    }

    /**
     * Both defaults are floats (0f), which matches the putFloat calls in saveLocation.
     */
    public static Pair<Double, Double> getLocation(Context context) {
        String latKey = CACHED_LATITUDE;
        String lonKey = CACHED_LONGITUDE;

        Object[] result = PrefsUtils.readDefaultValues(
                context,
                new String[] { latKey, lonKey },
                new Object[] {0f, 0f}
        );

        Double lat = 0d;
        Double lon = 0d;
        if ((result != null && result.length == 2) && (result[0] != null && result[1] != null)) {
            try {
                // Parsing through toString keeps the float's short decimal form: a stored 55.1f
                // becomes 55.1, whereas widening the float directly would give 55.099998474121094.
                lat = Double.valueOf(result[0].toString());
                lon = Double.valueOf(result[1].toString());
                return new Pair<>(lat, lon);
            } catch (NumberFormatException e) {
                return new Pair<>(0d, 0d);
            }
        }
        // Reached when the result is missing, has the wrong length or holds a null; lat and lon
        // are still 0 at this point.
        return new Pair<>(lat, lon);
    }

    public static void getOfficeUpdateTime(Context context, PrefsUtils.PrefsCallback callback) {
        PrefsUtils.applyDefaultOptions(
                context,
                new String[] { TIME_OFFICE_STATUS_UPDATE },
                new Object[]{0l},
                callback
        );
    }

    public static long getOfficeUpdateTimeSync(Context context) {
        Object[] result = PrefsUtils.readDefaultValues(
                context,
                new String[] { TIME_OFFICE_STATUS_UPDATE },
                new Object[] { 0l }
        );

        if (result != null && result.length == 1 && String.valueOf(result[0]).length() > 0) {
            return Long.parseLong(String.valueOf(result[0]));
        }

        return 0l;
    }

    /**
     * Edits the preferences named "prefs_main_options" directly instead of going through
     * applyDefaultOptions; apply() saves in the background.
     */
    public static void removeAtmUpdateTime(Context context) {
        PrefsUtils.getPreferences(context, "prefs_main_options")
                .edit()
                .remove(TIME_ATM_STATUS_UPDATE)
                .apply();
    }

    /**
     * Null keys and defaults plus a WriteCallback is the pattern this class uses for every write
     * made through applyDefaultOptions.
     */
    public static void removeGeoPointsServerUpdateTime(Context context) {
        PrefsUtils.applyDefaultOptions(
                context,
                null,
                null, new PrefsUtils.WriteCallback() {

                    @Override
                    public void write(SharedPreferences.Editor editor) {
                        editor.remove(GEO_SERVER_POINTS_UPDATE_TIME);
                    }
                }
        );
    }

    public static void removeLastLocation(Context context) {
        PrefsUtils.applyDefaultOptions(
                context,
                null,
                null,
                new PrefsUtils.WriteCallback() {
                    @Override
                    public void write(SharedPreferences.Editor editor) {
                        editor.remove(LAST_LOCATION_GEO_LAT_LONG);
                    }
                }
        );
    }

    public static void removeLastReorder(Context context) {
        PrefsUtils.applyDefaultOptions(
                context,
                null,
                null,
                new PrefsUtils.WriteCallback() {
                    @Override
                    public void write(SharedPreferences.Editor editor) {
                        editor.remove(LAST_REORDER_GEO_POINT_TIME);
                    }
                }
        );
    }

    public static void removeOfficeUpdateTime(Context context) {
        PrefsUtils.getPreferences(context, "prefs_main_options")
                .edit()
                .remove(TIME_OFFICE_STATUS_UPDATE)
                .apply();
    }

    /**
     * A null location leaves the editor untouched, so the cached pair keeps its previous values.
     * Coordinates are narrowed to float, which keeps about seven significant digits, an error of
     * up to about two millionths of a degree for values between 32 and 64.
     */
    public static void saveLocation(Context context, final Location location) {
        PrefsUtils.applyDefaultOptions(
                context,
                null,
                null,
                new PrefsUtils.WriteCallback() {
                    @Override
                    public void write(SharedPreferences.Editor editor) {
                        if (location != null) {
                            editor.putFloat(CACHED_LATITUDE, (float)location.getLatitude());
                            editor.putFloat(CACHED_LONGITUDE, (float)location.getLongitude());
                        }
                    }
                }
        );
    }

    /**
     * commit() writes synchronously before returning, unlike the apply() in setOfficeUpdateTime;
     * the lint annotation silences the warning about that choice.
     */
    @SuppressLint("ApplySharedPref")
    public static void setAtmUpdateTime(Context context, Long time) {
        PrefsUtils.getPreferences(context, "prefs_main_options")
                .edit()
                .putLong(TIME_ATM_STATUS_UPDATE, time)
                .commit();
    }

    public static void setGeoPointsServerUpdateTime(Context context, String updateTime) {
        // Copied into a final local so the anonymous WriteCallback can capture it.
        final String time = updateTime;

        PrefsUtils.applyDefaultOptions(
                context,
                null,
                null, new PrefsUtils.WriteCallback() {

                    @Override
                    public void write(SharedPreferences.Editor editor) {
                        editor.putString(GEO_SERVER_POINTS_UPDATE_TIME, time);
                    }
                }
        );
    }

    /**
     * Overload with no extra writes.
     */
    public static void setLastLocation(Context context, String lastLocation) {
        setLastLocation(context, lastLocation, null);
    }

    /**
     * When outCallback is given, it runs on the same editor right after the location is put, so
     * its extra edits are made alongside the location in one editor.
     */
    public static void setLastLocation(Context context, String lastLocation, final PrefsUtils.WriteCallback outCallback) {
        final String location = lastLocation;
        PrefsUtils.applyDefaultOptions(
                context,
                null,
                null,
                new PrefsUtils.WriteCallback() {
                    @Override
                    public void write(SharedPreferences.Editor editor) {
                        editor.putString(LAST_LOCATION_GEO_LAT_LONG, location);
                        if (outCallback != null) {
                            outCallback.write(editor);
                        }
                    }
                }
        );
    }

    /**
     * Overload with no extra writes.
     */
    public static void setLastReorder(Context context, Long lastReorder) {
        setLastReorder(context, lastReorder, null);
    }

    public static void setLastReorder(
            Context context,
            Long lastReorder,
            final PrefsUtils.WriteCallback outCallback
    ) {
        final Long reorder = lastReorder;
        PrefsUtils.applyDefaultOptions(
                context,
                null,
                null,
                new PrefsUtils.WriteCallback() {
                    @Override
                    public void write(SharedPreferences.Editor editor) {
                        // putLong unboxes reorder, so the Long passed in must not be null.
                        editor.putLong(LAST_REORDER_GEO_POINT_TIME, reorder);
                        if (outCallback != null) {
                            outCallback.write(editor);
                        }
                    }
                }
        );
    }

    /**
     * apply() updates the in-memory preferences at once and saves to disk in the background.
     */
    public static void setOfficeUpdateTime(Context context, Long time) {
        PrefsUtils.getPreferences(context, "prefs_main_options")
                .edit()
                .putLong(TIME_OFFICE_STATUS_UPDATE, time)
                .apply();
    }

}
