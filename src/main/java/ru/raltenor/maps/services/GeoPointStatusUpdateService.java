/*
 * Refreshes the status of every stored ATM and office geo point and reports progress through local
 * start, error and finish broadcasts. Requests come either from direct startWatch and stopWatch
 * calls or as broadcasts on the EXTRA_SERVICE_ACTION action, caught by the receiver that onStart
 * registers. onHandleIntent maps the integer action to a handler. Watchers are counted: the first
 * one starts a daemon Timer that calls run every five minutes, and the timer is cancelled when the
 * count returns to zero. Each run reads geo point ids from the provider and hands ATM and office
 * ids to their presenters. Finish is broadcast once both presenters have reported back through the
 * view callbacks.
 */
package ru.raltenor.maps.services;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ux.geopoints.AtmStatusPresenter;
import ru.raltenor.maps.ux.geopoints.GeoPointUpdateStatusServiceView;
import ru.raltenor.maps.ux.geopoints.GeoPointsStatusDataService;
import ru.raltenor.maps.ux.geopoints.OfficeStatusPresenter;
import ru.raltenor.maps.ux.geopoints.list.GeoPointType;
import ru.raltenor.utils.Logger;

/**
 * Сервис для обновление статусов геоточек
 */
public class GeoPointStatusUpdateService implements LoaderAccess, GeoPointUpdateStatusServiceView {
	
	public static final String BROADCAST_ACTION_UPDATE_STATUS_START = "action_update_status_start";
	public static final String BROADCAST_ACTION_UPDATE_STATUS_ERROR = "action_update_status_error";
	public static final String BROADCAST_ACTION_UPDATE_STATUS_FINISH = "action_update_status_finish";
	
	/**
	 * Timer period and staleness threshold for the first delay: 5 × 60 × 1000 = 300 000 ms.
	 */
	private static final int TASK_UPDATE_DELAY = 5 * 60 * 1000;	
	/** Extra для обозначения действия с сервисом */
	private static final String EXTRA_SERVICE_ACTION = "extra_service_action";
	/** Начать таймер */
	private static final int ACTION_START_WATCH = 1;
	/** Остановить таймер */
	private static final int ACTION_STOP_WATCH = 2;
	/** Остановить все таймеры */
	private static final int ACTION_STOP_WATCH_ALL = 4;
	/** Запросить обновления данных сразу */
	private static final int ACTION_UPDATE = 8;
	
	private static final String TAG = GeoPointStatusUpdateService.class.getSimpleName();
	
	private AtmStatusPresenter atmPresenter;	
	private OfficeStatusPresenter officePresenter;
	private Timer timer;	
	/** Показывает количество подписавшихся на сервис обновления */
	private int watchersCount = 0;
	ArrayList<String> atmIds;	
	ArrayList<String> officeIds;
	/** флаг указвающий выполняется ли сейчас обновление или нет */
	private volatile boolean isRunning = false;	
	private Handler handler;
	/**
	 * Each flag is set when its presenter reports completion; the finish broadcast needs both to
	 * be true, and update resets both before calling the presenters.
	 */
	private boolean atmUpdateStatus = false;
	private boolean officeUpdateStatus = false;	
	private ContentResolver contentResolver = null;
	private LocalBroadcastManager broadcustManager = null;
	private Context context = null;
	
	public static void forceStopWatch(Context context) {
		Intent intent = new Intent(context, GeoPointStatusUpdateService.class);
		intent.putExtra(GeoPointStatusUpdateService.EXTRA_SERVICE_ACTION, GeoPointStatusUpdateService.ACTION_STOP_WATCH_ALL);
	}
	
	public static void forceUpdateStatus(Context context) {
		// The action string equals the filter that onStart registers, so a started instance
		// receives this as ACTION_UPDATE.
		Intent intent = new Intent(EXTRA_SERVICE_ACTION);
		intent.putExtra(EXTRA_SERVICE_ACTION, ACTION_UPDATE);
		context.sendBroadcast(intent);
	}
	
