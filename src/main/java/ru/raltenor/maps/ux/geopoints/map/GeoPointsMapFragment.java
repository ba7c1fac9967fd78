/*
 * Shows ATM and office points as clustered pins on a Google map and frames the camera around them.
 * updateStrategy turns the filter, selected point, id arrays and options into a MapLoaderStrategy.
 * reloadClusters hands that strategy to the presenter, which calls back with a cursor in
 * updateList. Each row becomes a marker that is added through the TaskManager queue, and the
 * marker is recorded in the balloons and markers maps that the info windows and touch listeners
 * read. Broadcasts, option changes and setters all feed the same
 * updateStrategy-then-reloadClusters path. A load runs only after onMapReady has set isMapReady
 * and while no other load is in progress.
 */
package ru.raltenor.maps.ux.geopoints.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import androidx.loader.app.LoaderManager;
import app.core.base.task.TaskManager;

import ru.raltenor.base.providers.EntityTable;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.providers.tablegenerators.GeoDbTableGenerator;
import ru.raltenor.maps.services.GeoPointOrderUpdateService;
import ru.raltenor.maps.services.GeoPointStatusUpdateService;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ux.dialogs.DialogUtils;
import ru.raltenor.maps.ux.geopoints.FilterContentFragment;
import ru.raltenor.maps.ux.geopoints.list.MapLoaderStrategy;
import ru.raltenor.utils.MapsUtils;
import ru.raltenor.utils.format.DateUtils;
import ru.raltenor.utils.prefs.GeoPointPrefs;

