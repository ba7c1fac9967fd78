/*
 * A callback contract for a geo point status refresh: progress start and stop, separate results
 * for the office and ATM geo points, overall completion, errors, and saving and restoring state in
 * a Bundle.
 */
package ru.raltenor.maps.ux.geopoints;

import android.os.Bundle;

import ru.raltenor.base.mvp.ProgressView;
import ru.raltenor.base.mvp.StateView;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;

public interface GeoPointUpdateStatusServiceView extends ProgressView, StateView {
    void onStartProgress();

    void onStopProgress();

    void onUpdateOfficeStatusFinish(GeoPoint officesGeoPoint);

    void onUpdateAtmStatusFinish(GeoPoint atmsGeoPoint);

    void onFinish();

    void onError(ReasonException re);

    void onRestoreState(Bundle bundle);

    void onSaveState(Bundle bundle);
}
