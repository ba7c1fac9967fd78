/*
 * Updates company point distances when the device location changes. startUpdateLocation enqueues a
 * location, and onHandleWork passes it to reorderCompanyPoints. That method runs at most once per
 * 5 seconds and skips moves of 50 m or less from the last stored location. Otherwise it issues one
 * provider update carrying the new coordinates and sends ACTION_UPDATE_DISCOUNTS_DISTANCE as a
 * local broadcast. The last location is kept in SharedPreferences as a JSON [lat, lon] array and
 * removed when the update fails or changes no rows, so the next call updates regardless of
 * distance.
 */
package ru.raltenor.discounts.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import java.util.ArrayList;

import ru.raltenor.discounts.RaltenorDiscounts;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.utils.Logger;
import ru.raltenor.discounts.utils.ParserUtils;
import ru.raltenor.discounts.utils.PrefsExchanger;

public class DiscountOrderUpdateService extends JobIntentService {

    private static final String TAG = DiscountOrderUpdateService.class.getSimpleName();
    private static final String EXTRA_STATUS_RECEIVER = "STATUS_RECEIVER";
    private static final String EXTRA_KEY_LOCATION = "location";
    public static final String ACTION_UPDATE_DISCOUNTS_DISTANCE = "action_update_discounts_distance";


    public DiscountOrderUpdateService() {
        super();
    }

    /**
     * Returns Integer.MAX_VALUE when either string is empty, so a run with no stored location
     * always counts as far enough. Identical strings give 0 without parsing. Otherwise both JSON
     * arrays are parsed and the metres from Location.distanceBetween are truncated, so 50.9 m
     * becomes 50.
     */
    private int getDistanceBetweenLatLong(float[] distance, com.google.gson.Gson gson, String ll1, String ll2) {
        if (TextUtils.isEmpty(ll1) || TextUtils.isEmpty(ll2)) {
            return Integer.MAX_VALUE;
        }

        if (ll1.equals(ll2)) {
            return 0;
        }

        double[] ll1Arr = gson.fromJson(ll1, double[].class);
        double[] ll2Arr = gson.fromJson(ll2, double[].class);

        Location.distanceBetween(ll1Arr[0], ll1Arr[1], ll2Arr[0], ll2Arr[1], distance);

        return (int)distance[0];
    }

    private void reorderCompanyPoints(final Location location) {
        if (location != null && RaltenorDiscounts.isInitialised) {
            SharedPreferences sharedPrefs = getSharedPreferences("PREFS", MODE_PRIVATE);

            long lastReorderTime = sharedPrefs.getLong("last_reorder_company_point_time", 0);
            long timeNow = System.currentTimeMillis();

            // A call within 5000 ms of the previous one returns early. The timestamp is saved
            // before the distance check, so a skipped short move still restarts the window.
            if (timeNow - lastReorderTime < 5 * 1000) {
                return;
            }

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putLong("last_reorder_company_point_time", timeNow);
            PrefsExchanger.commit(editor);

            com.google.gson.Gson gson = ParserUtils.newGson();
            String ll_prev = sharedPrefs.getString("last_location_discount_lat_long", "");
            String ll_new = gson.toJson(new double[] {location.getLatitude(), location.getLongitude()});
            float[] res = new float[1];

            final int minDistance = 50;
            int distance = getDistanceBetweenLatLong(res, gson, ll_prev, ll_new);

            // A move of 50 m or less after truncation is ignored and the old location stays
            // stored, so small moves add up until the device is more than 50 m from it.
            if (distance <= minDistance) {
                return;
            }

            editor.putString("last_location_discount_lat_long", ll_new);
            PrefsExchanger.commit(editor);

            final ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(DiscountsProvider.CompanyPoint.URI_CONTENT_UPDATE_WITH_LAN_LON);
            builder.withValue("cp_latitude", location.getLatitude());
            builder.withValue("cp_longitude", location.getLongitude());
            operationList.add(builder.build());

            try {
                final ContentProviderResult[] results = getContentResolver().applyBatch(DiscountsProvider.CONTENT_AUTHORITY, operationList);
                // No results or zero updated rows counts as failure, and forgetting the stored
                // location forces an update on the next call. The broadcast is sent in either
                // case.
                if (results == null || results.length == 0 || results[0].count == 0) {
                    editor.remove("last_location_discount_lat_long");
                    PrefsExchanger.commit(editor);
                }
                Intent intent = new Intent(ACTION_UPDATE_DISCOUNTS_DISTANCE);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } catch (Exception e) {
                Logger.e(TAG, Logger.getStackTraceString(e));
                editor.remove("last_location_discount_lat_long");
                PrefsExchanger.commit(editor);
            }
        }
    }

    public static void startUpdateLocation(Context context, final Location location) {
        final Intent intent = new Intent(context, DiscountOrderUpdateService.class);
        intent.putExtra(EXTRA_KEY_LOCATION, location);
        // JobIntentService needs one consistent job id per service class; the class hash code
        // supplies it.
        enqueueWork(context, DiscountOrderUpdateService.class, DiscountOrderUpdateService.class.hashCode(), intent);
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        // Intents without a location extra are ignored.
        if (intent.hasExtra(EXTRA_KEY_LOCATION)) {
            final Location lastLoc = (Location) intent.getExtras().get(EXTRA_KEY_LOCATION);
            reorderCompanyPoints(lastLoc);
        }
    }
}
