/*
 * Base for map screens that show geo points. It holds the launch arguments (one point, a filter
 * string, and ATM and office id arrays), the active GeoPointOptions and the last device location.
 * The arguments come from buildArgs, are read in onCreate and are written back in
 * onSaveInstanceState. refresh asks the presenter for a geo point update; when onFinish reports
 * the result, the point order is updated for the last location, or deferred until a location
 * arrives. Options reloaded in onResume that differ from the current ones are stored and announced
 * to subclasses through onUpdateGeoPointOptions.
 */
package ru.raltenor.maps.ux.geopoints;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.base.fragment.BaseLocationFragment;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.services.GeoPointOrderUpdateService;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.utils.HeightMeasurer;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.prefs.GeoPointPrefs;
import ru.raltenor.utils.prefs.PrefsStore;

public abstract class BaseMapContainerFragment extends BaseLocationFragment<BaseMapContainerPresenter> implements BaseMapContainerView {

    private static final String EXTRA_ATM_IDS = "extra_atm_ids";
    private static final String EXTRA_FILTER = "extra_filter";
    private static final String EXTRA_GEO_POINT_ROW = "extra_geopoint_row";
    private static final String EXTRA_OFFICE_IDS = "extra_office_ids";
    private static final int TAG_GET_GEO_POINTS = 1;
    /**
     * Delay in milliseconds used by asyncRefresh() when posting the refresh.
     */
    private static final int TIMEOUT_BEFORE_CHECK_UPDATE = 500;
    private static final String TAG = BaseMapContainerFragment.class.getSimpleName();
    private long atmIds[];
    private String filter;
    private GeoPoint geoPoint;
    private boolean isDashboard;
    private Location lastLocation;
    private long officeIds[];
    private GeoPointOrderUpdateService updateOrderService = new GeoPointOrderUpdateService();
    /**
     * Set when a load finished before any location was known, so that the next location triggers
     * the order update.
     */
    private boolean needUpdateDistance = false;
    private GeoPointPrefs.GeoPointOptions geoPointOptions = new GeoPointPrefs.GeoPointOptions();
    private boolean visibilityRefreshButton;

    /**
     * Kinds that are disabled globally start switched off, matching the filter container's
     * defaults.
     */
    public BaseMapContainerFragment() {
        if (RaltenorMaps.Options.cashOutDisabled)
            geoPointOptions.useAltitude = false;
        if (RaltenorMaps.Options.officesDisabled)
            geoPointOptions.useLocation = false;
        if (RaltenorMaps.Options.terminalsDisabled)
            geoPointOptions.useGps = false;
        if (RaltenorMaps.Options.cashInDisabled)
            geoPointOptions.useSensors = false;
        visibilityRefreshButton = true;
    }

    /**
     * Stores only the non-null values, but always returns a bundle, so onCreate finds arguments
     * even when every value is null.
     */
    protected static Bundle buildArgs(String filter, GeoPoint geoPoint, long[] atmIds, long[] officeIds) {
        Bundle bundle = new Bundle();
        if (geoPoint != null) {
            bundle.putSerializable(EXTRA_GEO_POINT_ROW, geoPoint);
        }
        if (filter != null) {
            bundle.putString(EXTRA_FILTER, filter);
        }
        if (atmIds != null) {
            bundle.putLongArray(EXTRA_ATM_IDS, atmIds);
        }
        if (officeIds != null) {
            bundle.putLongArray(EXTRA_OFFICE_IDS, officeIds);
        }
        return bundle;
    }

    /**
     * Maps are used only when HeightMeasurer reports a media type of 2 or higher. Callers skip all
     * map work otherwise.
     */
    public static boolean isSupportMap(Context context) {
        return HeightMeasurer.getMediaType(context) >= 2;
    }

    private boolean isVisibleRefreshButton() {
        return visibilityRefreshButton;
    }

    private void setVisibilityRefreshButton(boolean visibilityRefreshButton) {
        if (this.visibilityRefreshButton != visibilityRefreshButton)
            this.visibilityRefreshButton = visibilityRefreshButton;
    }

    /**
     * Runs only while attached, since it needs the activity. Both callers make sure lastLocation
     * is non-null first.
     */
    private void updateGeoPointOrder() {
        if (isAdded())
            GeoPointOrderUpdateService.startUpdateLocation(getActivity(), lastLocation, true);
    }

    protected abstract void onUpdateGeoPointOptions();

