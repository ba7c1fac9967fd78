/*
 * Contract the map presenter uses to drive its view: show and hide progress, report errors,
 * deliver the geo-point cursor, and save or restore state.
 */
package ru.raltenor.maps.ux.geopoints.map;

import android.database.Cursor;
import android.os.Bundle;

import ru.raltenor.base.mvp.ProgressView;
import ru.raltenor.base.mvp.StateView;
import ru.raltenor.base.services.ReasonException;

public interface GeoPointsMapView extends StateView, ProgressView {

    void onStartProgress();

    void onStopProgress();

    void onError(ReasonException e);

    void updateList(Cursor data);

    void onSaveState(Bundle outState);

    void onRestoreState(Bundle inState);
}
