package ru.raltenor.maps.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.Date;

import ru.raltenor.maps.R;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.prefs.GeoPointPrefs;

/**
 * Tracks device location through the Play services fused provider and warns the user when location
 * or Play services are missing. create stores the activity weakly, checks the providers and Play
 * services, and builds a high-accuracy request and a GoogleApiClient. start and stop connect and
 * disconnect that client, and onConnected subscribes to updates and forwards the last known fix.
 * Fixes reach the listener from setLocationListener through the throttle in notifyIfNeed. Dialog
 * throttling relies on timestamps in GeoPointPrefs and on statics shared by all instances.
 */
public class LocationHelper
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private final static String TAG = LocationHelper.class.getSimpleName();

    public final static int MILLISECONDS_PER_SECOND = 1000;

    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;

    /**
     * 1000 * 5 = 5000 ms.
     */
    public static final long UPDATE_INTERVAL =
            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final int LOCATION_TIMEOUT_MILLIS = 5000;

    /**
     * Shared by all instances, so only one no-GPS dialog can be open at a time. It is set when the
     * dialog is shown and cleared in the fragment's onDestroyView.
     */
    private volatile static Boolean gpsDialogShown = false;

    public static final int LOCATION_UPDATE_TIME_MILLIS = 10000;

    public static final int LOCATION_UPDATE_TIME_MILLIS_FAST = 5000;

    public static final int MINIMUM_NO_GPS_DIALOG_TIMEOUT = 30000;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, that is one hour.
     */
    public static final int SHOW_GOOGLE_MAP_ERROR_DIALOG_TIMEOUT = 60 * 60 * 1000;

    /**
     * Simple class name of the activity that last got the Play services dialog, so the dialog is
     * not shown twice in a row for the same screen.
     */
    private static String lastShowActivityNameGoogleApi;

    /*
     * Define a request code to send to Google Play services
     * This code is returned in Activity.onActivityResult
     */
    public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private GoogleApiClient googleApiClient;

    private WeakReference<AppCompatActivity> activityRef;

    private LocationListener locationListener;

    /**
     * Starting at the epoch makes the first fix always pass the throttle in notifyIfNeed.
     */
    private Date lastLocationUpdateTime = new Date(0L);

    private LocationRequest locationRequest;

    /**
     * Skips when a dialog is already open or when fewer than 30 s have passed since the stored
     * time. After "later" that stored time is now plus one hour, so the difference stays negative
     * and the dialog is hidden until about one hour and 30 s later. Needs activityRef to hold a
     * live activity.
     */
    private void buildAlertMessageNoGps() {

        if (gpsDialogShown != null && gpsDialogShown) {
            return;
        }
        long lastTime = getLastShowNoGpsDialogTime();
        if (System.currentTimeMillis() - lastTime < MINIMUM_NO_GPS_DIALOG_TIMEOUT) {
            return;
        }
        LocationDialogFragment locationDialogFragment = LocationDialogFragment.newInstance();
        locationDialogFragment.show(activityRef.get().getSupportFragmentManager(), "LocationDialogFragment");
        gpsDialogShown = true;
    }

    /**
     * Returns false whenever Play services are unavailable, whether or not a dialog is shown. The
     * error dialog appears at most once per hour and never twice in a row for the same activity
     * class. The time and the class name are recorded even when getErrorDialog returns null.
     */
    public boolean checkGooglePlayServices() {
        if (!isGoogleServiceAvailable()) {
            if (activityRef != null && activityRef.get() != null) {
                long lastShowTime = getLastShowGoogleApiDialogTime(activityRef.get());

                long currentTime = System.currentTimeMillis();

                if (currentTime - lastShowTime >= SHOW_GOOGLE_MAP_ERROR_DIALOG_TIMEOUT &&
                        !activityRef.get().isFinishing() &&
                        !activityRef.get().getClass().getSimpleName().equals(lastShowActivityNameGoogleApi)) {
                    int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activityRef.get());
                    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activityRef.get(),
                            CONNECTION_FAILURE_RESOLUTION_REQUEST);
                    if (errorDialog != null) {
                        errorDialog.show();
                    }
                    lastShowActivityNameGoogleApi = activityRef.get().getClass().getSimpleName();
                    updateLastShowGoogleApiDialogTime();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Dereferences activityRef without a null check, so it relies on create having set it. The
     * dialog is requested only when both the GPS and network providers are off.
     */
    public void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) activityRef.get()
                .getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGPSEnabled && !isNetworkEnabled) {
            buildAlertMessageNoGps();
        }
    }

    /**
     * Must run before start, since start does nothing while googleApiClient is null. When Play
     * services are missing it returns early and no client is built. An existing client is reused,
     * so calling create again only refreshes the activity and the request.
     */
    public void create(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
        checkGpsEnabled();
        if (!checkGooglePlayServices()) {
            return;
        }
        createLocationRequest();
        if (googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            googleApiClient = builder.build();
        }
    }

    /**
     * Set the update interval
     */
    protected void createLocationRequest() {
        Logger.i(TAG, "createLocationRequest");
        locationRequest = new LocationRequest();

        locationRequest.setInterval(LOCATION_UPDATE_TIME_MILLIS);

        locationRequest.setFastestInterval(LOCATION_UPDATE_TIME_MILLIS_FAST);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Removes location updates only while connected, then unregisters the callbacks. Nulling the
     * client makes later start and stop calls no-ops until create runs again.
     */
    public void destroy() {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
            googleApiClient.unregisterConnectionCallbacks(this);
            googleApiClient.unregisterConnectionFailedListener(this);
        }
        activityRef = null;
        locationListener = null;
        googleApiClient = null;
    }

    private long getLastShowGoogleApiDialogTime(Activity activity) {
        return GeoPointPrefs.getStore().getLong(activity, "last_show_not_map_api_dialog");
    }

    private long getLastShowNoGpsDialogTime() {
        return GeoPointPrefs.getStore().getLong(activityRef.get(), "last_show_not_gps_dialog");
    }

    public LocationListener getLocationListener() {
        return locationListener;
    }

    /**
     * Also returns true when there is no usable activity (none, collected or finishing), so
     * checkGooglePlayServices shows nothing in those cases.
     */
    public boolean isGoogleServiceAvailable() {
        return (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()
                || GooglePlayServicesUtil.isGooglePlayServicesAvailable(activityRef.get()) == ConnectionResult.SUCCESS);
    }

    public boolean isLocationConnected() {
        return googleApiClient == null ? false
                : (googleApiClient.isConnected() || googleApiClient.isConnecting());
    }

    /**
     * Subscribes with the request from createLocationRequest and also pushes the last known fix,
     * which may be null, through the same throttle.
     */
    @Override
    public void onConnected(Bundle bundle) {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, locationRequest, this);

        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        notifyIfNeed(location);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        notifyIfNeed(location);
    }

    /**
     * Forwards a fix only when a listener is set and more than 5000 ms have passed since the last
     * forwarded fix. For example, with fixes at 3 s and 6 s after a delivery, the 3 s fix is
     * dropped and the 6 s fix is delivered. Dropped fixes are not queued.
     */
    private void notifyIfNeed(Location location) {
        Date currentDate = new Date();
        if (getLocationListener() != null && currentDate.getTime() - lastLocationUpdateTime.getTime() > LOCATION_UPDATE_TIME_MILLIS_FAST) {
            getLocationListener().onLocationChanged(location);
            lastLocationUpdateTime = currentDate;
        }
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * start and stop are synchronized with each other, but not with create or destroy.
     */
    public synchronized void start() {
        if (googleApiClient == null) {
            return;
        }
        googleApiClient.connect();
    }


    public synchronized void stop() {
        if (googleApiClient == null) {
            return;
        }
        googleApiClient.disconnect();
    }

    /**
     * Stores now plus one hour under the no-GPS key, so buildAlertMessageNoGps suppresses the
     * dialog for roughly the next hour.
     */
    private static void updateLastShowDialogTimeOneHour(Activity activity) {
        if (activity == null) {
            return;
        }
        long time = System.currentTimeMillis() + SHOW_GOOGLE_MAP_ERROR_DIALOG_TIMEOUT;
        GeoPointPrefs.getStore().putLong(activity, "last_show_not_gps_dialog", time);
    }

    private void updateLastShowGoogleApiDialogTime() {
        long time = System.currentTimeMillis();
        GeoPointPrefs.getStore().putLong(activityRef.get(), "last_show_not_map_api_dialog", time);
    }

    /**
     * Dialog offering to open the system location settings; ticking its "later" checkbox postpones
     * the next no-GPS prompt.
     */
    public static class LocationDialogFragment extends DialogFragment implements View.OnClickListener {

        private Button btClose;
        private Button btAgree;
        private CheckBox cbLater;

        public static LocationDialogFragment newInstance() {

            LocationDialogFragment locationDialogFragment = new LocationDialogFragment();
            locationDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            return locationDialogFragment;
        }

        @Override
        public void onClick(View v) {
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Resource ids are not constants in a library module, so no switch here
            int id = v.getId();
            // Only the agree button opens location settings; any click, including close, then
            // dismisses the dialog.
            if (id != R.id.bt_close && id == R.id.bt_agree) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);
            }
            dismissAllowingStateLoss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.raltenor_maps_fragment_dialog_location, container);
            return view;
        }

        /**
         * Clears the shared flag so buildAlertMessageNoGps can show a dialog again, and records
         * the postponement if the checkbox was ticked, before the view goes away.
         */
        @Override
        public void onDestroyView() {
            gpsDialogShown = false;
            if (cbLater != null && cbLater.isChecked()) {
                updateLastShowDialogTimeOneHour(getActivity());
            }
            super.onDestroyView();
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            cbLater = (CheckBox) v.findViewById(R.id.cb_later);
            btClose = (Button) v.findViewById(R.id.bt_close);
            btAgree = (Button) v.findViewById(R.id.bt_agree);
            btClose.setOnClickListener(this);
            btAgree.setOnClickListener(this);
        }

    }

}
