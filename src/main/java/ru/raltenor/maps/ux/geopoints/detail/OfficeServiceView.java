/*
 * View contract that combines progress and state display with one callback receiving a
 * ServiceUIResponse when a load finishes.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import ru.raltenor.base.mvp.ProgressView;
import ru.raltenor.base.mvp.StateView;
import ru.raltenor.maps.ui.uiresponse.ServiceUIResponse;

public interface OfficeServiceView extends ProgressView, StateView {
    void onOfficeServiceLoadFinished(ServiceUIResponse response);
}
