/*
 * Loads the geo-point list through the data service and turns each request's start, finish and
 * error events into progress and result calls on the view, using one callback class per kind of
 * request. A full load or a reload, on its first non-null result, chains an incremental diff
 * request built from the view's current loader strategy and then clears the shared first flag.
 * Reloads also reset stored update times and location ordering before delivering their result.
 */
package ru.raltenor.maps.ux.geopoints.list;

import android.location.Location;
import android.text.TextUtils;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.services.GeoPointOrderUpdateService;
import ru.raltenor.maps.services.GeoPointStatusUpdateService;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.utils.MapsUtils;

public class GeoPointsListPresenter extends DataPresenter<GeoPointsListView, GeoPointsListDataService> {
    private final String TAG = GeoPointsListPresenter.class.getSimpleName();

    /**
     * Set in the constructor and shared by the full-load and reload callbacks; cleared only after
     * a non-null result reaches the view, so a null or released result leaves the diff pending for
     * the next load.
     */
    private boolean first = false;

    public GeoPointsListPresenter(GeoPointsListDataService dataService, GeoPointsListView mvpView) {
        super(dataService, mvpView);
        first = true;
    }

    private class FirstGeoPointsListCallbacks extends GeoPointsListCallbacks {
        public FirstGeoPointsListCallbacks() {
            super(GeoPointsListPresenter.this.getMVPView());
        }

        @Override
        public void onError(ReasonException reasonException) {
            // Errors only stop the FIRST-typed and the general progress indicators; nothing is
            // delivered to the view.
            getMVPView().onStopProgress(GeoPointsListView.ProgressType.FIRST);
            getMVPView().onStopProgress();
        }

        @Override
        public void onStart() {
            getMVPView().onStartProgress(GeoPointsListView.ProgressType.FIRST);
        }

        @Override
        public void onFinish(GeoPointUIResponse response) {
            // After release the callback returns before touching the view, so no progress
            // indicator is stopped.
            if (isReleased())
                return;

            getMVPView().onStopProgress(GeoPointsListView.ProgressType.FIRST);
            getMVPView().onStopProgress();

            if (response == null) {
                return;
            }

            getMVPView().onGeoPointsLoadFinish(response);

            // The diff uses the view's current strategy, not the one passed to loadList, and runs
            // once per presenter.
            if (first) {
                updateDiff(getMVPView().getMapLoaderStrategy());
                first = false;
            }
        }
    }

    /**
     * Reuses the full-load finish logic through super.onFinish but reports progress as RELOAD; its
     * constructor is the parent's no-argument one, which binds the view.
     */
    private class ReloadGeoPointsListCallbacks extends FirstGeoPointsListCallbacks {
        @Override
        public void onError(ReasonException reasonException) {
            getMVPView().onStopProgress(GeoPointsListView.ProgressType.RELOAD);
            getMVPView().onStopProgress();
        }

        @Override
        public void onStart() {
            getMVPView().onStartProgress(GeoPointsListView.ProgressType.RELOAD);
        }

        @Override
        public void onFinish(GeoPointUIResponse response) {
            if (isReleased())
                return;

            // These resets run before super.onFinish checks for null, so stored ATM and office
            // update times and the last reorder are cleared even when the response is null; super
            // then stops the FIRST and general progress again.
            updateLastLocationSettings();
            GeoPointPreferences.removeAtmUpdateTime(getMVPView().getContext());
            GeoPointPreferences.removeOfficeUpdateTime(getMVPView().getContext());
            GeoPointStatusUpdateService.forceUpdateStatus(getMVPView().getContext());
            getMVPView().onStopProgress(GeoPointsListView.ProgressType.RELOAD);
            getMVPView().onStopProgress();
            super.onFinish(response);
        }
    }

    /**
     * Diff results are shown like full-load results but never touch the first flag, so a diff
     * cannot chain another diff.
     */
    private class UpdateDiffGeoPointsListCallbacks extends GeoPointsListCallbacks {
        public UpdateDiffGeoPointsListCallbacks() {
            super(GeoPointsListPresenter.this.getMVPView());
        }

        @Override
        public void onError(ReasonException reasonException) {
            getMVPView().onStopProgress(GeoPointsListView.ProgressType.RELOAD);
            getMVPView().onStopProgress();
        }

        @Override
        public void onStart() {
            getMVPView().onStartProgress(GeoPointsListView.ProgressType.RELOAD);
        }

        @Override
        public void onFinish(GeoPointUIResponse response) {
            if (isReleased())
                return;

            getMVPView().onStopProgress(GeoPointsListView.ProgressType.RELOAD);
            getMVPView().onStopProgress();

            if (response == null) {
                return;
            }

            getMVPView().onGeoPointsLoadFinish(response);
        }
    }

    public void updateDiff(MapLoaderStrategy mapLoaderStrategy) {
        String updateTime = GeoPointPreferences.getGeoPointsServerUpdateTimeSync(getMVPView().getContext());

        // An empty stored server update time is passed as null rather than an empty string;
        // reloadList does the same.
        dataService.updateDiff(new UpdateDiffGeoPointsListCallbacks(), TextUtils.isEmpty(updateTime) ? null : updateTime, mapLoaderStrategy);
    }

    public void loadList(MapLoaderStrategy mapLoaderStrategy) {
        if (isReleased())
            return;

        dataService.getGeoPointList(new FirstGeoPointsListCallbacks(), mapLoaderStrategy);
    }

    public void reloadList(MapLoaderStrategy mapLoaderStrategy) {
        String updateTime = GeoPointPreferences.getGeoPointsServerUpdateTimeSync(getMVPView().getContext());
        dataService.reloadGeoPointList(new ReloadGeoPointsListCallbacks(),
                TextUtils.isEmpty(updateTime) ? null : updateTime, mapLoaderStrategy);
    }

    /**
     * Falls back to MapsUtils' default location with the extra true argument when no best location
     * is available.
     */
    public void startUpdateLocation() {
        Location location = MapsUtils.getBestLocation(getDataService().getContext());
        if (location != null) {
            GeoPointOrderUpdateService.startUpdateLocation(getDataService().getContext(), location);
        } else {
            GeoPointOrderUpdateService.startUpdateLocation(getDataService().getContext(), MapsUtils.getDefaultLocation(), true);
        }
    }

    private void updateLastLocationSettings() {
        GeoPointPreferences.removeLastReorder(getMVPView().getContext());
        GeoPointOrderUpdateService.updateLastLocation(getMVPView().getContext());
    }
}
