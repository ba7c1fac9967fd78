/*
 * Resets stored geo point data once and announces completion through a local broadcast.
 * startInitialization binds the context through onStart and hands a start intent straight to
 * onHandleIntent. If InitializationPreferences reports that an update is needed, startInit runs
 * geoObjectsUpdate and then sendComplete on a new thread. Otherwise sendComplete runs at once on
 * the caller's thread. sendComplete records VERSION as the initialization version before it
 * broadcasts. The context field is shared with the worker thread, so after onStop clears it, any
 * step that starts later returns early.
 */
package ru.raltenor.maps.services;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.preferences.InitializationPreferences;
import ru.raltenor.maps.services.handlers.impl.ObjectsHandler;
import ru.raltenor.utils.JsonUtils;

public class GeoPointInitializationService {
	
	public static final String ACTION_GEO_POINT_INIT_BROADCAST = "ACTION_GEO_POINT_INIT_BROADCAST";
	public static final String EXTRA_INIT_COMPLETE = "EXTRA_INIT_COMPLETE";
	public static final String EXTRA_ERROR = "EXTRA_ERROR";
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	public static final String EXTRA_SERVICE_ACTION = "EXTRA_SERVICE_ACTION";
	public static final int ACTION_START_INITIALIZATION = 1;
	private static final String TAG = "GeoPointInitializationService";
	private Gson gson;
	/**
	 * Set before the worker thread starts and cleared in its finally block, so a second start
	 * request while a run is active is ignored.
	 */
	private boolean initializationStarted = false;
	private boolean stopService = false;
	public static final int VERSION = 9;
	private ContentResolver contentResolver = null;
	private LocalBroadcastManager broadcustManager = null;
	private Context context = null;

	public GeoPointInitializationService() {
		gson = JsonUtils.createGson();
		contentResolver = null;
		broadcustManager = null;
		context = null;
	}
	
	protected void onHandleIntent(Intent intent) {        
        int serviceAction = intent.getIntExtra(EXTRA_SERVICE_ACTION, -1);

        switch (serviceAction) {
        	case ACTION_START_INITIALIZATION:
        		if (InitializationPreferences.isNeedUpdate(context)) {
        			if (!initializationStarted) {
        				startInit();
					}
				} else {
					sendComplete();
				}
        		break;
        	default: break;
        }
    }
	
	public void onStart(Context context) {		
		contentResolver = context.getContentResolver();
		broadcustManager = LocalBroadcastManager.getInstance(context);
		this.context = context;
	}

	public void onStop() {
		contentResolver = null;
		broadcustManager = null;
		context = null;
	}

	private void geoObjectsUpdate() {
		// Read into a local once, so the whole run uses one context even if onStop clears the
		// field meanwhile.
		final Context context = this.context;
		if (stopService || context == null) return;
		
		// delete geo points (ATMs, offices, etc.)
		ObjectsHandler objectsHandler = new ObjectsHandler();
		objectsHandler.setContext(context);
		objectsHandler.setDisableDelete(true);
		objectsHandler.clearAllTables();			
	
		GeoPointPreferences.removeAtmUpdateTime(context);			
		GeoPointPreferences.removeOfficeUpdateTime(context);			
		GeoPointPreferences.removeLastLocation(context);			
		GeoPointPreferences.removeLastReorder(context);
		GeoPointPreferences.removeGeoPointsServerUpdateTime(context);			 
		// Sends the ACTION_UPDATE broadcast that a started GeoPointStatusUpdateService receives,
		// then asks GeoPointOrderUpdateService to re-send the saved location as a forced update.
		GeoPointStatusUpdateService.forceUpdateStatus(context);
		GeoPointOrderUpdateService.updateLastLocation(context);	
	
		System.gc();
	}
	
	/**
	 * Запуск обновления данных
	 * 
	 * @param context контекст
	 */
	public void startInitialization(Context context) {
		onStart(context);
		
		Intent intent = new Intent(context, GeoPointInitializationService.class);
		intent.putExtra(GeoPointInitializationService.EXTRA_SERVICE_ACTION, GeoPointInitializationService.ACTION_START_INITIALIZATION);
        // Handled synchronously on the caller's thread; the intent is never sent to the system and
        // only carries the action code.
        onHandleIntent(intent);
	}

	private void sendComplete() {
		final Context context = this.context;
		// After onStop the context is null, so nothing is recorded or broadcast.
		if (context == null) return;
		InitializationPreferences.setInitizalizationVersion(context, VERSION);
		Intent intent = new Intent(ACTION_GEO_POINT_INIT_BROADCAST);
		intent.putExtra(EXTRA_INIT_COMPLETE, true);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	private void startInit() {		
		initializationStarted = true;
		
		new Thread(() -> {
			try {
				geoObjectsUpdate();				
				sendComplete();
			} finally {
				initializationStarted = false;
			}				
		}).start();
	}
}
