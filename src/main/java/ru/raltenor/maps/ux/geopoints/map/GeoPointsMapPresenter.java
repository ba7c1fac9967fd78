/*
 * Loads geo points for the map view. loadList shows progress and asks the data service for the
 * list, and the inner callback hides progress and hands the result cursor to the view.
 */
package ru.raltenor.maps.ux.geopoints.map;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.maps.ux.geopoints.list.MapLoaderStrategy;

public class GeoPointsMapPresenter extends DataPresenter<GeoPointsMapView,
        GeoPointsMapDataService> {

    private final String TAG = GeoPointsMapPresenter.class.getSimpleName();

    public GeoPointsMapPresenter(GeoPointsMapDataService service, GeoPointsMapView view) {
        super(service, view);
    }

    private class GeoPointsMapCallbacks extends OnFinishDataCallbacks<GeoPointUIResponse> {

        public GeoPointsMapCallbacks() {
            super(GeoPointsMapPresenter.this.getMVPView());
        }

        @Override
        public void onFinish(GeoPointUIResponse response) {
            // If the presenter was released while the request ran, the result is dropped and the
            // view is not touched, not even to stop progress.
            if (GeoPointsMapPresenter.this.isReleased()) {
                return;
            }

            GeoPointsMapPresenter.this.getMVPView().onStopProgress();

            // Progress is stopped even for a null response, but updateList runs only when a
            // response exists.
            if (response != null) {
                GeoPointsMapPresenter.this.getMVPView().updateList(response.geoPointCursor);
            }
        }
    }

    public void loadList(MapLoaderStrategy loadStrategy) {
        if (isReleased()) {
            return;
        }

        getMVPView().onStartProgress();

        dataService.getAccList(new GeoPointsMapCallbacks(), loadStrategy);
    }
}