    protected void asyncRefresh() {
        asyncRefresh(TIMEOUT_BEFORE_CHECK_UPDATE, true);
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

    public GeoPointPrefs.GeoPointOptions getGeoPointOptions() {
        return geoPointOptions;
    }

    public long[] getOfficeIds() {
        return officeIds;
    }

    public boolean isDashboard() {
        return isDashboard;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isDashboard = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over arguments. One of the two must be non-null, so the
        // fragment has to be created with arguments such as those from buildArgs.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args.containsKey(EXTRA_GEO_POINT_ROW)) {
            geoPoint = (GeoPoint) args.getSerializable(EXTRA_GEO_POINT_ROW);
        }
        if (args.containsKey(EXTRA_FILTER)) {
            filter = args.getString(EXTRA_FILTER);
        }
        if (args.containsKey(EXTRA_ATM_IDS)) {
            atmIds = args.getLongArray(EXTRA_ATM_IDS);
        }
        if (args.containsKey(EXTRA_OFFICE_IDS)) {
            officeIds = args.getLongArray(EXTRA_OFFICE_IDS);
        }
        // Turns on location listening in the base class, which feeds onLocationChanged.
        setHasListenLocation(true);
    }

    /**
     * Called when the presenter's load finishes. It shows the refresh button again and orders the
     * points now, or marks the ordering as pending when no location has arrived yet.
     */
    @Override
    public void onFinish() {
        setVisibilityRefreshButton(true);
        if (lastLocation != null)
            updateGeoPointOrder();
        else {
            needUpdateDistance = true;
        }
    }


    @Override
    public void onLocationChanged(Location currentLocation) {
        // Every new location is saved, whether or not an order update follows.
        GeoPointPreferences.saveLocation(getContext(),currentLocation);
        // Порядок точек пересчитывается при первом местоположении или по отложенному запросу
        boolean needUpdate = false;
        // An update is needed on the first location or when one is pending. Example: a load
        // finishes with no location, so needUpdateDistance is true; the next fix triggers one
        // update and clears the flag, and later fixes trigger none until the next load.
        if (needUpdateDistance || lastLocation == null) {
            needUpdate = true;
        }
        needUpdateDistance = needUpdate;
        lastLocation = currentLocation;
        if (needUpdate) {
            needUpdateDistance = false;
            updateGeoPointOrder();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GeoPointPrefs.loadOptionsAsync(getActivity(), new PrefsStore.ResultCallback<GeoPointPrefs.GeoPointOptions>() {
            @Override
            public void backgroundResult(GeoPointPrefs.GeoPointOptions data) {
                //无变化不做动作
                if (data != null && data.equals(geoPointOptions)) {
                    return;
                }
                // A null result skips the comparison and replaces the options with null. Different
                // options are stored before the attachment check, so they are kept even when the
                // fragment is already detached.
                geoPointOptions = data;
                if (!BaseMapContainerFragment.this.isAdded()) {
                    return;
                }
                // The subclass hook runs on the UI thread and checks attachment again, since the
                // fragment can detach before the posted Runnable runs.
                BaseMapContainerFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        onUpdateGeoPointOptions();
                    }
                });
            }
        }, geoPointOptions);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as buildArgs, so onCreate reads restored state exactly as it reads
        // arguments.
        if (geoPoint != null) {
            outState.putSerializable(EXTRA_GEO_POINT_ROW, geoPoint);
        }
        if (filter != null) {
            outState.putString(EXTRA_FILTER, filter);
        }
        if (atmIds != null) {
            outState.putLongArray(EXTRA_ATM_IDS, atmIds);
        }
        if (officeIds != null) {
            outState.putLongArray(EXTRA_OFFICE_IDS, officeIds);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The order update service follows the fragment's visible lifetime, started here and
        // stopped in onStop.
        updateOrderService.onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        updateOrderService.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    protected void refresh() {
        refresh(false);
    }

    /**
     * Runs refresh after timeout milliseconds, and skips it when the fragment has detached by
     * then. The flag becomes refresh's localLoad argument.
     */
    protected void asyncRefresh(int timeout, final boolean checkInetBeforeUpdate) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                refresh(checkInetBeforeUpdate);
            }
        }, timeout);
    }

    @Override
    public BaseMapContainerPresenter createPresenter() {
        return new BaseMapContainerPresenter(new BaseMapContainerDataService(this), this);
    }

    /**
     * When localLoad is true, a missing connection skips the refresh entirely; refresh() passes
     * false and skips that check. The refresh button flag is cleared until onFinish sets it again.
     */
    protected void refresh(boolean localLoad) {
        Logger.i(TAG, "refresh");
        if (localLoad && HeightMeasurer.isInternetAbsent(getActivity())) {
            Logger.i(TAG, "Internet is absent");
            return;
        }
        setVisibilityRefreshButton(false);
        BaseMapContainerPresenter presenter = getPresenter();
        presenter.updateGeoPoints();
    }


}
