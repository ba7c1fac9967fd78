/*
 * The base map fragment for discounts. onCreateView wraps the map's own view in a
 * MapWrapperLayout, and onMapReady initialises that wrapper with the marker pin's height plus its
 * vertical offset. Long work such as adding markers runs through runStoppableAction(): each call
 * starts a new thread and flags the previous action as stopped. Only one action is current at a
 * time. A StoppableRunnable posts back to the UI through runOnUiThread() or the shared main-thread
 * handler.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import ru.raltenor.discounts.ui.MapWrapperLayout;
import ru.raltenor.discounts.ux.geopoints.BitmapDescriptorHelper;

/**
 * Карта скидок: обёртка для окон маркеров и фоновое добавление маркеров, которое можно остановить.
 */
public abstract class BaseDiscountMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    /**
     * Bound to the main looper, so anything posted from a worker thread runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BitmapDescriptorHelper bmpHelper;
    private MapWrapperLayout mapWrapperLayout;
    private StoppableRunnable currentAction;

    public static boolean checkGooglePlayServicesAvailable(Activity activity) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    public BitmapDescriptorHelper getBmpHelper() {
        if (bmpHelper == null) {
            // Needs an attached activity. Created once and shared by onMapReady and subclasses.
            bmpHelper = new BitmapDescriptorHelper(getActivity());
        }
        return bmpHelper;
    }

    public MapWrapperLayout getMapWrapperLayout() {
        return mapWrapperLayout;
    }

    public Handler getHandler() {
        return handler;
    }

    public void runOnUiThread(Runnable action) {
        // On the main thread the action runs at once, synchronously. From any other thread it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    public void runStoppableAction(StoppableRunnable action) {
        // The previous action only gets its flag set. Its thread is not interrupted and keeps
        // running until it checks isStopped().
        stopAction();
        currentAction = action;
        // Each call starts a fresh, unpooled thread.
        new Thread(action).start();
    }

    public void stopAction() {
        if (currentAction != null) {
            // The flag is volatile, so the worker thread sees it without locking.
            currentAction.stopped = true;
            currentAction = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mapWrapperLayout = new MapWrapperLayout(getActivity());
        // The map view becomes the wrapper's child, and the wrapper is what the fragment returns
        // as its view.
        mapWrapperLayout.addView(view);
        return mapWrapperLayout;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // onCreateView must have run first, since the wrapper is created there. With a pin height
        // of 40 and an offset of 10, the wrapper gets 50.
        mapWrapperLayout.init(googleMap, getBmpHelper().getPinHeight() + getBmpHelper().getYOffset());
    }

    /**
     * run() checks the flag once before action(). Stopping after that has no effect unless
     * action() polls isStopped() itself.
     */
    public abstract static class StoppableRunnable implements Runnable {
        private volatile boolean stopped;

        public abstract void action();

        public boolean isStopped() {
            return stopped;
        }

        @Override
        public void run() {
            if (!stopped) {
                action();
            }
        }
    }
}
