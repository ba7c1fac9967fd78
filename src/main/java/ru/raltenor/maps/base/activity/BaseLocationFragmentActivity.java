/*
 * A base activity that asks for fine-location permission, then starts location updates through a
 * LocationHelper. startListenLocation() either requests the permission and returns, or creates the
 * helper on first use and starts it. The permission result and a resolution result with RESULT_OK
 * both call it again. Each location fix is handed to the geo-point ordering service, and the
 * helper is destroyed with the activity.
 */
package ru.raltenor.maps.base.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationListener;

import ru.raltenor.maps.base.LocationHelper;
import ru.raltenor.maps.services.GeoPointOrderUpdateService;

/** Активити, запрашивающая разрешение на местоположение и следящая за ним. */
public abstract class BaseLocationFragmentActivity extends AppCompatActivity implements LocationListener {

    /**
     * Request code that onRequestPermissionsResult uses to recognise its own permission reply.
     */
    private static final int REQUEST_LOCATION = 2;

    private LocationHelper locationHelper;

    public void startListenLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Returns straight away. Listening resumes only if onRequestPermissionsResult later
            // reports a grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        if (locationHelper == null) {
            // Created once per activity. The listener is set before create(), so updates reach
            // onLocationChanged.
            locationHelper = new LocationHelper();
            locationHelper.setLocationListener(this);
            locationHelper.create(this);
        }
        // Called on every startListenLocation(), including a repeat after a grant or a resolution.
        locationHelper.start();
    }

    /** Пользователь отказал в доступе к местоположению. */
    protected void onLocationDenied() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION) {
            return;
        }
        // An empty result array, as happens when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startListenLocation();
        } else {
            onLocationDenied();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the user resolves a connection failure and returns with RESULT_OK, listening is
        // retried.
        if (requestCode == LocationHelper.CONNECTION_FAILURE_RESOLUTION_REQUEST && resultCode == RESULT_OK) {
            startListenLocation();
        }
    }

    @Override
    protected void onDestroy() {
        if (locationHelper != null) {
            // Released before super.onDestroy(), so location callbacks stop while the activity
            // still exists.
            locationHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Uses the application context, so the service call does not hold this activity.
        GeoPointOrderUpdateService.startUpdateLocation(getApplicationContext(), location);
    }
}
