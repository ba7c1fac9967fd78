/*
 * View contract for the ATM page: progress and state callbacks, plus delivery of a refreshed ATM
 * point.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import ru.raltenor.base.mvp.ProgressView;
import ru.raltenor.base.mvp.StateView;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;

public interface GeoPointAtmDetailsView extends ProgressView, StateView {
    void onUpdateAtmStatusFinish(GeoPoint geoPoint);
}
