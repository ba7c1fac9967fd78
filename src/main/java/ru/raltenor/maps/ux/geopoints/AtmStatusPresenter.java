/*
 * Sends a list of strings to the status data service and, once a non-null response arrives while
 * the presenter is still attached, tells the view that the update has finished.
 */
package ru.raltenor.maps.ux.geopoints;

import java.util.ArrayList;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

/**
 * Презентер обновления статусов банкоматов.
 */
public class AtmStatusPresenter extends DataPresenter<GeoPointUpdateStatusServiceView, GeoPointsStatusDataService> {
    public AtmStatusPresenter(GeoPointsStatusDataService dataService, GeoPointUpdateStatusServiceView mvpView) {
        super(dataService, mvpView);
    }

    /**
     * Does nothing after release, and passes the list through unchanged. The view is notified with
     * null instead of the response data, and a null response produces no view call at all.
     */
    public void updateAtmStatus(final ArrayList<String> arrayList) {
        if (!isReleased())
            dataService.updateAtmStatus(new OnFinishDataCallbacks<GeoPointUIResponse>(getMVPView()) {
                @Override
                public void onFinish(GeoPointUIResponse data) {
                    // Release is checked again here because the response arrives after the request
                    // was sent, when the view may already be gone.
                    if (!isReleased() && data != null) {
                        getMVPView().onUpdateAtmStatusFinish(null);
                    }
                }

                @Override
                public void onStart() {
                }
            }, arrayList);

    }

}
