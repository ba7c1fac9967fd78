/*
 * Tracks the device location through Google Play services' fused location provider for one
 * activity, and prompts the user when location providers are off or Play services are unavailable.
 * The expected order is create, then start to connect, stop to disconnect and destroy to release
 * the client. Once connected, onConnected requests periodic high-accuracy updates, and every fix
 * is stored and forwarded to an optional listener. The activity and listener are held weakly. A
 * no-location dialog fragment and the Play services error dialog are throttled by timestamps
 * stored through PrefsMain and by static fields shared across instances.
 */
package ru.raltenor.discounts.ux.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.Logger;
import ru.raltenor.discounts.utils.PrefsMain;
import ru.raltenor.discounts.utils.location.LocationConstants;

public class LocationHelper implements

        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = LocationHelper.class.getSimpleName();

    /**
     * Updates are requested every 10 s, but fixes may arrive as often as every 5 s.
     */
    public static final int LOCATION_UPDATE_TIME_MILLIS = 10000;
    public static final int LOCATION_UPDATE_TIME_MILLIS_FAST= 5000;
    /**
     * Both timeouts are compared against times read from preferences: 30 s since the stored
     * no-location time, and one hour since the last Play services error dialog.
     */
    public static final int MINIMUM_NO_GPS_DIALOG_TIMEOUT = 30000;
    public static final int SHOW_GOOGLE_MAP_ERROR_DIALOG_TIMEOUT = 60 * 60 * 1000; // one hour
    /**
     * Static, so only one no-location dialog is shown at a time across all helpers. It is reset
     * when the dialog is dismissed or destroyed.
     */
    private static volatile Boolean gpsDialogShown = false;
    /**
     * Simple class name of the activity that last showed the Play services dialog. While this
     * process lives, a second dialog is not shown for the same activity class, even after the hour
     * passes.
     */
    private static String lastShowActivityNameGoogleApi;

    private WeakReference<AppCompatActivity> activityRef;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private Location currentLocation;
    private WeakReference<LocationListener> locationListenerRef;
    private String lastLocationUpdateTime;

    /**
     * activityRef must be set before checkGpsEnabled, which dereferences it. When Play services
     * are unavailable no client is built, so start, stop and destroy later return early.
     */
    public void create(AppCompatActivity activity, View rootLayout) {
        activityRef = new WeakReference<>(activity);
        checkGpsEnabled(rootLayout);
        if (!checkGooglePlayServices()) {
            return;
        }
        createLocationRequest();
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity.getApplicationContext());
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        googleApiClient = builder.build();
    }

    public void destroy() {
        if (googleApiClient == null) {
            return;
        }
        // Updates are only removed while connected. Callbacks are unregistered either way, so this
        // helper receives no further connection events.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.unregisterConnectionCallbacks(this);
        googleApiClient.unregisterConnectionFailedListener(this);
        googleApiClient = null;
        activityRef = null;
    }

    /**
     * Connecting is asynchronous; location updates begin in onConnected, not here.
     */
    public synchronized void start() {
        if (googleApiClient == null) {
            return;
        }
        googleApiClient.connect();
    }

    protected void createLocationRequest() {
        Logger.i(TAG, "createLocationRequest");
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(LOCATION_UPDATE_TIME_MILLIS);
        locationRequest.setFastestInterval(LOCATION_UPDATE_TIME_MILLIS_FAST);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    public synchronized void stop() {
        if (googleApiClient == null) {
            return;
        }
        googleApiClient.disconnect();

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                // Returns without requesting updates only when a live activity holds neither fine
                // nor coarse permission. If the activity is gone, the check is skipped and updates
                // are requested anyway.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
        }
        startLocationUpdates();
        // The last known fix is delivered right away so the listener need not wait for the first
        // update. It may be null when no fix exists yet.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (currentLocation != null && locationListenerRef != null && locationListenerRef.get() != null) {
            locationListenerRef.get().onLocationChanged(currentLocation);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        // Records the wall-clock time the fix arrived, formatted in the default locale, not the
        // location's own timestamp.
        lastLocationUpdateTime = DateFormat.getTimeInstance().format(new Date());
        if (locationListenerRef != null && locationListenerRef.get() != null) {
            locationListenerRef.get().onLocationChanged(location);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public boolean checkGooglePlayServices() {
        boolean gmsAvailable = isGoogleServiceAvailable();
        if (gmsAvailable == false) {
            // The error dialog is shown only if all of these hold: the activity is alive and not
            // finishing, at least an hour has passed since the stored time, and the activity class
            // differs from the last one that showed it. The timestamp is updated even if
            // getErrorDialog returns null.
            if (activityRef != null && activityRef.get() != null
                    && System.currentTimeMillis() - getLastShowGoogleApiDialogTime(activityRef.get())
                    >= SHOW_GOOGLE_MAP_ERROR_DIALOG_TIMEOUT && !activityRef.get().isFinishing()
                    && !activityRef.get().getClass().getSimpleName().equals(lastShowActivityNameGoogleApi)) {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(GooglePlayServicesUtil.isGooglePlayServicesAvailable(activityRef.get()), activityRef.get(), LocationConstants.CONNECTION_FAILURE_RESOLUTION_REQUEST);
                if (errorDialog != null) {
                    errorDialog.show();
                }
                lastShowActivityNameGoogleApi = activityRef.get().getClass().getSimpleName();
                updateLastShowGoogleApiDialogTime();
            }
            // Returns false whether or not a dialog was shown.
            return false;
        }
        return true;
    }

    @SuppressWarnings("ConstantConditions")
    private void buildAlertMessageNoGps(View rootLayout) {
        if (gpsDialogShown != null && gpsDialogShown == true) {
            return;
        }
        if (rootLayout == null) {
            return;
        }
        // After the user ticks the later box, the stored time is now plus one hour. With the 30 s
        // gap, the dialog can return no sooner than 3630 s later: 3600000 + 30000 ms.
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing() &&
                System.currentTimeMillis() - getLastShowNoGpsDialogTime() >= MINIMUM_NO_GPS_DIALOG_TIMEOUT) {
            LocationDialogFragment.newInstance().show(activityRef.get().getSupportFragmentManager(),
                    "LocationDialogFragment");
            gpsDialogShown = true;
        }
    }

    public void checkGpsEnabled(View rootLayout) {
        if (rootLayout == null) {
            return;
        }
        // Only the GPS and network providers are checked, and the prompt is built only when both
        // are off.
        LocationManager locationManager = (LocationManager) activityRef.get().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            buildAlertMessageNoGps(rootLayout);
        }
    }

    private long getLastShowNoGpsDialogTime() {
        return PrefsMain.getExchanger().readLong(activityRef.get(), "last_show_not_gps_dialog");
    }

    private static long getLastShowGoogleApiDialogTime(Activity activity) {
        return PrefsMain.getExchanger().readLong(activity, "last_show_not_map_api_dialog");
    }

    /**
     * Reports false only when a live, non-finishing activity is available and Play services return
     * anything but SUCCESS. With no activity it returns true.
     */
    public boolean isGoogleServiceAvailable() {
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()
                && GooglePlayServicesUtil.isGooglePlayServicesAvailable(activityRef.get()) != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    private void updateLastShowGoogleApiDialogTime() {
        long currentTime = System.currentTimeMillis();
        PrefsMain.getExchanger().writeLong(activityRef.get(), "last_show_not_map_api_dialog", currentTime);
    }

    private static void updateLastShowDialogTimeOneHour(Activity activity) {
        if (activity != null && activity.getApplicationContext() != null) {
            // Writes the current time plus one hour, so buildAlertMessageNoGps treats the last
            // show as lying in the future.
            long currentTimeAndHour = System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS;
            PrefsMain.getExchanger().writeLong(activity.getApplicationContext(),
                    "last_show_not_gps_dialog", currentTimeAndHour);
        }
    }

    /**
     * Also true while a connection is still in progress.
     */
    public boolean isLocationConnected() {
        if (googleApiClient == null) {
            return false;
        }
        return googleApiClient.isConnected() || googleApiClient.isConnecting();
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Held weakly, so the listener must be kept alive elsewhere or it silently stops receiving
     * fixes.
     */
    public void setLocationListener(LocationListener locationListener) {
        this.locationListenerRef = new WeakReference<>(locationListener);
    }

    public String getLastLocationUpdateTime() {
        return lastLocationUpdateTime;
    }

    public static class LocationDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

        private CheckBox cbLater;
        private Button btClose;
        private Button btAgree;

        public LocationDialogFragment() {
        }

        public static LocationDialogFragment newInstance() {
            LocationDialogFragment dialogFragment = new LocationDialogFragment();
            // 1 = no title style
            dialogFragment.setStyle(1, 0);
            return dialogFragment;
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks once detached or while the activity is finishing. Otherwise both
            // buttons dismiss the dialog, and the agree button first opens the system location
            // settings.
            if (!isAdded()) {
                return;
            }
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (v.getId()) {
                case R.id.bt_close: {
                    break;
                }
                case R.id.bt_agree: {
                    Intent gpsOptionsIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivity(gpsOptionsIntent);
                    break;
                }
                default: {
                    break;
                }
            }
            // Allowing state loss lets the dismiss go through even after the activity has saved
            // its state.
            dismissAllowingStateLoss();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_dialog_location, container);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Override
        public void onDestroy() {
            // The shared flag is cleared here and in onDismiss so a destroyed dialog never blocks
            // later prompts.
            gpsDialogShown = false;
            super.onDestroy();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            gpsDialogShown = false;
            // Only a ticked later box postpones the next prompt; closing without it leaves the
            // stored time unchanged.
            if (cbLater != null && cbLater.isChecked()) {
                LocationHelper.updateLastShowDialogTimeOneHour(getActivity());
            }
            super.onDismiss(dialog);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            cbLater = (CheckBox) view.findViewById(R.id.cb_later);
            btClose = (Button) view.findViewById(R.id.bt_close);
            btAgree = (Button) view.findViewById(R.id.bt_agree);
            btClose.setOnClickListener(this);
            btAgree.setOnClickListener(this);
        }

    }

}
