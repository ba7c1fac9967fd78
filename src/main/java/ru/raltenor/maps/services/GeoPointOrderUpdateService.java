/*
 * Reorders stored geo points against the device location whenever a new location arrives.
 * startUpdateLocation broadcasts the location within the app package. The receiver that onStart
 * registers queues each intent on a ServiceHandler backed by a background HandlerThread, so
 * reorderGeoPoints handles one intent at a time off the main thread. Each reorder saves the
 * location and, unless forced, is throttled by time and by distance. It then issues one content
 * provider update carrying the coordinates. onStart must run before locations are handled and
 * before onStop, because both rely on the context it stores.
 */
package ru.raltenor.maps.services;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.utils.JsonUtils;
import ru.raltenor.utils.Logger;

/**
 * Сервис обновления геоточек и порядка
 */
public class GeoPointOrderUpdateService {
	/** Action для обновления */
	public static final String ACTION_UPDATE_SERVICE = "ru.raltenor.action_update_service";
	/** Action для уведомления об обновлении */
	public static final String ACTION_UPDATE_LOCATION = "ru.raltenor.action_update_location";
	/** Ключ для локации */
	private static final String EXTRA_KEY_LOCATION = "location";
	/** Ключ для флага принудительного обновления */
	private static final String EXTRA_FORCE = "force";
	/** Добавочный id для сообщения */
	private static final int THE_ONLY_ONE_MESSAGE_ID = 1;

	public static final int MILLIS_BETWEEN_UPDATES_MAX = 1000 * 60;
	public static final int METERS_BETWEEN_UPDATES_MIN = 50;
	public static final int METERS_BETWEEN_UPDATES_MAX = 150;

	protected static String TAG = GeoPointOrderUpdateService.class.getSimpleName();

	private final ServiceHandler mServiceHandler;

	protected ContentResolver contentResolver;
	private LocalBroadcastManager broadcustManager = null;
	private Context context = null;

	public GeoPointOrderUpdateService() {
		HandlerThread mHandlerThread = new HandlerThread("IntentService", Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mServiceHandler = new ServiceHandler(mHandlerThread.getLooper(), this);
	}

	/**
	 * Получение расстояния между двумя точками.
	 *
	 * @param results массив для результата расчёта
	 * @return результат расстояния
	 */
	private int getDistanceBetweenLatLong(float[] results, Gson gson, String lastLocation, String currentLocation) {
		// Missing data on either side yields Integer.MAX_VALUE, so it counts as far away;
		// identical JSON strings return 0 without parsing.
		if (TextUtils.isEmpty(lastLocation) || TextUtils.isEmpty(currentLocation)) return Integer.MAX_VALUE;
		if (lastLocation.equals(currentLocation)) return 0;

		// Both strings are JSON [latitude, longitude] arrays as written by reorderGeoPoints, e.g.
		// "[55.75,37.61]"; results[0] receives the distance in metres, truncated to int.
		double[] lastLoc = gson.fromJson(lastLocation, double[].class);
		double[] currentLoc = gson.fromJson(currentLocation, double[].class);

		Location.distanceBetween(lastLoc[0], lastLoc[1], currentLoc[0], currentLoc[1], results);
		return (int) results[0];
	}

	/**
	 * Действие с полученной локацией
	 */
	private void onHandleIntent(Intent intent) {
		if (intent.hasExtra(EXTRA_KEY_LOCATION)) {
			reorderGeoPoints((Location)intent.getExtras().get(EXTRA_KEY_LOCATION), intent.getBooleanExtra(EXTRA_FORCE, false));
		}
	}

	/**
	 * Пересортировка геоточек
	 *
	 * @param value локация
	 * @param forceUpdate флаг принудитель-то обновления
	 */
	private void reorderGeoPoints(Location value, boolean forceUpdate) {

		final Context context = this.context;

		if (value == null || context == null) return;

        // Saved before any throttling, so even a location that triggers no reorder updates the
        // stored location.
        GeoPointPreferences.saveLocation(context, value);		

		final long currentTime = System.currentTimeMillis();

		// A non-forced call within 5 seconds of the last reorder stops here; e.g. last reorder at
		// 10 000 ms and now 13 000 ms gives 3 000 < 5 000, so nothing happens.
		if (!forceUpdate && currentTime - GeoPointPreferences.getLastReorder(context) < 5 * 1000) return;

		// The reorder time is stamped before the distance check, so a location rejected as too
		// close still restarts the 5 second window.
		GeoPointPreferences.setLastReorder(context, currentTime);

		final Gson gson = JsonUtils.createGson();

		final String lastLocation = GeoPointPreferences.getLastLocation(context);		
		final String currentLocation = gson.toJson(new double[] { 
				value.getLatitude(), 
				value.getLongitude() 
		});

		// With a stored last location, a non-forced move under METERS_BETWEEN_UPDATES_MIN (50 m)
		// is skipped; an empty stored location always passes.
		if (!forceUpdate && !TextUtils.isEmpty(lastLocation) && 
				getDistanceBetweenLatLong(new float[1], gson, lastLocation, currentLocation) < (METERS_BETWEEN_UPDATES_MIN)) return;

		GeoPointPreferences.setLastLocation(context, currentLocation);

		Uri uri = DbGeoPoints.createUri(GeoPoint.class).buildUpon().appendPath("PATH_UPDATE_DISTANCE_FROM_ME").build();

		ArrayList<ContentProviderOperation> operations = new ArrayList<>();

		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);

		builder.withValue("latitude", value.getLatitude());
		builder.withValue("longitude", value.getLongitude());
		operations.add(builder.build());

		try {
			ContentProviderResult[] result = contentResolver.applyBatch(DbGeoPoints.AUTHORITY, operations);
			// A null, empty or zero-count result clears the stored last location, so the distance
			// filter lets the next location through; the update broadcast is still sent.
			if (result == null || result.length == 0 || result[0].count == 0) {
				GeoPointPreferences.removeLastLocation(context);
			}
			broadcustManager.sendBroadcast(new Intent(ACTION_UPDATE_LOCATION));
		} catch (Exception e) {
			// On any failure the last location is cleared as well, and no ACTION_UPDATE_LOCATION
			// broadcast is sent.
			Logger.error(TAG, Logger.getStackTraceString(e));
			GeoPointPreferences.removeLastLocation(context);
			Logger.debug(TAG, "updateLastLocation finished");
		}
	}