	private Handler getMainThreadHandler() {
		// Created lazily on the main looper; post routes presenter callbacks through it.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
	
	private Intent getNotificationIntent(final String action) {
		return getNotificationIntent(action, null);
	}
	
	private Intent getNotificationIntent(final String action, final Bundle extra) {
		Intent result = new Intent(action);
		if (extra != null) {
			result.putExtras(extra);
		}
		return result;
	}
	
	private void notifyOnUpdateAtmStatusFinish() {
		// Re-reads the stored ATM time at most 10 times, sleeping between reads, while it is still
		// non-positive, then marks the ATM half done whether or not it became positive.
		int count = 0;
		// При быстром выполнении сразу обоих загрузчиков время записи может не синхронизироваться. Поэтому пытаемся считать его несколько раз
		while (GeoPointPreferences.getAtmUpdateTimeSync(getContext()) <= 0 && count++ < 10) {
			try {
				TimeUnit.MICROSECONDS.sleep(10);
			} catch (InterruptedException e) {
				Logger.logException(e);
			}
		}
		
		atmUpdateStatus = true;
		onSendUpdateStatusFinish();
	}
	
	private void notifyOnUpdateOfficeStatusFinish() {
		// Same bounded polling as the ATM variant, applied to the office update time.
		int count = 0;
		// При быстром выполнении сразу обоих загрузчиков время записи может не синхронизироваться. Поэтому пытаемся считать его несколько раз
		while (GeoPointPreferences.getOfficeUpdateTimeSync(getContext()) <= 0 && count++ < 10) {
			try {
				TimeUnit.MICROSECONDS.sleep(10);
			} catch (InterruptedException e) {
				Logger.logException(e);
			}
		}
		
		officeUpdateStatus = true;
		onSendUpdateStatusFinish();
	}
	
	private void notifyOnUpdateStatusError(Bundle extra) {
		LocalBroadcastManager broadcustManager = this.broadcustManager;
		if (broadcustManager != null) {
			broadcustManager.sendBroadcast(getNotificationIntent(BROADCAST_ACTION_UPDATE_STATUS_ERROR, extra));
		}
	}
	
	private void notifyOnUpdateStatusStart() {
		LocalBroadcastManager broadcustManager = this.broadcustManager;
		if (broadcustManager != null) {
			broadcustManager.sendBroadcast(getNotificationIntent(BROADCAST_ACTION_UPDATE_STATUS_START));
		}
	}
	
	private void onSendUpdateStatusFinish() {
		Logger.info(TAG, "onSendUpdateStatusFinish " + atmUpdateStatus + " - " + officeUpdateStatus);
		// Nothing is sent until both halves are done; e.g. ATM finished with office pending logs
		// "true - false" and returns.
		if (atmUpdateStatus && officeUpdateStatus) {
			LocalBroadcastManager broadcustManager = this.broadcustManager;
			if (broadcustManager != null) {
				broadcustManager.sendBroadcast(getNotificationIntent(BROADCAST_ACTION_UPDATE_STATUS_FINISH));
			}
		}
	}
	
	/**
	 * Запуск задачи
	 */
	private void run() {
		// Returns at once while a previous run has not finished, whether that run came from the
		// timer or from startUpdate.
		if (isRunning) return;	// если уже выполняется то пропустим
		isRunning = true;
		try {
			update();
		} finally {
			isRunning = false;
		}
	}	
	
	private void startUpdate() {		
	    Logger.debug(TAG, "Start update: " + watchersCount);			
					
		// run queries the content provider, so it executes in an AsyncTask rather than on the
		// receiver's main thread.
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				run();
				return null;
			}						
		}.execute();		
	}
	
	private void update() {
	    Logger.debug(TAG, "Update geo point status");
	    
	    final ContentResolver contentResolver = this.contentResolver; 
		// Before onStart or after onStop there is no resolver, so not even the start broadcast is
		// sent.
		if (contentResolver == null) return;
				
		notifyOnUpdateStatusStart();
		
		Uri uri = DbGeoPoints.createUri(GeoPoint.class);
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		try {		
			// An empty table counts as both halves done, so the start broadcast is followed at
			// once by finish.
			if (!cursor.moveToFirst()) {
				atmUpdateStatus = true;
				officeUpdateStatus = true;
				onSendUpdateStatusFinish();
				return;
			}
			
			atmIds = new ArrayList<>();
			officeIds = new ArrayList<>();
			
			if (cursor != null && cursor.moveToFirst()) {
				
				int geoTypeIdx = cursor.getColumnIndex("geoPointType");
				int atmIdx = cursor.getColumnIndex("atm_id");
				int officeIdx = cursor.getColumnIndex("office_id");

				do {
					final String type = cursor.getString(geoTypeIdx);
					// Types are compared case-insensitively with the enum names; rows of any other
					// type are skipped.
					if (GeoPointType.ATM.name().equalsIgnoreCase(type)) {
						atmIds.add(cursor.getString(atmIdx));
					} else if (GeoPointType.OFFICE.name().equalsIgnoreCase(type)) {
						officeIds.add(cursor.getString(officeIdx));
					}
				} while (cursor.moveToNext());		
			}
			
			if (cursor != null) {
				cursor.close();
			}
						
			// Reset only after the cursor has been read, just before the presenters are called, so
			// their completion callbacks set these back to true.
			atmUpdateStatus = false;
			officeUpdateStatus = false;
			
			updateAtmStatus(atmIds);
			updateOfficeStatus(officeIds);
			
			// Broadcasts finish here only if both presenters already reported during the calls
			// above; otherwise the later callback sends it.
			onSendUpdateStatusFinish();
			
		} catch (Exception e) {
			// Exceptions are only logged; the start broadcast has already gone out and no finish
			// broadcast is sent from here.
			Logger.logException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}				
	}	
	
	private void updateAtmStatus(ArrayList<String> atmIds) {
		AtmStatusPresenter atmPresenter = getAtmPresenter();
		atmPresenter.updateAtmStatus(atmIds);
	}

	private void updateOfficeStatus(ArrayList<String> officeIds) {
		OfficeStatusPresenter officePresenter = getOfficePresenter();
		officePresenter.updateOfficesStatus(officeIds);
	}

	/**
	 * @return the atmPresenter
	 */
	public AtmStatusPresenter getAtmPresenter() {
		// A released presenter is replaced by a new one that uses this instance both for its data
		// service and as its view.
		if (atmPresenter == null || atmPresenter.isReleased()) {
			atmPresenter = new AtmStatusPresenter(new GeoPointsStatusDataService(this), this);
		}
		return atmPresenter;
	}

	/**
	 * @return the context
	 */
	@Override
	public Context getContext() {
		return context;
	}

	public LoaderManager accessLoaderManager() {
		return null;
	}

	/**
	 * @return the officePresenter
	 */
	public OfficeStatusPresenter getOfficePresenter() {
		if (officePresenter == null || officePresenter.isReleased()) {
			officePresenter = new OfficeStatusPresenter(new GeoPointsStatusDataService(this), this);
		}
		return officePresenter;
	}
	
	@Override
	public void onError(ReasonException e) {
		Bundle data = new Bundle();
		// The exception message travels as EXTRA_TEXT in the error broadcast.
		data.putString(Intent.EXTRA_TEXT, e.getMessage());
		notifyOnUpdateStatusError(data);
	}

	@Override
	public void onFinish() {	
	}

	/**
	 * Действие для сервиса
	 * 
	 * @param intent намерение
	 */
	protected void onHandleIntent(Intent intent) {
		// A missing action defaults to -1, and unknown codes are ignored.
		int serviceAction = intent.getIntExtra(EXTRA_SERVICE_ACTION, -1);
        switch (serviceAction) {
	        case ACTION_START_WATCH:
	            startWatch();
	            break;
	        case ACTION_STOP_WATCH:
	        	stopWatch(false);
	            break;
	        case ACTION_STOP_WATCH_ALL:
	        	stopWatch(true);
	        	break;
	        case ACTION_UPDATE:
	        	startUpdate();
	        	break;
	        default: break;
        }
	}
	
	public void onStart(Context context) {
		contentResolver = context.getContentResolver();
		broadcustManager = LocalBroadcastManager.getInstance(context);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(EXTRA_SERVICE_ACTION);
		
		context.registerReceiver(forceUpdateBroadcustReceiver, filter);
	
		// The context is stored before the presenters start, so getContext is already set when
		// they do.
		this.context = context;
		
		getAtmPresenter().onStart();
		getOfficePresenter().onStart();
	}

	public void onStop() {
		// Must follow onStart, because the receiver is unregistered from the stored context; the
		// presenters are stopped after the context is cleared.
		context.unregisterReceiver(forceUpdateBroadcustReceiver);
		contentResolver = null;
		broadcustManager = null;
		
		context = null;
		
		getAtmPresenter().onStop();
		getOfficePresenter().onStop();
	}

	@Override
	public void onUpdateAtmStatusFinish(GeoPoint result) {
		if (getContext() != null) {				
			// Stamps the ATM update time before notifyOnUpdateAtmStatusFinish polls for it.
			GeoPointPreferences.setAtmUpdateTime(getContext(), System.currentTimeMillis());
			
			notifyOnUpdateAtmStatusFinish();
		}
	}

	@Override
	public void onUpdateOfficeStatusFinish(GeoPoint result) {
		if (getContext() != null) {
			GeoPointPreferences.setOfficeUpdateTime(getContext(), System.currentTimeMillis());

			notifyOnUpdateOfficeStatusFinish();
		}	
	}

	@Override
	public void onRestoreState(Bundle outState) {		
	}

	@Override
	public void onSaveState(Bundle outState) {		
	}

	@Override
	public void onStartProgress() {		
	}

	@Override
	public void onStopProgress() {		
	}
		
	@Override
	public void post(Runnable r) {
		// Runs the task on the main thread, whichever thread calls post.
		getMainThreadHandler().post(r);			
	}
	
	private BroadcastReceiver forceUpdateBroadcustReceiver = new BroadcastReceiver() {
	
			@Override
			public void onReceive(Context context, Intent intent) {
				onHandleIntent(intent);				
			}
		};
	
	/**
     * Создание таймера
     * 
     * @param context контекст
     */
    public void startWatch(Context context) {
    	// Dispatched synchronously on the caller's thread; the intent is never sent, and the
    	// context only names the component.
    	Intent intent = new Intent(context, GeoPointStatusUpdateService.class);
		intent.putExtra(EXTRA_SERVICE_ACTION, ACTION_START_WATCH);		
		onHandleIntent(intent);		    	
    }
    
    public void stopWatch(Context context) {
    	Intent intent = new Intent(context, GeoPointStatusUpdateService.class);
		intent.putExtra(EXTRA_SERVICE_ACTION, ACTION_STOP_WATCH);		
		onHandleIntent(intent);
    }
    
    private void startWatch() {
    	Logger.debug(TAG, "Start watch: " + watchersCount);		
    	watchersCount++;

    	final Context context = this.context;
    	if (timer == null && context != null) {
    		// A daemon Timer whose own thread calls run directly at each tick.
    		timer = new Timer(true);
    		
    	    // The older of the two stored times drives the delay; e.g. both written 2 minutes ago
    	    // gives 300 000 − 120 000 = 180 000 ms, while times over five minutes old, or 0, clamp
    	    // to 0 so the first run starts at once.
    	    final long lastUpdateTime = Math.min(
    	    		GeoPointPreferences.getOfficeUpdateTimeSync(getContext()), 
    	    		GeoPointPreferences.getAtmUpdateTimeSync(getContext()));
    	    
    	    // Считаем, что если время последнего запуска раньше чем TASK_UPDATE_DELAY, то давно уже нужно было запустить, поэтому по умложанию ставим 0
    	    final long startDelay = Math.max(0, lastUpdateTime + TASK_UPDATE_DELAY - System.currentTimeMillis());  	    

			timer.schedule(new TimerTask() {		
				@Override
				public void run() {
					GeoPointStatusUpdateService.this.run();
				}
		    }, startDelay, TASK_UPDATE_DELAY);		
			
			Logger.debug(TAG, "Create timer: " + timer);
    	}		
	}

    private void stopWatch(boolean forse) {
    	Logger.debug(TAG, "Stop watch: " + watchersCount + " force: " + forse + " timer: " + timer);
    	
    	if (forse) {
    		// A forced stop resets the count to zero; otherwise the count decrements but never
    		// goes below zero.
    		watchersCount = 0;
    	} else if (watchersCount > 0) {
    		watchersCount--;
    	}
		
    	// Cancelled only once no watchers remain; a later startWatch creates a fresh timer.
    	if (watchersCount == 0 && timer != null) {
    		Logger.debug(TAG, "Destroy timer: " + timer);
			timer.cancel();
			timer = null;
		}
    }
}
