/*
 * Asks the data service to refresh geo points and brackets the request with progress on the view.
 * It reads the last stored server update time first and passes it along, or null if none is
 * stored. When the request completes, the callback stops progress, notifies the view, and then
 * starts the status and last-location updates.
 */
package ru.raltenor.maps.ux.geopoints;

import android.text.TextUtils;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.services.GeoPointOrderUpdateService;
import ru.raltenor.maps.services.GeoPointStatusUpdateService;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public class BaseMapContainerPresenter extends DataPresenter<BaseMapContainerView, BaseMapContainerDataService> {
    public BaseMapContainerPresenter(BaseMapContainerDataService dataService, BaseMapContainerView mvpView) {
        super(dataService, mvpView);
    }

    public void updateGeoPoints() {
        getMVPView().onStartProgress();
        final String geoPointServiceUpdateTime = GeoPointPreferences.getGeoPointsServerUpdateTimeSync(getMVPView().getContext());
        // An empty stored time is sent as null, so the data service never receives an empty
        // string.
        getDataService().updateGeoPoints(new BaseMapContainerCallbacks(), TextUtils.isEmpty(geoPointServiceUpdateTime) ? null : geoPointServiceUpdateTime);
    }

    /**
     * An inner class, so that every callback reaches the presenter's current view through
     * getMVPView().
     */
    private class BaseMapContainerCallbacks extends OnFinishDataCallbacks<GeoPointUIResponse> {
        public BaseMapContainerCallbacks() {
            super(getMVPView());
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish(GeoPointUIResponse uiResponse) {
            // Progress is stopped and the view is told it finished before the follow-up status and
            // location updates start.
            getMVPView().onStopProgress();
            getMVPView().onFinish();
            GeoPointStatusUpdateService.forceUpdateStatus(getMVPView().getContext());
            GeoPointOrderUpdateService.updateLastLocation(getMVPView().getContext());
        }
    }
}
