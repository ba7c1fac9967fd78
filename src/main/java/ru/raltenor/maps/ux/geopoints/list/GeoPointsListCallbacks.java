/*
 * Abstract callback type that fixes OnFinishDataCallbacks to GeoPointUIResponse results and passes
 * the progress view to its parent.
 */
package ru.raltenor.maps.ux.geopoints.list;

import ru.raltenor.base.mvp.ProgressView;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public abstract class GeoPointsListCallbacks extends OnFinishDataCallbacks<GeoPointUIResponse> {

    public GeoPointsListCallbacks(ProgressView progressView) {
        super(progressView);
    }

}
