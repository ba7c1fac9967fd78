/*
 * Contract the list presenter drives: result delivery, general and typed progress start and stop,
 * state save and restore, the current loader strategy and a Context for preference and service
 * calls.
 */
package ru.raltenor.maps.ux.geopoints.list;

import android.content.Context;
import android.os.Bundle;

import ru.raltenor.base.mvp.ProgressView;
import ru.raltenor.base.mvp.StateView;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public interface GeoPointsListView extends StateView, ProgressView {
    void onGeoPointsLoadFinish(GeoPointUIResponse response);

    MapLoaderStrategy getMapLoaderStrategy();

    void onError(ReasonException reasonException);

    void onStartProgress();

    void onStopProgress();

    void onRestoreState(Bundle bundle);

    void onSaveState(Bundle bundle);

    Context getContext();

    /**
     * FIRST marks the initial load; RELOAD covers both reloads and diff updates in the presenter.
     */
    public enum ProgressType {
        FIRST,
        RELOAD
    }

    void onStartProgress(ProgressType type);
    void onStopProgress(ProgressType type);
}
