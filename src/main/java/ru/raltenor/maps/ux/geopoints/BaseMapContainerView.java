/*
 * The contract the map container presenter drives. It supplies a Context for preferences and
 * services and receives progress, completion, error and Bundle state callbacks.
 */
package ru.raltenor.maps.ux.geopoints;

import android.content.Context;
import android.os.Bundle;

import ru.raltenor.base.mvp.ProgressView;
import ru.raltenor.base.mvp.StateView;
import ru.raltenor.base.services.ReasonException;

public interface BaseMapContainerView extends StateView, ProgressView {
    Context getContext();

    void onFinish();

    void onStartProgress();

    void onStopProgress();

    void onError(ReasonException re);

    void onRestoreState(Bundle bundle);

    void onSaveState(Bundle bundle);
}
