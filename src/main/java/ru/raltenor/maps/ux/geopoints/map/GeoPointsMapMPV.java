/*
 * Abstract map fragment that owns its MVP presenters and drives them from the fragment lifecycle.
 * A subclass supplies createPresenter and post, and getPresenter creates and registers the main
 * presenter on demand. The shared presenterState records whether presenters were last started or
 * stopped, so a presenter registered later is brought to that same state. Every registered
 * presenter also receives state save and restore and is released on destroy.
 */
package ru.raltenor.maps.ux.geopoints.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.MapsInitializer;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.mvp.PresenterHelper;
import androidx.loader.app.LoaderManager;

/*
 * Класс, от которого следует наследоваться при написании фрагмента карты по паттерну MVP
 */

public abstract class GeoPointsMapMPV<P extends DataPresenter> extends SupportMapFragment
        implements LoaderAccess {

    /**
     * The state is NONE until the first startPresenters call, and after that it moves between
     * STARTED and STOPPED with the lifecycle.
     */
    private enum PresenterState {
        NONE, STARTED, STOPPED
    }

    private P presenter;

    private List<DataPresenter> registeredPresenters = new ArrayList<>();

    private PresenterState presenterState = PresenterState.NONE;

    public LoaderManager accessLoaderManager() {
        return getLoaderManager();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Replaces the presenter whenever needRecreatePresenter returns true, as decided by
     * PresenterHelper.isNullOrReleased. The new presenter is registered, so it is started or
     * stopped to match the fragment.
     */
    public P getPresenter() {
        if (needRecreatePresenter(presenter)) {
            presenter = createPresenter();
            registerPresenter(presenter);
        }

        return presenter;
    }

    public boolean needRecreatePresenter(DataPresenter presenter) {
        return PresenterHelper.isNullOrReleased(presenter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Presenters are started on both attach and resume. startPresenters ignores the call while
        // already STARTED, so onResume only restarts them after onStop.
        startPresenters();
    }

    @Override
    public void onDestroy() {
        P pres = presenter;
        presenter = null;
        if (pres != null) {
            pres.release();
        }

        // The loop always takes index 0 and unregisters it before releasing it, so the list drains
        // even though each removal shifts the remaining entries.
        while (!registeredPresenters.isEmpty()) {
            DataPresenter registeredPresenter = registeredPresenters.get(0);
            unregisterPresenter(registeredPresenter);
            registeredPresenter.release();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MapsInitializer.initialize(getActivity().getApplicationContext());
        startPresenters();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        int presentersCount = registeredPresenters.size();
        for (int i = 0; i < presentersCount; i++) {
            registeredPresenters.get(i).onSaveState(outState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        presenterState = PresenterState.STOPPED;

        for (int i = 0; i < registeredPresenters.size(); i++) {
            registeredPresenters.get(i).onStop();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        int presentersCount = registeredPresenters.size();
        for (int i = 0; i < presentersCount; i++) {
            registeredPresenters.get(i).onRestoreState(savedInstanceState);
        }
    }

    public void registerPresenter(DataPresenter presenter) {
        // Duplicates are ignored, so a presenter gets at most one catch-up onStart or onStop here.
        if (registeredPresenters.contains(presenter)) {
            return;
        }

        registeredPresenters.add(presenter);

        switch (presenterState) {
            case NONE:
                break;
            case STARTED:
                presenter.onStart();
                break;
            case STOPPED:
                presenter.onStop();
                break;
        }
    }

    protected void startPresenters() {
        if (PresenterState.STARTED.equals(presenterState)) {
            return;
        }

        presenterState = PresenterState.STARTED;

        int presentersCount = registeredPresenters.size();
        for (int i = 0; i < presentersCount; i++) {
            registeredPresenters.get(i).onStart();
        }
    }

    public void unregisterPresenter(DataPresenter presenter) {
        registeredPresenters.remove(presenter);
    }

    public abstract P createPresenter();

    // Всякий MVP View (как пассивный, так и активный) должен уметь делать свою работу в UI потоке
    @Override
    public abstract void post(Runnable action);
}