	public void onStart(Context context) {	
		contentResolver = context.getContentResolver();
		broadcustManager = LocalBroadcastManager.getInstance(context);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATE_SERVICE);

		// Registered on the context rather than on LocalBroadcastManager, to match
		// startUpdateLocation, which sends an ordinary broadcast limited to this package.
		context.registerReceiver(forceUpdateBroadcastReceiver, intentFilter);
		
		this.context = context;
	}

	public void onStop() {
		// Must follow onStart, because the receiver is unregistered from the stored context.
		context.unregisterReceiver(forceUpdateBroadcastReceiver);
		
		context = null;
		contentResolver = null;
		broadcustManager = null;
	}
	
	private BroadcastReceiver forceUpdateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// получаем сообщение для обновления
			Message msg = mServiceHandler.obtainMessage(THE_ONLY_ONE_MESSAGE_ID);
			// The intent is queued, so reorderGeoPoints runs on the worker thread in arrival
			// order, never on the thread that delivers the broadcast.
			msg.obj = intent;
			mServiceHandler.sendMessage(msg);
		}
	};

	/**
	 * Обновление геоточек
	 *
	 * @param value локация
	 * @param force флаг принудитель-то обновления
	 */
	public static void startUpdateLocation(Context context, Location value, boolean force) {
		if (value == null)
			return;

		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_SERVICE);
		// setPackage limits delivery to receivers in this app's package; a null location sends
		// nothing.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_KEY_LOCATION, value);
		intent.putExtra(EXTRA_FORCE, force);

		context.sendBroadcast(intent);
	}

	public static void startUpdateLocation(Context context, Location value) {
		startUpdateLocation(context, value, false);
	}
	
	/**
	 * Обновляем последнюю полученную локацию
	 * 
	 * @param context контекст
	 */
	public static void updateLastLocation(Context context) {
		String location = GeoPointPreferences.getLastLocation(context);
		Logger.debug(TAG, "updateLastLocation: " + location);
		if (!TextUtils.isEmpty(location)) {
			// Strips the outer brackets and splits on the comma, e.g. "[55.75,37.61]" gives 55.75
			// and 37.61; any other shape is ignored, and the location is sent forced so it skips
			// both throttles.
			String strLatLong = location.substring(1, location.length()-1);
            String[] latLong = strLatLong.split(",");
            if (latLong.length == 2) {
                Location loc = new Location("");
                loc.setLatitude(Double.parseDouble(latLong[0]));
                loc.setLongitude(Double.parseDouble(latLong[1]));
                startUpdateLocation(context, loc, true);
            }
		}
	}

	private static final class ServiceHandler extends Handler {		
		private final GeoPointOrderUpdateService service;
		private boolean worked = false;

		public ServiceHandler(Looper looper, GeoPointOrderUpdateService service) {
			super(looper);
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			// True only while a message is being handled on the worker thread; isWorked reports
			// it.
			worked = true;
			service.onHandleIntent((Intent) msg.obj);
			worked = false;
		}
		
		public boolean isWorked() {
			return worked;
		}
	}
}
