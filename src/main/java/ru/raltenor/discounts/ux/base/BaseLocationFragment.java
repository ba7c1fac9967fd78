/*
 * Fragment base that can own a LocationHelper and receive its updates. The helper exists only if
 * setHasListenLocation(true) ran before onActivityCreated. It starts in onStart once the host
 * activity, cast to CompatibilityBridgeShort, reports the location permission as granted, stops in
 * onStop and is destroyed in onDestroy.
 */
package ru.raltenor.discounts.ux.base;

import android.location.Location;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.LocationListener;

import ru.raltenor.discounts.ui.widget.CompatibilityBridgeShort;

public abstract class BaseLocationFragment extends BaseFragment implements LocationListener {

    private LocationHelper locationHelper;

    private boolean hasListenLocation = false;

    public LocationHelper getLocationHelper() {
        return locationHelper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (hasListenLocation) {
            locationHelper = new LocationHelper();
            locationHelper.setLocationListener(this);
            locationHelper.create((AppCompatActivity) getActivity(), getView());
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
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStart() {
        super.onStart();
        ((CompatibilityBridgeShort)getActivity()).checkLocationPermission(() -> {
            if (locationHelper != null) {
                locationHelper.start();
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }

    /**
     * Read only in onActivityCreated, so setting it after that point has no effect on this
     * instance.
     */
    public void setHasListenLocation(boolean hasListenLocation) {
        this.hasListenLocation = hasListenLocation;
    }
}
