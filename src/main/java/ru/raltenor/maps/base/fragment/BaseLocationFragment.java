/*
 * Ties an optional LocationHelper to the fragment lifecycle, with the fragment itself as the
 * listener, so subclasses receive the updates. The helper exists only if
 * setHasListenLocation(true) ran before onActivityCreated. It is started in onStart, stopped in
 * onStop and destroyed in onDestroy.
 */
package ru.raltenor.maps.base.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationListener;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.maps.base.LocationHelper;

/** Фрагмент, получающий местоположение через {@link LocationHelper}, если включено {@link #setHasListenLocation}. */
public abstract class BaseLocationFragment<P extends DataPresenter> extends BaseRefreshFragment<P> implements LocationListener {

    private LocationHelper locationHelper;

    private boolean hasListenLocation = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (hasListenLocation) {
            locationHelper = new LocationHelper();
            locationHelper.setLocationListener(this);
            // The host activity must be an AppCompatActivity, or this cast throws.
            locationHelper.create((AppCompatActivity) getActivity());
        }
    }

    @Override
    public void onDestroy() {
        if (locationHelper != null) {
            locationHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting is skipped without fine location permission; each onStart checks again, so a
        // later grant takes effect when the fragment next starts.
        if (locationHelper != null && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationHelper.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }

    public void setHasListenLocation(boolean hasListenLocation) {
        this.hasListenLocation = hasListenLocation;
    }
}
