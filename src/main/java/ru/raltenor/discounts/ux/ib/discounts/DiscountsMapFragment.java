/*
 * Shows company points from a content provider as clustered map markers, filtered by optional
 * free-text filter arguments, and opens discount details when an info window is tapped. A cursor
 * loader fills the MarkerInfoVisibilityHelper with the loaded rows. Each load result, camera move
 * or filter change then goes through a 600 ms debounced runnable. That runnable pads the visible
 * bounds and starts a stoppable action, which adds only markers not already on the map and may
 * animate the camera once. The googleMap field is null until onMapReady runs, and most map work
 * returns early or is skipped until then.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.raltenor.discounts.RaltenorDiscounts;
import ru.raltenor.discounts.R;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.ui.widget.CompatibilityBridgeWithRefresh;
import ru.raltenor.discounts.utils.ArrayUtils;
import ru.raltenor.discounts.utils.Logger;
import ru.raltenor.discounts.utils.ParserUtils;
import ru.raltenor.discounts.utils.location.LocationUtils;
import ru.raltenor.discounts.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;
import ru.raltenor.discounts.ux.base.ConfigurationChangeFragmentController;
import ru.raltenor.discounts.ux.base.RefreshAnimation;
import ru.raltenor.discounts.ux.base.Selections;
import ru.raltenor.discounts.ux.ib.discounts.helper.DiscountClusterOptionsProvider;
import ru.raltenor.discounts.ux.ib.discounts.helper.DiscountMarkerInfo;
import ru.raltenor.discounts.ux.ib.discounts.helper.DiscountsInfoWindowAdapter;
import ru.raltenor.discounts.ux.ib.discounts.helper.MarkerInfoVisibilityHelper;

public class DiscountsMapFragment extends BaseDiscountMapFragment
        implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>, DiscountsTabletFragment.UpdateSelectedCards, OnMapReadyCallback {

    /**
     * Id of the only loader; onCreateLoader and onLoadFinished reject any other id with
     * UnsupportedOperationException.
     */
    private static final int LOADER_COMPANY_POINTS = 1;
    private static final String EXTRA_FILTER_ARGS = "extra_filter_args";

    /**
     * Debounce delay in milliseconds for postDelayed in showMarkerInDisplayWithDelay.
     */
    private static final long TIMER_DELAY = 600;
    private FilterArgs filterArgs;
    /**
     * Shared by the cluster options provider and createMarkerOption, so both read the same
     * selected-card state when colouring clusters and pins; refreshed by updateSelectedCards.
     */
    private SelectedCardsIds selectedCardsIds = new SelectedCardsIds();

    /**
     * Holds the loaded marker list, the current filter and the padded bounds, and decides which
     * markers may be or are visible and whether the map must be cleared.
     */
    private MarkerInfoVisibilityHelper markerInfoVisibilityHelper = new MarkerInfoVisibilityHelper();

    private ClusteringSettings clusteringSettings;
    private GoogleMap googleMap;

    private ConfigurationChangeFragmentController configChangeController = new ConfigurationChangeFragmentController(this);
    /**
     * One reused instance, so removeCallbacks in showMarkerInDisplayWithDelay can cancel the
     * pending run before a new one is posted.
     */
    private DiscountShowMarkersInDisplayRunnable showMarkersInDisplayWithDelay = new DiscountShowMarkersInDisplayRunnable();


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Delegates to the controller, which onCreate configures to recreate the view on
        // configuration change.
        configChangeController.onConfigurationChanged(newConfig);
    }

    /**
     * Centres the camera at zoom 13 on the device location, or on a fixed fallback coordinate when
     * LocationUtils returns no location; called once from onMapReady.
     */
    private void animateCamera() {
        LatLng position;
        Location myLocation = LocationUtils.getLocation(getActivity());
        if (myLocation != null) {
            position = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        } else {
            position = new LatLng(55.7472882, 37.628604);
        }

        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(position, 13.0F));
    }

    /**
     * Queries the company-point-with-category view with the selection built from the current
     * filter, no projection and no sort order.
     */
    private androidx.loader.content.CursorLoader createLoaderCompanyPoints() {
        Selections selections = getSelectionsLoaderCompanyPoints();
        String selection = selections.getSelection();
        String[] selectionArgs = selections.getSelectionsArgs();
        Uri uri = DiscountsProvider.CompanyPointWithCategoryView.URI_CONTENT;
        return new androidx.loader.content.CursorLoader(getActivity(), uri, null, selection, selectionArgs, null);
    }

    /**
     * Uses the default reflection mapper and also records each row's cursor position on the
     * resulting DiscountMarkerInfo.
     */
    private List<DiscountMarkerInfo> createMarkerInfoListFromCursor(Cursor cursor) {
        List<DiscountMarkerInfo> markers = ParserUtils.mapCursorToArrayList(cursor , DiscountMarkerInfo.class , new ParserUtils.Mapper<DiscountMarkerInfo>() {
            @Override
            public DiscountMarkerInfo map(Cursor cursor, Class<? extends DiscountMarkerInfo> clazz, List<ParserUtils.FieldsFromClass> fieldsFromClass) {
                DiscountMarkerInfo mapedValue = (DiscountMarkerInfo) ParserUtils.Mapper.DEFAULT_MAPPER.map(cursor, clazz, fieldsFromClass);
                mapedValue.cursorPosition = cursor.getPosition();
                return mapedValue;
            }
        });
        return markers;
    }


    /**
     * Entry point for info window taps: cluster markers and single markers are handled separately,
     * each with a tablet and a phone path.
     */
    public static void detailsDiscountByMarker(DiscountsMapFragment fragment, Marker marker) {
        if (marker.isCluster()) {
            detailDiscountByClusterMarker(fragment, marker);
        } else {
            detailDiscountByNotClusterMarker(fragment, marker);
        }
    }

    /**
     * On a tablet every company and company point id under the cluster (nested clusters included)
     * is sent to the list. On a phone the camera zooms to the bounds of the cluster members with
     * 100 px padding, which normally splits the cluster apart.
     */
    private static void detailDiscountByClusterMarker(DiscountsMapFragment fragment, Marker marker) {
        if (fragment.isTablet()) {
            ArrayList<Long> companyIds = fragment.getCompanyIdsFromMarkers(marker.getMarkers());
            ArrayList<Long> companyPointIds = fragment.getCompanyPointIdsFromMarkers(marker.getMarkers());
            long[] companyIdsArray = ArrayUtils.convertToArray(companyIds);
            long[] companyPointIdsArray = ArrayUtils.convertToArray(companyPointIds);
            DiscountsTabletFragment.showInfoInList(fragment.getActivity(), companyIdsArray, companyPointIdsArray, null);
        } else {
            LatLngBounds bounds = fragment.getBoundsFromMarkers(marker.getMarkers());
            com.google.android.gms.maps.CameraUpdate animate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 100);
            fragment.googleMap.animateCamera(animate);
        }
    }

    /**
     * The marker data must be the DiscountMarkerInfo attached in AddMarkerInUI; a marker without
     * it would fail the cast or dereference.
     */
    private static void detailDiscountByNotClusterMarker(DiscountsMapFragment fragment, Marker marker) {
        DiscountMarkerInfo tag = (DiscountMarkerInfo) marker.getData();
        if (fragment.isTablet()) {
            String name = marker.getTitle();
            long[] companyPointIds = new long[]{tag.companyPointId};
            long[] companyIds = new long[]{tag.companyId};
            // Passes the marker title as the name, unlike the cluster path, which passes null.
            DiscountsTabletFragment.showInfoInList(fragment.getActivity(), companyIds, companyPointIds, name);
        } else {
            DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
            params.companyPointId = tag.companyPointId;
            params.companyId = tag.companyId;
            params.showAllPoints = false;
            // The detail screen to start depends on the type of the hosting activity;
            // showAllPoints is false so only this point is shown.
            if (fragment.getActivity() instanceof BaseFragmentActivity) {
                DiscountsDetailMenuActivity.start(fragment.getActivity(), params);
            } else {
                DiscountsDetailDashboardActivity.start(fragment.getActivity(), params);
            }
        }
    }

    /**
     * Restarts the company-point loader on the UI thread; does nothing before the application
     * reports it is initialised, and the posted work is skipped if the fragment has been removed
     * by the time it runs.
     */
    private void fillMarkers() {

        if (!RaltenorDiscounts.isInitialised) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                // restartLoader rather than initLoader, so every call discards the previous result
                // and queries again with the current selection.
                getLoaderManager().restartLoader(LOADER_COMPANY_POINTS, Bundle.EMPTY, DiscountsMapFragment.this);
            }
        });

    }


    @NonNull
    private LatLngBounds getBoundsFromMarkers(List<? extends Marker> mayVisibleMarkers) {
        LatLngBounds.Builder builder = LatLngBounds.builder();

        for (int i = 0; i < mayVisibleMarkers.size(); i++) {
            Marker marker = mayVisibleMarkers.get(i);
            builder.include(marker.getPosition());
        }
        return builder.build();
    }

    @NonNull
    private LatLngBounds getBoundsWithPadding(LatLngBounds latLngBounds) {
        LatLng southwest = latLngBounds.southwest;
        LatLng northeast = latLngBounds.northeast;

        Projection projection = googleMap.getProjection();
        Point southwestPoint = projection.toScreenLocation(southwest);
        Point northeastPoint = projection.toScreenLocation(northeast);

        /*largest screen coordinates of the two corners*/
        int dx = Math.max(southwestPoint.x, northeastPoint.x);
        int dy = Math.max(southwestPoint.y, northeastPoint.y);

        Point leftPoint = new Point(-dx, -dy);
        Point rightPoint = new Point(dx * 2, dy * 2);

        LatLng leftLatLng = projection.fromScreenLocation(leftPoint);
        LatLng rightLatLng = projection.fromScreenLocation(rightPoint);

        // near the poles the padded corners are clamped to +/-89 degrees
        double maxLatitude = Math.max(southwest.latitude, northeast.latitude);
        double minLatitude = Math.min(southwest.latitude, northeast.latitude);
        double dxCoordinate = maxLatitude - minLatitude;
        // The latitude span between the corners is the margin tested against the poles; each
        // branch either keeps a projected probe or substitutes a corner at latitude 89 or -89.
        if (maxLatitude + dxCoordinate > 90.0) {
            leftLatLng = new LatLng(89, northeast.longitude);
        } else {
            southwest = rightLatLng;
        }
        if (minLatitude - dxCoordinate < -90.0) {
            southwest = new LatLng(-89, southwest.longitude);
        } else {
            northeast = leftLatLng;
        }

        LatLngBounds.Builder builder = LatLngBounds.builder();
        // Only non-null corners are included before building the bounds.
        if (southwest != null) {
            builder.include(southwest);
        }
        if (northeast != null) {
            builder.include(northeast);
        }
        return builder.build();
    }

    /**
     * Returns a plain empty Fragment when Google Play services are unavailable, so callers must
     * not assume the result is a DiscountsMapFragment. Filter arguments travel as Gson JSON in the
     * arguments bundle and are decoded in readArguments.
     */
    public static Fragment newInstance(Activity activity, FilterArgs args) {
        if (!checkGooglePlayServicesAvailable(activity)) {
            return new Fragment();
        }
        com.google.android.gms.maps.SupportMapFragment fragment = new DiscountsMapFragment();
        Bundle arguments = new Bundle();
        com.google.gson.Gson gson = ParserUtils.newGson();
        if (args != null) {
            arguments.putString(EXTRA_FILTER_ARGS, gson.toJson(args));
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Hides the inherited no-argument factory; calling it always throws.
     */
    public static com.androidmapsextensions.SupportMapFragment newInstance() {
        throw new RuntimeException("does not support");
    }

    /**
     * Collects company point ids from markers, descending into clusters recursively. The HashSet
     * removes duplicates, so the returned list has no fixed order and each id appears once.
     */
    private ArrayList<Long> getCompanyPointIdsFromMarkers(List<? extends Marker> markerList) {
        Collection<Long> companyPointIds = new HashSet();
        for (int i = 0; i < markerList.size(); i++) {
            Marker marker = markerList.get(i);
            if (marker.isCluster()) {
                companyPointIds.addAll(getCompanyPointIdsFromMarkers(marker.getMarkers()));
            } else {
                DiscountMarkerInfo markerInfo = (DiscountMarkerInfo) marker.getData();
                companyPointIds.add(markerInfo.companyPointId);
            }
        }
        ArrayList<Long> list = new ArrayList();
        list.addAll(companyPointIds);
        return list;
    }

    /**
     * Same recursive, de-duplicating walk as getCompanyPointIdsFromMarkers, but for company ids.
     */
    private ArrayList<Long> getCompanyIdsFromMarkers(List<? extends Marker> markerList) {
        Set<Long> companyIds = new HashSet<>();
        for (int i = 0; i < markerList.size(); i++) {
            Marker marker = markerList.get(i);
            if (marker.isCluster()) {
                companyIds.addAll(getCompanyIdsFromMarkers(marker.getMarkers()));
            } else {
                DiscountMarkerInfo markerInfo = (DiscountMarkerInfo) marker.getData();
                companyIds.add(markerInfo.companyId);
            }
        }

        ArrayList<Long> companyIdList = new ArrayList<>();
        companyIdList.addAll(companyIds);
        return companyIdList;
    }

    /**
     * On tablets no selection is applied and all points load. Otherwise a non-empty filter text is
     * lowercased, split into normalized words and matched as (name like words) OR (address like
     * words). If no words remain, the selection is left empty.
     */
    private Selections getSelectionsLoaderCompanyPoints() {
        Selections selections = new Selections();

        if (isTablet()) {
            return selections;
        }

        if (filterArgs != null && !TextUtils.isEmpty(filterArgs.filterText)) {
            String[] wordList = Selections.normalizeStringAsArray(filterArgs.filterText.toLowerCase());
            if (wordList.length == 0) {
                return selections;
            }
            selections.oBracket();
            selections.fullLike("cpwc_company_normalized_name", wordList);
            selections.cBracket();
            selections.or();
            selections.oBracket();
            selections.fullLike("cpwc_company_point_normalized_address", wordList);
            selections.cBracket();
        }

        return selections;
    }

    /**
     * Replaces the helper's marker list with the freshly loaded rows, then schedules a debounced
     * redraw instead of drawing at once.
     */
    private void handleCursorCompanyPoints(Cursor cursor) {
        markerInfoVisibilityHelper.setMarkerInfoList(createMarkerInfoListFromCursor(cursor));
        showMarkerInDisplayWithDelay();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The view is rebuilt on configuration changes; onCreateView then only initialises
        // clustering when clusteringSettings is still null.
        configChangeController.setHasRecreateViewOnConfigurationChange(true);
        // Read here, before any loader or map callback, so filterArgs is set when the first
        // selection and redraw need it.
        readArguments();
    }

    private void readArguments() {
        if (getArguments() == null) {
            return;
        }

        if (getArguments().containsKey(EXTRA_FILTER_ARGS)) {
            setFilterArgs(ParserUtils.newGson().fromJson(getArguments().getString(EXTRA_FILTER_ARGS),
                    FilterArgs.class));
        }

    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_COMPANY_POINTS) {
            // The progress animation started here is stopped in onLoadFinished or onLoaderReset.
            startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            return createLoaderCompanyPoints();
        }
        throw new UnsupportedOperationException("no such loader with id=" + id);
    }

    @Override
    public final void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        inflater.inflate(R.menu.ib_menu_discounts_map, m);

        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                // mutate() gives this icon its own drawable state, so the colour filter does not
                // tint other users of the same resource.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(RaltenorDiscounts.Options.iconColor), PorterDuff.Mode.SRC_ATOP);
            }
        }
        super.onCreateOptionsMenu(m, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Clears any progress indicator left from a previous view before the map is set up again.
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);

        // Guards against creating a second ClusteringSettings when the view is recreated, since
        // the settings object outlives the view.
        if (clusteringSettings == null) {
            initExtendedMap();
        }
        return v;
    }

    /**
     * With no filter arguments this reports true, which makes needToAnimate return false.
     */
    private boolean isAnimated() {
        if (filterArgs == null) {
            return true;
        }
        return filterArgs.isAnimated();
    }

    private void initExtendedMap() {
        clusteringSettings = new ClusteringSettings();
        // Cluster icons are built from the bitmap helper and the shared selected-card ids.
        clusteringSettings.clusterOptionsProvider(new DiscountClusterOptionsProvider(getBmpHelper(), selectedCardsIds));

        clusteringSettings.addMarkersDynamically(true);
        // Cluster size of 20 is handed to the clustering library; addMarkersDynamically lets it
        // add markers as they come into view.
        clusteringSettings.clusterSize((double) 20);

        // Requests the map asynchronously; onMapReady receives it and applies these clustering
        // settings.
        getExtendedMapAsync(this);
    }

    public boolean isTablet() {
        return BaseFragment.isTablet(getActivity());
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        // Cancels any running marker-adding action, since the cursor its data came from is no
        // longer valid.
        stopAction();
    }

    /**
     * Public hook for a new filter: stores it in both this fragment and the helper, then schedules
     * a redraw with the already loaded rows and no new query.
     */
    public void goneOtherItems(FilterArgs args) {
        setFilterArgs(args);
        showMarkerInDisplayWithDelay();
    }

    /**
     * Keeps the fragment's filterArgs and the helper's copy of the reference in step; all filter
     * changes go through here.
     */
    private void setFilterArgs(FilterArgs filterArgs) {
        this.filterArgs = filterArgs;
        markerInfoVisibilityHelper.setFilterArgs(filterArgs);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Stored before the listeners are set, because the camera change listener and the later
        // redraws read this field.
        this.googleMap = googleMap;

        googleMap.setIndoorEnabled(false);
        googleMap.setClustering(clusteringSettings);
        googleMap.setOnInfoWindowClickListener(new DiscountOnInfoWindowClickListener());
        googleMap.setInfoWindowAdapter(new DiscountsInfoWindowAdapter(this));
        // Every camera move goes through the debounce, so a pan or zoom redraws only after 600 ms
        // without further movement.
        googleMap.setOnCameraChangeListener(new DiscountOnCameraChangeListener());

        animateCamera();
    }


    @Override
    public void onPause() {
        // The my-location layer is switched off only when both fine and coarse location
        // permissions are granted and the map exists.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(false);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
            }
        }
        // Re-reads the selected cards on every resume; either callback result reloads the points,
        // so the pin colours follow card changes made on other screens.
        updateSelectedCards();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilds the options menu so the tinted map menu is shown for this view.
        getActivity().supportInvalidateOptionsMenu();
    }

    private void startRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        // Refresh animation calls are silently ignored unless the host activity implements
        // CompatibilityBridgeWithRefresh.
        if (getActivity() instanceof CompatibilityBridgeWithRefresh) {
            ((CompatibilityBridgeWithRefresh) getActivity()).startRefreshAnimation(animationType);
        }
    }

    private void stopRefreshAnimation(RefreshAnimation.AnimationType animationType) {
        if (getActivity() instanceof CompatibilityBridgeWithRefresh) {
            ((CompatibilityBridgeWithRefresh) getActivity()).stopRefreshAnimation(animationType);
        }
    }


    /**
     * Looks for the first map marker whose company point id matches. If that marker is visible, a
     * runnable is posted that centres the map and opens its info window. The search stops at the
     * first match even when it is hidden, and does nothing for a null id or when no marker may be
     * visible.
     */
    public void showBalloonOfCompanyPoint(Long companyPointId) {

        if (companyPointId == null) {
            return;
        }

        if (!markerInfoVisibilityHelper.hasMayVisibleMarkers()) {
            return;
        }

        Collection<? extends Marker> markerStreamWithInfo = googleMap.getMarkers();
        Iterator<? extends Marker> iterator = markerStreamWithInfo.iterator();
        while (iterator.hasNext()) {
            Marker next = iterator.next();
            // Every marker on the map is expected to carry a DiscountMarkerInfo, which holds when
            // markers come only from AddMarkerInUI.
            DiscountMarkerInfo markerInfo = (DiscountMarkerInfo) next.getData();
            if (!companyPointId.equals(markerInfo.companyPointId)) {
                continue;
            }

            if (next.isVisible()) {
                runOnUiThread(new ShowMarkerInfoRunnable(next));
            }
            break;
        }
    }

    @Override
    public void updateSelectedCards() {
        // Both callbacks reload the points, so the result of the comparison inside readAsync does
        // not change what happens next.
        selectedCardsIds.readAsync(getActivity(), new SelectedCardsIds.ReadAsyncCallback() {
            @Override
            public void backgroundActionWhenEquals() {
                fillMarkers();
            }

            @Override
            public void backgroundActionWhenNotEquals() {
                fillMarkers();
            }
        });
    }

    /**
     * Decides between a fixed zoom on one point and fitting bounds. It is false for a null or
     * empty list, and true when the list has one entry or fewer than two coordinates went into the
     * bounds builder. For example, no device location and one point gives size 1, so it is true.
     */
    private boolean isFewNotNullMarkers(List<DiscountMarkerInfo> pointLocationList, int markerCount) {
        if (pointLocationList == null) {
            return false;
        }
        if (pointLocationList.size() == 0) {
            return false;
        }

        return pointLocationList.size() == 1 || markerCount < 2;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() != LOADER_COMPANY_POINTS) {
            throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
        // The cursor is consumed first, so the redraw is scheduled before the progress indicator
        // stops.
        handleCursorCompanyPoints(cursor);
        stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
    }

    /**
     * Returns true at most once per FilterArgs object: only when markers may be visible and the
     * filter reports it has not been animated yet, after which it is marked as animated. With null
     * filterArgs, isAnimated is true, so this is always false.
     */
    private boolean needToAnimate() {
        if (!markerInfoVisibilityHelper.hasMayVisibleMarkers()) {
            return false;
        }
        if (isAnimated()) {
            return false;
        }
        setAnimated();
        return true;
    }

    private void setAnimated() {
        if (filterArgs == null) {
            return;
        }
        filterArgs.setAnimated();
    }

    private void showMarkerInDisplay(LatLngBounds latLngBounds) {
        // Cancels any previous marker-adding action before starting a new one, so two actions
        // never add markers at the same time.
        stopAction();
        // Without loaded data the map is emptied and nothing is added.
        if (!markerInfoVisibilityHelper.hasMarkerInfoData()) {
            googleMap.clear();
            System.gc();
            Logger.i("DiscountMapFramgent2", "googleMap.clear()");
            return;
        }
        markerInfoVisibilityHelper.setLatLngBounds(latLngBounds);

        // Ids of markers already on the map, with clusters expanded, let the action skip points
        // that are already drawn.
        ArrayList<Long> companyPointIdsFromMarkers = getCompanyPointIdsFromMarkers(googleMap.getMarkers());

        if (markerInfoVisibilityHelper.needToClearMap(companyPointIdsFromMarkers)) {
            googleMap.clear();
            Logger.i("DiscountMapFramgent2", "needToClear googleMap.clear()");
            System.gc();
            // After a clear, a null list makes containsInMap return false for every marker, so all
            // visible markers are added again.
            companyPointIdsFromMarkers = null;
        }

        runStoppableAction(new AddMarkersStoppableRunnable(companyPointIdsFromMarkers));
    }


    private void showMarkerInDisplayWithDelay() {
        // Camera and projection are unavailable before onMapReady, so loader results that arrive
        // earlier are not drawn until the next camera change.
        if (googleMap == null) {
            return;
        }
        float zoom = googleMap.getCameraPosition().zoom;
        LatLngBounds visibleLatLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

        // Removing the pending run first means only the last call within 600 ms takes effect, with
        // the bounds, zoom and filter captured at that call.
        getHandler().removeCallbacks(showMarkersInDisplayWithDelay);

        showMarkersInDisplayWithDelay.setLatLngBounds(visibleLatLngBounds, zoom, filterArgs);
        getHandler().postDelayed(showMarkersInDisplayWithDelay, TIMER_DELAY);
    }


    /**
     * Stoppable action that adds the helper's visible markers not already on the map, then may fit
     * the camera to the results. The id list given at construction is fixed for the action's
     * lifetime.
     */
    private class AddMarkersStoppableRunnable extends StoppableRunnable {
        private final ArrayList<Long> companyPointIdsFromMarkers;

        public AddMarkersStoppableRunnable(ArrayList<Long> companyPointIdsFromMarkers) {
            this.companyPointIdsFromMarkers = companyPointIdsFromMarkers;
        }

        @Override
        public void action() {

            if (markerInfoVisibilityHelper.hasVisibleMarkers()) {
                for (int i = 0; i < markerInfoVisibilityHelper.getVisibleMarkers().size(); i++) {

                    // Checked before each marker, so stopAction from a newer redraw ends the loop
                    // part way through the list.
                    if (isStopped()) {
                        return;
                    }

                    DiscountMarkerInfo markerInfo = (DiscountMarkerInfo) markerInfoVisibilityHelper.getVisibleMarkers().get(i);
                    if (containsInMap(markerInfo)) {
                        continue;
                    }

                    // Only the options are built here; the marker itself is added on the UI thread
                    // by AddMarkerInUI.
                    addMarker(markerInfo);
                }
            }

            if (needToAnimate()) {
                animateCameraPosition();
            }


        }

        private void addMarker(DiscountMarkerInfo markerInfo) {
            MarkerOptions markerOption = createMarkerOption(markerInfo);
            runOnUiThread(new AddMarkerInUI(markerOption, markerInfo));
        }

        private boolean containsInMap(DiscountMarkerInfo markerInfo) {
            // A null list means the map was just cleared, so nothing counts as present.
            if (companyPointIdsFromMarkers == null) {
                return false;
            }
            return companyPointIdsFromMarkers.contains(markerInfo.companyPointId);
        }

        /**
         * Fits the camera to the device location (when needToAddMyLocation allows it) plus at most
         * 20 may-visible points. A single point, or fewer than two included coordinates, falls
         * back to zoom 13 on the first point. Otherwise the padding is twice the pin height, so
         * pins at the edge are not cut off.
         */
        private void animateCameraPosition() {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            Location myLocation = LocationUtils.getLocation(getActivity());
            List<DiscountMarkerInfo> pointLocationList = markerInfoVisibilityHelper.getMayVisibleMarkers();

            int markerCount = 0;
            if (needToAddMyLocation(myLocation, pointLocationList)) {
                builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                markerCount++;
            }
            markerCount += addFirst20SortedMarkersIfNeed(pointLocationList, builder);


            // A stop requested while the bounds were built skips the camera move.
            if (isStopped()) {
                return;
            }

            com.google.android.gms.maps.CameraUpdate cameraUpdate;
            if (isFewNotNullMarkers(pointLocationList, markerCount)) {
                cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(pointLocationList.get(0).getLatLng(), 13.0F);
            } else {
                cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(builder.build(), getBmpHelper().getPinHeight() * 2);
            }


            animateCamera(cameraUpdate);
        }

        /**
         * Sorts by distance from the device only when there are more than 20 points, then includes
         * the first 20. For example, 35 points are sorted and 20 included, returning 20; 8 points
         * keep their order and return 8. The sort reorders the helper's list in place.
         */
        private int addFirst20SortedMarkersIfNeed(List<DiscountMarkerInfo> pointLocationList, LatLngBounds.Builder builderLatLng) {

            if (pointLocationList == null) {
                return 0;
            }

            if (pointLocationList.size() > 20) {
                Collections.sort(pointLocationList, new MarkerComparator());
            }
            int markerCount = 0;
            for (int i = 0; i < pointLocationList.size() && i < 20; i++) {
                markerCount++;
                DiscountMarkerInfo markerInfo = pointLocationList.get(i);
                builderLatLng.include(markerInfo.getLatLng());
            }

            return markerCount;
        }

        private boolean needToAddMyLocation(Location myLocation, List<DiscountMarkerInfo> pointLocationList) {
            if (myLocation == null) {
                return false;
            }

            // With exactly one point the camera zooms on that point, so the device location is
            // left out.
            if (pointLocationList.size() == 1) {
                return false;
            }

            /** если фильтр задан и пустой, местоположение не добавляем*/
            if (filterArgs != null && TextUtils.isEmpty(filterArgs.filterText)) {
                return false;
            }
            return true;
        }

        private void animateCamera(final com.google.android.gms.maps.CameraUpdate cameraUpdate) {
            // Camera changes are posted to the UI thread, as the action itself may not run there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    googleMap.animateCamera(cameraUpdate);
                }
            });
        }

        private MarkerOptions createMarkerOption(DiscountMarkerInfo markerInfo) {
            MarkerOptions markerOption = new MarkerOptions();
            // Anchors the pin at 30% of its width and at its bottom edge, and the info window near
            // the top of the icon at the same horizontal offset.
            markerOption.anchor(0.3f, 1);
            markerOption.infoWindowAnchor(0.3f, 0.05f);


            markerOption.position(new LatLng(markerInfo.latitude, markerInfo.longitude));
            markerOption.title(markerInfo.title);
            // Green pins mark points where one of the selected cards applies, orange all others.
            if (markerInfo.isMarkerWithMyCard(selectedCardsIds)) {
                markerOption.icon(getBmpHelper().getGreen());
            } else {
                markerOption.icon(getBmpHelper().getOrange());
            }

            markerOption.visible(true);
            return markerOption;
        }

    }

    private class DiscountOnCameraChangeListener implements GoogleMap.OnCameraChangeListener {

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

            showMarkerInDisplayWithDelay();
        }
    }

    private class DiscountOnInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
        @Override
        public void onInfoWindowClick(Marker marker) {
            detailsDiscountByMarker(DiscountsMapFragment.this, marker);
        }
    }

    /**
     * Adds one marker on the UI thread and attaches its DiscountMarkerInfo, which the click,
     * balloon and id-collection code later cast back from getData.
     */
    private class AddMarkerInUI implements Runnable {

        private MarkerOptions markerOption;
        private DiscountMarkerInfo markerInfo;

        private AddMarkerInUI(MarkerOptions markerOption, DiscountMarkerInfo markerInfo) {
            this.markerOption = markerOption;
            this.markerInfo = markerInfo;
        }

        @Override
        public void run() {
            Marker marker = googleMap.addMarker(markerOption);
            marker.setData(markerInfo);
        }
    }

    private class ShowMarkerInfoRunnable implements Runnable {

        private final Marker marker;

        public ShowMarkerInfoRunnable(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void run() {
            // The runnable may run after the fragment has left its activity; in that case the map
            // is not touched.
            if (getActivity() == null) {
                return;
            }

            if (!isAdded() || isDetached()) {
                return;
            }
            com.google.android.gms.maps.CameraUpdate animate = com.google.android.gms.maps.CameraUpdateFactory.newLatLng(marker.getPosition());
            googleMap.animateCamera(animate);
            marker.showInfoWindow();
        }
    }

    /**
     * Debounced redraw task. It skips work when the new visible bounds lie inside the last padded
     * bounds, the zoom moved by less than 1.5 levels and the filter is equal. The last-* fields
     * hold the state of the last run that redrew; bounds, zoom and filterArgs hold the latest
     * request.
     */
    private class DiscountShowMarkersInDisplayRunnable implements Runnable {
        private LatLngBounds lastBounds;
        private FilterArgs lastFilterArgs;

        private LatLngBounds bounds;
        /**
         * Starts below any real zoom level; lastBounds is also null at first, so the first run
         * always passes the skip check.
         */
        private float lastZoom = -2;
        private float zoom;
        private FilterArgs filterArgs;

        public LatLngBounds getLastBounds() {
            return lastBounds;
        }

        public FilterArgs getLastFilter() {
            return lastFilterArgs;
        }

        public float getLastZoom() {
            return lastZoom;
        }

        @Override
        public void run() {

            if (bounds1ContainBounds2(getLastBounds(), bounds)) {
                if (equalsZoom(getLastZoom(), zoom)) {
                    if (equalFilters(getLastFilter(), filterArgs)) {
                        return;
                    }
                }
            }

            // Checked after the skip test and before the last-* fields are updated, so a run made
            // before data arrives does not stop the next run from drawing.
            if (!markerInfoVisibilityHelper.hasMarkerInfoData()) {
                return;
            }

            setLastZoom(zoom);
            // The padded bounds, not the visible ones, are stored as lastBounds, so later pans
            // that stay within the padding are skipped without a redraw.
            LatLngBounds boundsWithPadding = getBoundsWithPadding(bounds);
            setLastBounds(boundsWithPadding);
            setLastFilter(filterArgs);
            showMarkerInDisplay(boundsWithPadding);
        }

        private boolean bounds1ContainBounds2(LatLngBounds bounds1, LatLngBounds bounds2) {
            if (bounds1 == null || bounds2 == null) {
                return false;
            }
            return (bounds1.contains(bounds2.northeast) && bounds1.contains(bounds2.southwest));
        }

        private boolean equalFilters(FilterArgs filters1, FilterArgs filters2) {
            if (filters1 == null && filters2 == null) {
                return true;
            }

            if (filters1 == null || filters2 == null) {
                return false;
            }

            return filters1.equals(filters2);
        }

        private boolean equalsZoom(float zoom1, float zoom2) {
            // Zoom changes under 1.5 levels count as equal, e.g. 12.0 to 13.2 differs by 1.2 and
            // is treated as unchanged, while 12.0 to 13.5 is not.
            double delta = 1.5;
            return Math.abs(zoom1 - zoom2) < delta;
        }

        /**
         * Called just before each postDelayed, so the run uses the most recent camera state and
         * filter.
         */
        public void setLatLngBounds(LatLngBounds bounds, float zoom, FilterArgs filterArgs) {
            this.bounds = bounds;
            this.zoom = zoom;
            this.filterArgs = filterArgs;
        }

        public void setLastZoom(float lastZoom) {
            this.lastZoom = lastZoom;
        }

        public void setLastFilter(FilterArgs filter) {
            // Keeps a separate FilterArgs built from the given one rather than a reference to the
            // live filterArgs field, which equalFilters then compares against.
            if (filter == null) {
                lastFilterArgs = null;
            } else {
                lastFilterArgs = new FilterArgs(filter);
            }
        }

        public void setLastBounds(LatLngBounds lastBounds) {
            this.lastBounds = lastBounds;
        }
    }

    /**
     * Orders markers by distance from the device location, nearest first. The location is read
     * once when the comparator is created. With no location, every pair compares equal, so the
     * sort leaves the order unchanged.
     */
    private class MarkerComparator implements Comparator<DiscountMarkerInfo> {
        /**
         * Single-element output buffer reused by Location.distanceBetween on every comparison; the
         * instance is used for a single sort.
         */
        private float[] distance = new float[1];

        Location location = LocationUtils.getLocation(getActivity());

        @Override
        public int compare(DiscountMarkerInfo marker1, DiscountMarkerInfo marker2) {
            if (location == null) {
                return 0;
            }
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            Float float1 = getDistanceFromMarker(marker1, lat, lng);
            Float float2 = getDistanceFromMarker(marker2, lat, lng);

            return float1.compareTo(float2);
        }

        private Float getDistanceFromMarker(DiscountMarkerInfo point, double locationLat, double locationLng) {
            // distanceBetween writes the distance in metres into the first element of the array.
            Location.distanceBetween(locationLat, locationLng, point.latitude, point.longitude, distance);
            return distance[0];
        }
    }

}