public class GeoPointsMapFragment extends GeoPointsMapMPV<GeoPointsMapPresenter>
		implements GeoPointsMapView, FilterContentFragment, OnMapReadyCallback {
	private static final String			TAG								= GeoPointsMapFragment.class.getSimpleName();
	/**
	 * Delay in milliseconds between a broadcast and the reload it causes. Rescheduling resets the
	 * wait, so a burst of broadcasts gives one reload.
	 */
	private static final int			MIN_FILTER_UPDATE_PERIOD		= 700;
	private static final String			MAP_OPTIONS						= "MapOptions";

	/**
	 * Bundle keys are prefixed with TAG so they stay apart from keys the base class stores in the
	 * same bundle.
	 */
	private static final String			EXTRA_GEO_POINT_ROW				= TAG + "::extra_geo_point_row";
	private static final String			EXTRA_FILTER					= TAG + "::extra_filter";
	private static final String			EXTRA_ATM_IDS					= TAG + "::extra_atm_ids";
	private static final String			EXTRA_OFFICE_IDS				= TAG + "::extra_office_ids";
	private static final String			EXTRA_GEO_POINT_OPTIONS			= TAG + "::extra_geo_point_options";
	private static final String			EXTRA_CAMERA_POSITION			= TAG + "::extra_camera_position";
	private static final String			EXTRA_EMPTY_MAP_LOAD			= TAG + "::extra_empty_map_load";
	private static final int			LOADER_ATM_AND_OFFICE			= 4096;
	private static final int			COLOR_SELECTED_RES_ID			= R.color.orange;

	/**
	 * Wraps the map view and keeps track of which marker's info window, if any, is taking touches.
	 * Its init call gets the pin height plus getYOffset.
	 */
	MapWrapperLayout					mapWrapperLayout;
	/**
	 * When either selected id is non-null at the end of updateList, showBalloon opens that point's
	 * window.
	 */
	Long								selectedAtmId;
	Long								selectedOfficeId;
	int									clusterGroup					= 0;

	private BaseBroadcastReceiver		receiver;
	private TaskManager					taskManager;
	/**
	 * Maps each added marker to its balloon data. Only AddMarkerRunnable fills it, and clearMap
	 * empties it together with markers.
	 */
	private HashMap<Marker, BalloonInfo>	balloons						= new HashMap<Marker, BalloonInfo>();
	/**
	 * Reverse lookup from an (atmId, officeId) pair to its marker, used by showBalloon.
	 */
	private HashMap<AtmOfficeKey, Marker>	markers							= new HashMap<AtmOfficeKey, Marker>();
	private MapLoaderStrategy			loaderStrategy;
	private MapLoaderStrategy.StrategyFactory	strategyFactory;
	private String						filter;
	private GeoPoint					geoPoint;
	private long[]						atmIds;
	private long[]						officeIds;
	private GeoPointOrderUpdateService	updateOrderService				= new GeoPointOrderUpdateService();
	/**
	 * Null until the first getYOffset call computes and caches the pixel value.
	 */
	private Integer						yOffset							= null;
	/**
	 * Zero means the pin bitmap has not been measured yet.
	 */
	private int							pinHeight						= 0;
	private BitmapDescriptorHelper		bitmapDescriptorHelper			= new BitmapDescriptorHelper();
	private boolean						isMapReady						= false;
	/**
	 * Volatile because the async callback in onResume may replace it from another thread. onStop
	 * sets it to null, which makes updateStrategy pass null options and stops the receiver from
	 * scheduling reloads.
	 */
	private volatile GeoPointPrefs.GeoPointOptions	geoPointOptions					= new GeoPointPrefs.GeoPointOptions();
	private GeoPointsMapFragmentDelegate				delegate			= null;

	/**
	 * Freshness of ATM and office statuses as of the last check. fillAtmPinToMap and
	 * fillOfficePinToMap read them to decide whether to show status images, and
	 * checkActualGeoPointStatus compares against them to detect a change.
	 */
	private volatile boolean			isActualAtmStatus				= false;
	private volatile boolean			isActualOfficeStatus			= false;
	/**
	 * Mirrors onStart/onStop so that a TaskManager created lazily by getTaskManager starts only
	 * while the fragment is started.
	 */
	private boolean						isStarted						= false;
	/**
	 * A single shared instance, so removeCallbacks can cancel a pending reload before a new one is
	 * posted.
	 */
	private Runnable					postUpdate						= new Runnable() {
																			@Override
																			public void run() {
																				if (isVisible())
																					reloadClusters();
																			}

																		};
	private MapOptions					options							= new MapOptions();
	private GeoPointStatusUpdateService				updateService						= new GeoPointStatusUpdateService();
	/**
	 * Set and cleared by onStartProgress and onStopProgress. While it is true, reloadClusters
	 * ignores requests.
	 */
	private boolean						loading							= false;
	private boolean						showDistanceBetweenMyLocation	= false;
	/**
	 * Starts as an empty string so the equals call in the receiver never runs on null. It holds
	 * the filter from the previous broadcast.
	 */
	private String						oldFilter						= "";

	/**
	 * Each disabled option in RaltenorMaps.Options clears one flag of the default geoPointOptions
	 * before any saved options are loaded. The delegate starts as the no-op behavior so it is
	 * never null.
	 */
	public GeoPointsMapFragment() {
		if (RaltenorMaps.Options.cashOutDisabled)
			geoPointOptions.useAltitude = false;
		if (RaltenorMaps.Options.officesDisabled)
			geoPointOptions.useLocation = false;
		if (RaltenorMaps.Options.terminalsDisabled)
			geoPointOptions.useGps = false;
		if (RaltenorMaps.Options.cashInDisabled)
			geoPointOptions.useSensors = false;
		delegate = new GeoPointsMapFragmentBehavior();
	}

	/**
	 * The receiver is created once and reused across pause/resume cycles, and it is registered
	 * again on each call. onResume calls this unless emptyMapLoad is set, and onPause undoes it
	 * with unbindBroadCastReceiver under the same condition.
	 */
	private void bindBroadcastReceiver() {
		if (receiver == null) {
			receiver = new BaseBroadcastReceiver() {
				@Override
				public void onReceiveHelper(Context context, Intent intent) {
					// Only intents that carry extra_filter change the filter. A filter that
					// differs from the previous one drops the selected geoPoint. For example, "a"
					// then "b" clears it, while "b" then "b" keeps it.
					if (intent.hasExtra("extra_filter")) {
						filter = intent.getStringExtra("extra_filter");
						if (geoPoint != null && !oldFilter.equals(filter)) {
							geoPoint = null;
						}
						oldFilter = filter;
						updateStrategy();
					}
					// Every received intent, whatever its action, schedules a reload
					// MIN_FILTER_UPDATE_PERIOD later and cancels any earlier pending one. Nothing
					// is scheduled once onStop has cleared geoPointOptions or when there is no
					// view.
					if (geoPointOptions != null && getView() != null) {
						getView().removeCallbacks(postUpdate);
						getView().postDelayed(postUpdate, MIN_FILTER_UPDATE_PERIOD);
					}
				}

				@Override
				public String toString() {
					return GeoPointsMapFragment.class.getName() + "$2";
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("ru.raltenor.action_update_location");
		filter.addAction("action_update_status_finish");
		filter.addAction("action_update_filter");
		BaseBroadcastReceiver.registerReceiver(getActivity(), receiver, filter);
		updateService.startWatch(getActivity());
	}

	private void checkActualGeoPointStatus() {
		checkActualGeoPointStatus(false);
	}

	/**
	 * Re-reads the stored update times and rebuilds the strategy and reloads only when force is
	 * set or either freshness flag has changed. The new flags are saved before the reload is
	 * posted, so a second call with the same state does nothing. Because updateList calls this, a
	 * status that turns fresh causes one extra load that redraws the pins with status images.
	 */
	private void checkActualGeoPointStatus(boolean force) {
		boolean isActualAtmStatus = isActualAtmStatus();
		boolean isActualOfficeStatus = isActualOfficeStatus();
		boolean isUpdate = force || isActualAtmStatus != this.isActualAtmStatus
				|| isActualOfficeStatus != this.isActualOfficeStatus;
		if (isUpdate && isAdded()) {
			this.isActualAtmStatus = isActualAtmStatus;
			this.isActualOfficeStatus = isActualOfficeStatus;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateStrategy();
					reloadClusters();
				}
			});
		}
	}

	/**
	 * Only non-null values and a true emptyMapLoad are stored. Missing keys fail the containsKey
	 * checks in onCreate, so those fields keep their defaults.
	 */
	protected static Bundle buildArgs(String filter, GeoPoint row, long[] atmIds, long[] officeIds,
			boolean emptyMapLoad) {
		Bundle args = new Bundle();
		if (row != null)
			args.putSerializable(EXTRA_GEO_POINT_ROW, row);
		if (filter != null)
			args.putString(EXTRA_FILTER, filter);
		if (atmIds != null)
			args.putLongArray(EXTRA_ATM_IDS, atmIds);
		if (officeIds != null)
			args.putLongArray(EXTRA_OFFICE_IDS, officeIds);
		if (emptyMapLoad)
			args.putBoolean(EXTRA_EMPTY_MAP_LOAD, emptyMapLoad);
		return args;
	}

	/**
	 * The local lookup maps are emptied at once, while the map's own markers are removed only when
	 * the async map callback runs.
	 */
	private void clearMap() {
		balloons.clear();
		markers.clear();
		getExtendedMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				if (map != null)
					map.clear();
			}
		});
	}

	/**
	 * Builds the ATM's balloon data and marker options; the marker itself is added later by
	 * AddMarkerRunnable on the TaskManager. The status image is attached only while ATM statuses
	 * are fresh. Cash-in ATMs get their own balloon layout and icon. The anchor places the pin's
	 * point at 30% of its width and at its bottom edge, and the info window anchors near the top
	 * at the same x.
	 */
	private void fillAtmPinToMap(GeoPoint geoPoint) {
		BalloonInfo info = new BalloonInfo();
		info.atmId = geoPoint.atm_id;
		
		if (isActualAtmStatus)
			info.statusImage = geoPoint.getStatusImageId();
		info.title = geoPoint.getAddress();
		info.isCashInAtm = geoPoint.isCashin();
		MarkerOptions markerOptions = new MarkerOptions();

		markerOptions.anchor(0.3f, 1);
		markerOptions.position(geoPoint.createLatLng());
		markerOptions.snippet(geoPoint.companyName);
		if (geoPoint.isCashin()) {
			info.layoutId = R.layout.raltenor_maps_custom_baloon_atm_cashin;
			markerOptions.icon(bitmapDescriptorHelper.getCacheInBitmapDescriptor());
		} else {
			info.layoutId = R.layout.raltenor_maps_custom_baloon_atm;
			markerOptions.icon(bitmapDescriptorHelper.getAtmBitmapDescriptor());
		}
		
		markerOptions.infoWindowAnchor(0.3f, 0.05f);
		
		getTaskManager().post(new AddMarkerRunnable(markerOptions, info));
	}

	/**
	 * Office counterpart of fillAtmPinToMap, with a single layout and icon. It uses the office
	 * freshness flag and puts geoPoint.label in the snippet.
	 */
	private void fillOfficePinToMap(GeoPoint geoPoint) {
		BalloonInfo info = new BalloonInfo();
		info.officeId = geoPoint.office_id;
		if (isActualOfficeStatus)
			info.statusImage = geoPoint.getStatusImageId();
		info.layoutId = R.layout.raltenor_maps_custom_baloon_office;
		info.title = geoPoint.getAddress();
		MarkerOptions markerOptions = new MarkerOptions();

		markerOptions.anchor(0.3f, 1);
		markerOptions.position(geoPoint.createLatLng());
		markerOptions.snippet(geoPoint.label);
		markerOptions.icon(bitmapDescriptorHelper.getOfficeBitmapDescriptor());
		markerOptions.infoWindowAnchor(0.3f, 0.05f);
		
		getTaskManager().post(new AddMarkerRunnable(markerOptions, info));
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * Walks a cluster's children recursively and collects distinct ATM and office ids into the
	 * caller's lists. A list that already holds an id is left as it is.
	 */
	private void getAtmAndOfficeByMarker(Marker marker, List<Long> atmIds, List<Long> officeIds) {
		List<Marker> markerList = marker.getMarkers();
		for (int j = 0; j < markerList.size(); j++) {
			Marker mtmp = markerList.get(j);
			if (mtmp.isCluster()) {
				getAtmAndOfficeByMarker(mtmp, atmIds, officeIds);
			} else {
				BalloonInfo balloonInfo = getBalloonInfoByMarker(mtmp);
				if (balloonInfo.atmId != null && !atmIds.contains(balloonInfo.atmId))
					atmIds.add(balloonInfo.atmId);
				if (balloonInfo.officeId != null && !officeIds.contains(balloonInfo.officeId))
					officeIds.add(balloonInfo.officeId);
			}
		}
	}

	private BalloonInfo getBalloonInfoByMarker(Marker marker) {
		return balloons.get(marker);
	}

	public long[] getAtmIds() {
		return atmIds;
	}

	public String getFilter() {
		return filter;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	@Override
	public GeoPointPrefs.GeoPointOptions getGeoPointOptions() {
		return geoPointOptions;
	}

	public static GeoPointsMapFragment getNewInstance() {
		return newInstance((String) null, (GeoPoint) null, null, null, false);
	}

	public long[] getOfficeIds() {
		return officeIds;
	}

	/**
	 * Decodes the ATM pin drawable once and caches its pixel height. The height is used for the
	 * wrapper's offset and as camera padding.
	 */
	private int getPinHeight() {
		if (pinHeight == 0) {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.maps_ic_pin_atm);
			pinHeight = bmp.getHeight();
		}
		return pinHeight;
	}

	/**
	 * The manager is created on first use and started at once only if onStart has already run.
	 * Otherwise onStart starts it.
	 */
	private TaskManager getTaskManager() {
		if (taskManager == null) {
			taskManager = new TaskManager();
			if (isStarted) {
				taskManager.start();
			}
		}
		return taskManager;
	}

	/**
	 * Converts 20 dp to pixels once. For example, at density 2.0 it gives 40 px.
	 */
	private int getYOffset() {
		if (yOffset == null) {
			yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					20, getResources().getDisplayMetrics());
		}
		return yOffset;
	}

	/**
	 * Freshness is decided by DateUtils.isActual on the stored ATM update time. The office check
	 * below works the same way with the office time.
	 */
	private boolean isActualAtmStatus() {
		return DateUtils.isActual(GeoPointPreferences.getAtmUpdateTimeSync(getActivity()));
	}

	private boolean isActualOfficeStatus() {
		return DateUtils.isActual(GeoPointPreferences.getOfficeUpdateTimeSync(getActivity()));
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	/**
	 * Deferred step that adds one marker once the map is available. It records the marker in both
	 * lookup maps. A later marker with the same id pair replaces the earlier one in markers.
	 */
	private class AddMarkerRunnable implements Runnable {
		private final MarkerOptions markerOptions;
		private final BalloonInfo     balloonInfo;

		public AddMarkerRunnable(final MarkerOptions markerOptions, final BalloonInfo balloonInfo) {
			this.markerOptions = markerOptions;
			this.balloonInfo = balloonInfo;
		}

		@Override
		public void run() {
			GeoPointsMapFragment.this.getExtendedMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap map) {
					if (map != null) {
						Marker marker = map.addMarker(markerOptions);
						GeoPointsMapFragment.this.balloons.put(marker, balloonInfo);
						GeoPointsMapFragment.this.markers.put(new AtmOfficeKey(
								balloonInfo.atmId, balloonInfo.officeId), marker);
					}
				}
			});
		}
	}

	private void unbindBroadCastReceiver() {
		if (receiver != null) {
			BaseBroadcastReceiver.unregisterReceiver(getActivity(), receiver);
		}
		updateService.stopWatch(getActivity());
	}

	/**
	 * Builds the options for the strategy as a separate object, so clearing useBackground when
	 * office statuses are stale and useCompass when ATM statuses are stale does not touch
	 * geoPointOptions. When geoPointOptions is null, null is passed. A custom factory, if one is
	 * set, takes precedence over MapLoaderStrategy.resolveMapStrategy.
	 */
	private void updateStrategy() {
		GeoPointPrefs.GeoPointOptions o = null;
		if(geoPointOptions != null){
			o = new GeoPointPrefs.GeoPointOptions(geoPointOptions);
			o.useBackground = o.useBackground && isActualOfficeStatus;
			o.useCompass = o.useCompass && isActualAtmStatus;
		}
		
		if (strategyFactory != null)
			loaderStrategy = strategyFactory.buildStrategy(filter, geoPoint, atmIds, officeIds, o);
		else
			loaderStrategy = MapLoaderStrategy.resolveMapStrategy(filter, geoPoint, atmIds, officeIds, o);
	}

	/**
	 * Runs updateStrategyReloadClustersSync on the UI thread.
	 */
	private void updateStrategyReloadClustersAsync() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateStrategyReloadClustersSync();
			}
		});
	}

	/**
	 * Does nothing when the fragment is not attached to an activity.
	 */
	private void updateStrategyReloadClustersSync() {
		if (!isAdded())
			return;
		updateStrategy();
		reloadClusters();
	}

	/**
	 * Starts a load only when the map is ready and no load is running. A request made earlier is
	 * dropped, not queued. onLoadStart is called before the presenter starts loading.
	 */
	private void reloadClusters() {
		if (isDetached() || getActivity() == null)
			return;
		if (isMapReady && !isLoading()) {
			delegate.onLoadStart(getActivity());
			getPresenter().loadList(loaderStrategy);
		}
	}

	public boolean isStarted() {
		return isStarted;
	}

	/**
	 * Saved state, when present, is used instead of the arguments, so a restored fragment resumes
	 * with its last filter, selection, ids and camera. The closing updateStrategy ensures a
	 * strategy exists before the first load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTitle(R.string.ofisy_i_bankomaty);
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(EXTRA_FILTER))
				filter = savedInstanceState.getString(EXTRA_FILTER);
			if (savedInstanceState.containsKey(EXTRA_GEO_POINT_ROW))
				geoPoint = (GeoPoint) savedInstanceState.getSerializable(EXTRA_GEO_POINT_ROW);
			if (savedInstanceState.containsKey(EXTRA_ATM_IDS))
				atmIds = savedInstanceState.getLongArray(EXTRA_ATM_IDS);
			if (savedInstanceState.containsKey(EXTRA_OFFICE_IDS))
				officeIds = savedInstanceState.getLongArray(EXTRA_OFFICE_IDS);
			savedInstanceState.containsKey(EXTRA_GEO_POINT_OPTIONS);
			if (savedInstanceState.containsKey(EXTRA_CAMERA_POSITION)) {
				cameraPosition = savedInstanceState.getParcelable(EXTRA_CAMERA_POSITION);
			}
			if (savedInstanceState.containsKey(EXTRA_EMPTY_MAP_LOAD)) {
				emptyMapLoad = savedInstanceState.getBoolean(EXTRA_EMPTY_MAP_LOAD);
			}
		}
		updateStrategy();
	}

	/**
	 * Returns the wrapper as the fragment's root, with the base class's map view inside it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mapWrapperLayout = new MapWrapperLayout(getActivity());
		mapWrapperLayout.addView(view);
		return mapWrapperLayout;
	}

	/**
	 * The TaskManager is destroyed before the base class tears down.
	 */
	@Override
	public void onDestroy() {
		if (taskManager != null)
			taskManager.destroy();
		super.onDestroy();
	}

	@Override
	public void onError(ReasonException reason) {
		DialogUtils.showErrorWithFeedback(getActivity(), reason.getUserMessage(getActivity()));
	}

	/**
	 * When true, the fragment does not listen for broadcasts, and onResume skips its own reload.
	 */
	private boolean emptyMapLoad;

	@Override
	public void onMapReady(GoogleMap extendedMap) {
		isMapReady = true;
		getExtendedMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {

				if (map == null)
					return;

				map.getUiSettings().setZoomControlsEnabled(false);
				safeSetMyLocationEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(false);

				mapWrapperLayout.init(map, getPinHeight() + getYOffset());

				Location location = MapsUtils.getBestLocation(getActivity());
				final LatLng latLng;
				if (location != null) {
					latLng = new LatLng(location.getLatitude(),
							location.getLongitude());
				} else {
					latLng = new LatLng(55.747335, 37.628646);
				}

				if (getView() != null) {
					mapWrapperLayout.init(map, getPinHeight() + getYOffset());
					getView().post(new Runnable() {
						@Override
						public void run() {

							// The provider picks each cluster's icon from the kinds of points the
							// cluster holds. Markers are clustered dynamically with a cluster size
							// of 20.
							ClusteringSettings options = new ClusteringSettings();
							options.clusterOptionsProvider(new ClusterOptionsProviderImpl());
							options.addMarkersDynamically(true);
							options.clusterSize(20d);

							map.setClustering(options);

							// Tapping the window of a single marker reports it to the delegate.
							// Cluster markers are ignored there.
							map.setOnInfoWindowClickListener(marker -> showOfficeOrAtmInMap(marker));

							// Each change of the user's location is passed to
							// GeoPointOrderUpdateService, but only while the fragment is attached.
							map.setOnMyLocationChangeListener(myLocation -> {
								if (isAdded()) {
									GeoPointOrderUpdateService
											.startUpdateLocation(
													getActivity(),
													myLocation);
								}
							});

							// Tapping the map clears the wrapper's tracked marker, so touches no
							// longer go to a cluster list window.
							map.setOnMapClickListener(point -> mapWrapperLayout
									.setMarkerWithInfoWindow(
											null, null));

							map.setInfoWindowAdapter(new NotClusterInfoWindowAdapter());

							// A restored camera position wins. Otherwise the camera opens at zoom
							// 13 on the chosen centre.
							if (cameraPosition == null) {
								map.moveCamera(CameraUpdateFactory
										.newLatLngZoom(latLng, 13f));
							} else {
								map.moveCamera(CameraUpdateFactory
										.newCameraPosition(cameraPosition));
							}
						}
					});
				}

			}
		});
	}

	/**
	 * Captured in onPause and restored from saved state. updateList applies it once and then
	 * clears it.
	 */
	private CameraPosition cameraPosition;

	/**
	 * Saves the camera and turns off the my-location layer while the fragment is paused.
	 */
	@Override
	public void onPause() {
		getExtendedMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				if (map != null) {
					cameraPosition = map.getCameraPosition();
					safeSetMyLocationEnabled(false);
				}
			}
		});
		if (!emptyMapLoad)
			unbindBroadCastReceiver();
		super.onPause();

	}

	/**
	 * The options load is given the current options. The loaded ones are adopted when they differ,
	 * when the current ones are null (as they are after onStop) or when there is no activity. The
	 * following reload is skipped when the fragment is detached or emptyMapLoad is set.
	 */
	@Override
	public void onResume() {
		super.onResume();

		getExtendedMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				if (map != null) {
					safeSetMyLocationEnabled(true);
				}
			}
		});

		if (!emptyMapLoad)
			bindBroadcastReceiver();

		GeoPointPrefs.loadOptionsAsync(getActivity(), options -> {
			if (getActivity() == null || geoPointOptions == null || !options.equals(geoPointOptions)) {
				geoPointOptions = options;
			}
			final Activity activity = getActivity();
			if (activity == null)
				return;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isAdded() || emptyMapLoad)
						return;
					updateStrategy();
					reloadClusters();
				}
			});
		}, geoPointOptions);
	}

	/**
	 * Plain fields are written directly. The camera position is added from the map's callback.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (filter != null)
			outState.putString(EXTRA_FILTER, filter);
		if (atmIds != null)
			outState.putLongArray(EXTRA_ATM_IDS, atmIds);
		if (officeIds != null)
			outState.putLongArray(EXTRA_OFFICE_IDS, officeIds);
		if (geoPoint != null)
			outState.putSerializable(EXTRA_GEO_POINT_ROW, geoPoint);
		if (emptyMapLoad)
			outState.putBoolean(EXTRA_EMPTY_MAP_LOAD, emptyMapLoad);

		getExtendedMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				if (map != null)
					outState.putParcelable(EXTRA_CAMERA_POSITION, map.getCameraPosition());
			}
		});
	}

	/**
	 * Registers the fragment itself as the map-ready callback, which leads to onMapReady.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getExtendedMapAsync(this);
		getActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * Receives the presenter's cursor. It clears the map, queues one marker per ATM or office row,
	 * and then rechecks status freshness. Last, it posts a task after the marker tasks that moves
	 * the camera and opens any selected balloon.
	 */
	@Override
	public void updateList(Cursor data) {
		if (!isAdded())
			return;
		clearMap();
		if (data != null && data.moveToFirst()) {
			// Converts each cursor row into a GeoPoint.
			EntityTable mTable = new GeoDbTableGenerator(GeoPoint.class);
			while (true) {
				GeoPoint geoPoint = (GeoPoint) mTable.map(data);
				if (geoPoint != null) {
					if (geoPoint.isAtm()) {
						fillAtmPinToMap(geoPoint);
					} else if (geoPoint.isOffice()) {
						fillOfficePinToMap(geoPoint);
					}
				}
				// a row that can't be mapped stops the reading
				if (geoPoint == null || !data.moveToNext()) {
					data.close();
					break;
				}
			}
		}
		// If freshness has changed since the last check, this triggers another load that redraws
		// the pins with the matching status images.
		checkActualGeoPointStatus();

		getTaskManager().post(new Runnable() {
			@Override
			public void run() {
				if (!isAdded() || !isMapReady)
					return;
				getExtendedMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap extendedMap) {
						if (extendedMap == null)
							return;
						// A restored camera is applied once and then cleared, so later loads fit
						// the camera to the markers instead.
						if (cameraPosition != null) {
							extendedMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
							cameraPosition = null;
						}
						// The camera is fitted only when the load was narrowed by a filter, a
						// selected point or id arrays. A plain load leaves the camera where the
						// user put it.
						if ((!TextUtils.isEmpty(filter) || geoPoint != null || atmIds != null || officeIds != null)) {
							List<Marker> markers = extendedMap.getMarkers();
							LatLngBounds.Builder builder = new LatLngBounds.Builder();

							// With more than 20 markers they are sorted by distance, so the 20
							// framed below are the nearest. With no known location, the comparator
							// returns 0 for every pair and the order stays as it is.
							if (markers != null && markers.size() > 20) {
								// Сортировка по расстоянию до текущего местоположения
								Collections.sort(markers, new Comparator<Marker>() {

									Location location = MapsUtils
											.getBestLocation(getActivity());

									private float[] distance = new float[1];

									@Override
									public int compare(Marker currentLatlng,
											Marker otherLatlng) {

										if (location != null) {
											Location.distanceBetween(
													location.getLatitude(),
													location.getLongitude(),
													currentLatlng.getPosition().latitude,
													currentLatlng.getPosition().longitude,
													distance);
											float currentDistance = distance[0];

											Location.distanceBetween(
													location.getLatitude(),
													location.getLongitude(),
													otherLatlng.getPosition().latitude,
													otherLatlng.getPosition().longitude,
													distance);
											// The difference in metres is truncated to an int. For
											// example, 120.7 m against 80.2 m gives 40.
											return (int) (currentDistance - distance[0]);
										}
										return 0;
									}
								});
							}

							if (markers != null && markers.size() > 0) {

								int count = markers.size();
								int jsize = 20;
								// At most 20 markers go into the bounds. For example, 50 markers
								// give 20 and 7 markers give 7.
								int loopCount = count < jsize ? count : jsize;

								for (int j = 0; j < loopCount; j++) {
									builder.include(markers.get(j).getPosition());
								}

								// When requested by showGeoPoint, the user's position is added to
								// the bounds so that both the user and the points are in view. The
								// padding is twice the pin height, for example 120 px for a 60 px
								// pin.
								if(showDistanceBetweenMyLocation){
								Location location = MapsUtils
										.getBestLocation(getActivity());
								if (location != null) {
										LatLng loc = new LatLng(location.getLatitude(), location.getLongitude()); 
										builder.include(loc) ;
								}
								
								extendedMap.animateCamera(CameraUpdateFactory
										.newLatLngBounds(builder.build(), getPinHeight() * 2));
								}else
								{
									// A single marker has bounds with no extent, so the camera
									// centres on it at zoom 17 instead.
									if (markers.size() == 1) {
										extendedMap.animateCamera(CameraUpdateFactory
												.newLatLngZoom(markers.get(0).getPosition(), 17f));
									} else {
										extendedMap.animateCamera(CameraUpdateFactory
												.newLatLngBounds(builder.build(), getPinHeight() * 2));
									}
								}

							} else {
								// When there are no markers, the camera centres on the user at
								// zoom 13 if a location is known.
								Location location = MapsUtils
										.getBestLocation(getActivity());
								if (location != null) {
									extendedMap.animateCamera(CameraUpdateFactory
											.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13f));
								}
							}
						}
						// The balloon opens only after the camera calls have been made, and only
						// if its marker was added by this load.
						if (selectedAtmId != null || selectedOfficeId != null)
							showBalloon(selectedAtmId, selectedOfficeId);
						// Pairs with the onLoadStart call in reloadClusters.
						if (isAdded())
							delegate.onLoadFinish(getActivity());
					}
				});
			}
		});
	}
	
	/**
	 * Switches the map's my-location layer on or off. A SecurityException raised within this call
	 * is swallowed.
	 */
	private void safeSetMyLocationEnabled(final boolean b) {
		try {
			getExtendedMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap map) {
					if (map != null)
						map.setMyLocationEnabled(b);
				}
			});
		} catch (SecurityException ignored) {

		}
	}

	/**
	 * Starts both update services and the TaskManager, if one exists, and marks the fragment as
	 * started for later getTaskManager calls.
	 */
	@Override
	public void onStart() {
		super.onStart();
		updateOrderService.onStart(getActivity()) ;
		updateService.onStart(getContext()) ;
		isStarted = true;
		if (taskManager != null)
			taskManager.start();
	}

	@Override
	public void onStartProgress() {
		loading = true;
	}

	/**
	 * Clears the map and stops both services and the TaskManager. Setting geoPointOptions to null
	 * stops broadcasts from scheduling reloads, and it makes the next onResume adopt freshly
	 * loaded options.
	 */
	@Override
	public void onStop() {
		super.onStop();
		clearMap();
		updateOrderService.onStop();
		updateService.onStop();
		geoPointOptions = null;
		isStarted = false;
		if (taskManager != null)
			taskManager.stop();
	}

	@Override
	public void onStopProgress() {
		loading = false;
	}

	/**
	 * Callers share the same TaskManager queue as the marker tasks.
	 */
	@Override
	public void post(Runnable runnable) {
		getTaskManager().post(runnable);
	}

	/**
	 * Passing null restores the no-op default, so delegate is never null.
	 */
	public void setDelegate(GeoPointsMapFragmentDelegate delegate) {
		if (delegate != null) {
			this.delegate = delegate;
		} else {
			this.delegate = new GeoPointsMapFragmentBehavior();
		}
	}

	/**
	 * The new filter takes effect only at the next updateStrategy.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * When the fragment is attached, the strategy is rebuilt and a reload starts on the UI thread.
	 * Otherwise the point is only stored.
	 */
	public void setGeoPoint(GeoPoint row) {
		geoPoint = row;
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateStrategy();
					reloadClusters();
				}
			});
		}
	}

	@Override
	public void setGeoPointOptions(GeoPointPrefs.GeoPointOptions options) {
		geoPointOptions = options;
		if (isAdded())
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateStrategy();
					reloadClusters();
				}
			});
	}

	/**
	 * Null falls back to default options.
	 */
	public void setMapOptions(MapOptions options) {
		if (options != null)
			this.options = options;
		else
			this.options = new MapOptions();
	}

	/**
	 * The strategy is rebuilt at once so that the next load uses the factory.
	 */
	public void setStrategyFactory(MapLoaderStrategy.StrategyFactory strategyFactory) {
		this.strategyFactory = strategyFactory;
		updateStrategy();
	}

	/**
	 * Looks up the marker by its id pair. If found, it opens the marker's window and zooms to 17
	 * with a completion callback. If no marker was added for the pair, nothing happens.
	 */
	public void showBalloon(Long atmId, Long officeId) {
		Marker marker = markers.get(new AtmOfficeKey(atmId, officeId));

		if (marker != null) {
			marker.showInfoWindow();
			final LatLng latLng = marker.getPosition();
			if (latLng != null) {
				getExtendedMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap map) {
						if (map != null)
							map.animateCamera(CameraUpdateFactory.newLatLngZoom(
									latLng, 17f),
									new GeoPointsMapFragmentClosure3(GeoPointsMapFragment.this, map, marker,
											atmId, officeId));

					}
				});
			}
		}
	}

	public void showGeoPoint(final LatLng latLng) {
		getExtendedMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap extendedMap) {
				if (extendedMap != null)
				extendedMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(latLng, 17f));
			}
		});
	}

	/**
	 * Stores the flag that updateList's camera fit reads, then reloads around the given point
	 * through setGeoPoint.
	 */
	public void showGeoPoint(GeoPoint geoPoint, boolean showDistanceBetweenMyLocation) {
		this.showDistanceBetweenMyLocation = showDistanceBetweenMyLocation;
		setGeoPoint(geoPoint);
	}

	/**
	 * Clusters and markers without balloon data are ignored. Other markers report their ATM or
	 * office id to the delegate.
	 */
	private void showOfficeOrAtmInMap(Marker marker) {
		if (marker == null )
			return;
		if (marker.isCluster())
			return;
		
		BalloonInfo balloonInfo = getBalloonInfoByMarker(marker);
		if (balloonInfo != null) {
			delegate.onGeoPointClick(getActivity(), balloonInfo.atmId, balloonInfo.officeId);
		}
	}

	@Override
	public GeoPointsMapPresenter createPresenter() {
		return new GeoPointsMapPresenter(new GeoPointsMapDataService(this), this);
	}

	/**
	 * hideItemMore is the number of entries a cluster window lists before it shows the More and
	 * Zoom buttons. For example, with 3, a cluster of 10 lists 3. The two booleans switch each
	 * button on or off.
	 */
	public static class MapOptions {
		public boolean showZoomOnCluster = true;
		public boolean showMoreOnCluster = true;
		public int hideItemMore = 3;
	}

	public interface GeoPointsMapFragmentDelegate {
		void onLoadStart(Activity activity);

		void onLoadFinish(Activity activity);

		void onGeoClusterClick(Context context, List<Long> atmIds, List<Long> officeIds);

		void onGeoPointClick(Context context, Long atmId, Long officeId);
	}

	/**
	 * Default delegate whose callbacks do nothing.
	 */
	public static class GeoPointsMapFragmentBehavior implements GeoPointsMapFragmentDelegate {

		public void onLoadStart(Activity activity) {

		}

		public void onLoadFinish(Activity activity) {

		}

		public void onGeoPointClick(Context context, Long atmId, Long officeId) {
		}

		@Override
		public void onGeoClusterClick(Context context, List<Long> atmIds, final List<Long> officeIds) {
		}

		public void showList() {
		}
	}

	@Override
	public LoaderManager accessLoaderManager() {
		return null;
	}

	@Override
	public void onRestoreState(Bundle bundle) {
	}

	@Override
	public void onSaveState(Bundle bundle) {
	}

	/**
	 * The fill methods set exactly one of atmId and officeId. statusImage stays null while that
	 * kind's status is stale, and layoutId selects the balloon layout.
	 */
	static class BalloonInfo {
		public Long atmId;
		public Long officeId;
		public String title;
		public Integer layoutId;
		public Integer statusImage;
		public boolean isCashInAtm = false;
	}

	/**
	 * Every factory overload goes through the five-argument newInstance, which stores its values
	 * with buildArgs.
	 */
	public static GeoPointsMapFragment newInstance(boolean emptyMapLoader) {
		return newInstance((String) null, (GeoPoint) null, null, null, emptyMapLoader);
	}
	public static GeoPointsMapFragment newInstance(String filter) {
		return newInstance(filter, null, null, null, false);
	}

	public static GeoPointsMapFragment newInstance(GeoPoint geoPoint) {
		return newInstance((String) null, geoPoint, null, null, false);
	}

	public static GeoPointsMapFragment newInstance(long[] atmIds, long[] officeIds) {
		return newInstance(null, null, atmIds, officeIds, false);
	}

	public static GeoPointsMapFragment newInstance(String filter, GeoPoint geoPoint, long[] atmIds, long[] officeIds) {
		return newInstance(filter, geoPoint, atmIds, officeIds, false);
	}

	public static GeoPointsMapFragment newInstance(String filter, GeoPoint geoPoint, long[] atmIds, long[] officeIds,
			boolean emptyLoader) {
		GeoPointsMapFragment fragment = new GeoPointsMapFragment();
		fragment.setArguments(buildArgs(filter, geoPoint, atmIds, officeIds, emptyLoader));
		return fragment;
	}

	/**
	 * Key for the markers map. Two keys are equal when both ids match. The hash comes from the
	 * text "atmId_officeId", so ATM 5 with no office hashes the string "5_null".
	 */
	private class AtmOfficeKey {
		public Long atmId;
		public Long officeId;

		AtmOfficeKey(Long atmId, Long officeId) {
			this.atmId = atmId;
			this.officeId = officeId;
		}

		@Override
		public boolean equals(Object o) {
			AtmOfficeKey key = (AtmOfficeKey) o;
			return ((atmId == null && key.atmId == null) || atmId.equals(key.atmId))
					&& ((officeId == null && key.officeId == null) || officeId.equals(key.officeId));
		}

		@Override
		public int hashCode() {
			return (atmId + "_" + officeId).hashCode();
		}
	}

	/**
	 * Handles the cluster window's More button. On a release inside the button, it collects every
	 * ATM and office id under the cluster and passes the lists to delegate.onGeoClusterClick.
	 */
	private class OnTouchToButtonClusterListener extends BaseOnTouchToMarkerListener {

		public OnTouchToButtonClusterListener(Marker clusterMarker) {
			super(clusterMarker);
		}

		boolean onTouchDown(final View view, MotionEvent event) {
			if (isDetached())
				return true;
			setColorToView(view, getResources().getColor(COLOR_SELECTED_RES_ID));
			return true;
		}

		/**
		 * Called for moves and other non-up events. When the finger leaves the pressed button, the
		 * highlight is removed.
		 */
		boolean onTouchDefault(final View view, MotionEvent event) {
			if (view.isShown())
				return true;
			if (isDowned()) {
				if (!isViewEvent(view, event))
					setColorToView(view, 0);
			}
			return true;
		}

		/**
		 * The reset check runs 300 ms later and removes the highlight only if no new press has
		 * happened by then.
		 */
		boolean onTouchUp(final View view, MotionEvent event) {
			if (isDetached())
				return true;
			if (isDowned()) {
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isDetached())
							return;
						if (!isDowned()) {
							setColorToView(view, 0);
						}
					}
				}, 300);
				if (isViewEvent(view, event)) {
					ArrayList<Long> _atmes = new ArrayList<Long>();
					ArrayList<Long> _offices = new ArrayList<Long>();
					getAtmAndOfficeByMarker(clusterMarker, _atmes, _offices);
					delegate.onGeoClusterClick(getActivity(), _atmes, _offices);
				}

			}
			return true;
		}

	}

	/**
	 * Shared touch handling for views inside an info window. It calls the hook for the action
	 * first and then updates downed: true after a press, false after a release, and for other
	 * actions whether the pointer is inside the view. Because of this order, onTouchUp still sees
	 * isDowned() true from the press.
	 */
	private abstract class BaseOnTouchToMarkerListener implements View.OnTouchListener {
		Marker clusterMarker;
		private boolean downed = false;

		BaseOnTouchToMarkerListener(Marker clusterMarker) {
			this.clusterMarker = clusterMarker;
		}

		boolean isDowned() {
			return downed;
		}

		abstract boolean onTouchDown(final View view, MotionEvent event);

		abstract boolean onTouchDefault(final View view, MotionEvent event);

		abstract boolean onTouchUp(final View view, MotionEvent event);

		/**
		 * Coordinates are relative to the view, and the edges count as inside. For example, for a
		 * view 100 px wide, x = 100 is inside and x = 101 is outside.
		 */
		boolean isViewEvent(View view, MotionEvent event) {
			float touchX = event.getX();
			float touchY = event.getY();
			return (0 <= touchX && touchX <= view.getWidth())
					&& (0 <= touchY && touchY <= view.getHeight());
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (view.isShown())
				return true;
			boolean aReturn = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				aReturn = onTouchDown(view, event);
				downed = true;
				break;
			}
			case MotionEvent.ACTION_UP: {
				aReturn = onTouchUp(view, event);
				downed = false;
				break;
			}
			default: {
				aReturn = onTouchDefault(view, event);
				downed = isViewEvent(view, event);
			}
			}
			return aReturn;
		}

		/**
		 * Info windows are drawn by the map as a static image, so the marker's window is shown
		 * again to redraw the changed background. Any exception is ignored.
		 */
		void setColorToView(View view, int color) {
			try {
				view.setBackgroundColor(color);
				clusterMarker.showInfoWindow();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Handles the cluster window's Zoom button. A release inside it fits the camera to every
	 * marker in the cluster, with twice the pin height as padding.
	 */
	private class OnTouchZoomButtonListener extends BaseOnTouchToMarkerListener {
		private List<Marker> cluster;

		public OnTouchZoomButtonListener(Marker clusterMarker, List<Marker> cluster) {
			super(clusterMarker);
			this.cluster = cluster;
		}

		boolean onTouchDown(final View view, MotionEvent event) {
			if (isDetached())
				return true;
			setColorToView(view, getResources().getColor(COLOR_SELECTED_RES_ID));
			return true;
		}

		boolean onTouchDefault(final View view, MotionEvent event) {
			if (view.isShown())
				return true;
			if (isDowned()) {
				if (!isViewEvent(view, event))
					setColorToView(view, 0);
			}
			return true;
		}

		boolean onTouchUp(final View view, MotionEvent event) {
			if (isDetached())
				return true;
			// The pressed state is read inside the map callback, when the map becomes available.
			getExtendedMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap map) {
					if (map == null)
						return;
					if (isDowned()) {
						view.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isDetached())
									return;
								if (!isDowned()) {
									setColorToView(view, 0);
								}

							}
						}, 300);
						if (isViewEvent(view, event)) {
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							for (Marker m : cluster) {
								builder.include(m.getPosition());
							}
							map.animateCamera(CameraUpdateFactory
									.newLatLngBounds(builder.build(), getPinHeight() * 2));
						}
					}
				}
			});

			return true;
		}

	}

	/**
	 * Handles one row in a cluster's list. A release inside the row opens that single point
	 * through showOfficeOrAtmInMap.
	 */
	private class OnTouchToClusterMarkerListener extends BaseOnTouchToMarkerListener {
		private final Marker marker;

		public OnTouchToClusterMarkerListener(Marker clusterMarker, Marker marker) {
			super(clusterMarker);
			this.marker = marker;
		}

		@Override
		boolean onTouchDown(final View view, MotionEvent event) {
			if (isDetached())
				return true;
			setColorToView(view, getResources().getColor(COLOR_SELECTED_RES_ID));
			return true;
		}

		@Override
		boolean onTouchDefault(final View view, MotionEvent event) {
			if (isDetached())
				return true;
			if (isDowned()) {
				if (!isViewEvent(view, event))
					setColorToView(view, 0);
			}
			return true;
		}

		@Override
		boolean onTouchUp(final View view, MotionEvent event) {
			if (isDetached())
				return true;
			if (isDowned()) {
				// The highlight is removed on the next frame, not after a delay as the buttons do.
				view.post(new Runnable() {
					@Override
					public void run() {
						if (isDetached())
							return;
						if (!isDowned()) {
							setColorToView(view, 0);
						}
					}
				});
				if (isViewEvent(view, event))
					showOfficeOrAtmInMap(marker);
			}
			return true;
		}
	}

	/**
	 * getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents for
	 * the content.
	 */
	private class NotClusterInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			if (marker == null)
				return null;

			View view = null;
			// The marker the wrapper already tracks reuses its stored view, which keeps the touch
			// listeners attached.
			if ((mapWrapperLayout != null) && marker.equals(mapWrapperLayout.getMarker())) {
				view = mapWrapperLayout.getInfoWindow();
			} else if (marker.isCluster()) {
				view = renderCluster(marker, marker.getMarkers());
			} else {
				view = renderMarker(marker);
			}

			return view;
		}

		/**
		 * Renders up to hideItemMore children. Each one is added at index 0, so children A, B, C
		 * appear as C, B, A. At the first child beyond the limit, it shows the enabled buttons and
		 * stops. Rendering a child calls renderMarker, which clears the wrapper, so the cluster is
		 * registered with the wrapper only after the loop.
		 */
		private View renderCluster(Marker markerCluster, List<Marker> mList) {
			LinearLayout lcl = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.raltenor_maps_custom_baloons_list, null);
			for (int i = 0; i < mList.size(); i++) {
				if(i < options.hideItemMore){
					// A child that is itself a cluster renders as a nested list through the same
					// method.
					View infoContents = getInfoContents(mList.get(i)); 
					infoContents.setClickable(true);
					Marker m = mList.get(i);
					infoContents.setOnTouchListener(new OnTouchToClusterMarkerListener(markerCluster, m));					
					lcl.addView(infoContents, 0);
				}else{
					if(options.showMoreOnCluster ){
						View  mViewMore = lcl.findViewById(R.id.fl_morePoints);// в макет при необходимости устанавливаем кнопку
						mViewMore.setVisibility(View.VISIBLE);
						mViewMore.setClickable(true);
						mViewMore.setOnTouchListener(new OnTouchToButtonClusterListener(markerCluster));
						((TextView)mViewMore.findViewById(R.id.tv_morePoints)).setText(getString(R.string.pokazat_vse_x, mList.size()));
					}
					if(options.showZoomOnCluster){
						View  mViewZoom = lcl.findViewById(R.id.fl_zoomBalloon);// в макет при необходимости устанавливаем кнопку
						mViewZoom.setVisibility(View.VISIBLE);
						mViewZoom.setClickable(true);
						mViewZoom.setOnTouchListener(new OnTouchZoomButtonListener(markerCluster, mList));
					}
					break ;
				}
			}
			
			// Lets the list claim touches that land on or near it.
			lcl.setOnTouchListener(new EmptyOnTouchListener());
			mapWrapperLayout.setMarkerWithInfoWindow(markerCluster, lcl);
			return lcl;
		}

		/**
		 * Clears the wrapper so touches no longer go to an earlier cluster list. It returns null
		 * when the marker has no balloon data or layout, and the map then uses its default
		 * contents.
		 */
		private View renderMarker(Marker marker) {
			BalloonInfo balloonInfo = getBalloonInfoByMarker(marker);
			mapWrapperLayout.setMarkerWithInfoWindow(null, null);
			if (balloonInfo == null 
					|| balloonInfo.layoutId == null)
				return null;
			View infoContents = LayoutInflater.from(getActivity()).inflate(balloonInfo.layoutId, null);
			TextView title = (TextView) infoContents.findViewById(R.id.text1);
			TextView snippet = (TextView) infoContents.findViewById(R.id.text2);
			ImageView icon = (ImageView) infoContents.findViewById(R.id.iv_status);
			title.setText(balloonInfo.title);
			snippet.setText(marker.getSnippet());
			final Integer statusImage = balloonInfo.statusImage;
			if (statusImage != null) {
				icon.setImageResource(statusImage);
				icon.setVisibility(View.VISIBLE);
			} else {				
				// INVISIBLE rather than GONE keeps the icon's space, so the text stays in the same
				// place whether or not a status is shown.
				icon.setVisibility(View.INVISIBLE);
			}

			return infoContents;
		}

	}

	/**
	 * Consumes touches inside the view or within 10 dp of its edges and returns false for all
	 * others.
	 */
	private class EmptyOnTouchListener implements View.OnTouchListener {

		private float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
				.getDisplayMetrics());

		public boolean onTouch(View view, MotionEvent event) {
			float touchX = event.getX();
			float touchY = event.getY();
			if (!((-offset <= touchX && touchX <= view.getWidth() + offset) && (-offset <= touchY && touchY <= view
					.getHeight() + offset))) 
			{// case touch outside view
				return false;
			}
			return true;
		}

	}

	/**
	 * Chooses each cluster's icon from the kinds of points it holds: ATM, cash-in ATM and office,
	 * tracked as three flags.
	 */
	private class ClusterOptionsProviderImpl implements ClusterOptionsProvider {

		private final int atmFlag = 0;
		private final int cashinFlag = 1;
		private final int officeFlag = 2;

		/**
		 * Sets the flags by walking the cluster recursively and stops once all three are set. A
		 * child with no balloon data ends the scan of its list. The same array is changed in place
		 * and returned.
		 */
		private boolean[] getFlagsByMarkers(boolean[] atm_cashin_office, List<? extends Marker> markers) {

			if (atm_cashin_office[atmFlag] && atm_cashin_office[cashinFlag] && atm_cashin_office[officeFlag]) {
				return atm_cashin_office;
			}

			for (int i = 0; i < markers.size(); i++) {

				Marker marker = markers.get(i);

				if (marker.isCluster())
					atm_cashin_office = getFlagsByMarkers(atm_cashin_office, marker.getMarkers());
				else {
					BalloonInfo info = getBalloonInfoByMarker(marker);

					if (info == null)
						break;

					if (info.atmId != null) {
						atm_cashin_office[atmFlag] = true;
						if (info.isCashInAtm)
							atm_cashin_office[cashinFlag] = true;

					}
					if (info.officeId != null)
						atm_cashin_office[officeFlag] = true;
				}
				if (atm_cashin_office[atmFlag] && atm_cashin_office[cashinFlag] && atm_cashin_office[officeFlag]) {
					break;
				}
			}
			return atm_cashin_office;
		}

		@Override
		public ClusterOptions getClusterOptions(List<Marker> markerList) {

			boolean[] atm_cashin_office = { false, false, false };
			atm_cashin_office = getFlagsByMarkers(atm_cashin_office, markerList);

			final BitmapDescriptor bitmap;

			// ATMs only: cash-in icon if any ATM is cash-in, otherwise the ATM icon. Offices only:
			// office icon. Anything else: blue-orange if a cash-in ATM was seen, otherwise
			// green-orange. For example, one cash-in ATM, one plain ATM and one office set all
			// three flags and give blue-orange.
			if (atm_cashin_office[atmFlag] && !atm_cashin_office[officeFlag]) {
				bitmap = atm_cashin_office[cashinFlag] ? bitmapDescriptorHelper.getCacheInBitmapDescriptor()
						: bitmapDescriptorHelper.getAtmBitmapDescriptor();
			} else if (!atm_cashin_office[atmFlag] && atm_cashin_office[officeFlag]) {
				bitmap = bitmapDescriptorHelper.getOfficeBitmapDescriptor();
			} else if (atm_cashin_office[cashinFlag]) {
				bitmap = bitmapDescriptorHelper.getBlueOrangeBitmapDescriptor();
			} else {
				bitmap = bitmapDescriptorHelper.getGreenOrangeBitmapDescriptor();
			}

			final ClusterOptions clusterOptions = new ClusterOptions();
			// Uses the same anchors as single pins, so cluster icons and their windows line up
			// with pins.
			clusterOptions.anchor(0.3f, 1);
			clusterOptions.icon(bitmap);
			clusterOptions.infoWindowAnchor(0.3f, 0.05f);

			return clusterOptions;
		}
	}

}
