/*
 * Activity base that listens for device location and sends each fix to DiscountOrderUpdateService.
 * onCreate builds a LocationHelper and asks for fine location permission. The helper starts once
 * permission is granted, checks permission again after a successful connection resolution result,
 * and is destroyed in onDestroy. Repeated denials show a delayed snackbar that opens this app's
 * system settings, and fragments reach the same permission check through CompatibilityBridgeShort.
 */
package ru.raltenor.discounts.ux.base;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.location.LocationListener;
import com.google.android.material.snackbar.Snackbar;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.service.DiscountOrderUpdateService;
import ru.raltenor.discounts.ui.widget.CompatibilityBridgeShort;
import ru.raltenor.discounts.utils.Logger;
import ru.raltenor.discounts.utils.PrefsMain;
import ru.raltenor.discounts.utils.location.LocationConstants;

public abstract class BaseLocationFragmentActivity extends BaseVisibleFragmentActivity implements LocationListener, CompatibilityBridgeShort {

    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_SETTINGS = 2;

    private LocationHelper locationHelper;
    /**
     * Delay in milliseconds before the denial snackbar appears.
     */
    private static final long SNACKBAR_DELAY = 1000;

    /**
     * Created on first use and reused afterwards.
     */
    private ThemeContainer getThemeController() {
        if (themeController == null) {
            themeController = new ThemeContainerController();
        }
        return themeController;
    }

    /**
     * Skipped when the activity is finishing or has no content view. The action opens the app
     * details screen for this package, and a missing settings activity is only logged.
     */
    private Runnable snackBarRunnable = () -> {
        final View parent = findViewById(android.R.id.content);
        if (isFinishing() || parent == null) {
            return;
        }
        final String textMessage = getString(R.string.dostup_otkl_location);
        final String btnCaption = getString(R.string.nastroiki);
        Snackbar.make(parent, textMessage, Snackbar.LENGTH_LONG)
                .setAction(btnCaption, v -> {
                    // открыть страницу настроек приложения
                    Uri packageUri = Uri.parse("package:" + getPackageName());
                    Intent permissionsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                    permissionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivityForResult(permissionsIntent, REQUEST_SETTINGS);
                    } catch (ActivityNotFoundException e) {
                        Logger.e(e);
                    }
                })
                .show();
    };

    private ThemeContainer themeController;

    private class LocationPermissionListener implements PermissionListener {

        private final Runnable action;

        @Override
        public int getRequestCode() {
            return REQUEST_LOCATION;
        }

        @Override
        public void onPermissionDenied() {
            // The flag defaults to true and is written false on every denial. So the first denial
            // shows nothing, and each later one schedules the snackbar one second later.
            boolean beFirsTime = PrefsMain.getExchanger()
                    .readBoolean(BaseLocationFragmentActivity.this, "IS_FIRST_LOCATION_DENY", Boolean.TRUE);
            PrefsMain.getExchanger().getEditor(BaseLocationFragmentActivity.this)
                    .putBoolean("IS_FIRST_LOCATION_DENY", false)
                    .apply();
            if (!beFirsTime) {
                View parentView = findViewById(android.R.id.content);
                if (parentView != null) {
                    parentView.postDelayed(snackBarRunnable, SNACKBAR_DELAY);
                }
            }
        }

        @Override
        public void onPermissionGranted() {
            // The caller's action runs only on grant; a null action means nothing runs.
            if (action != null) {
                action.run();
            }
        }

        private LocationPermissionListener(Runnable action) {
            this.action = action;
        }
    }

    @Override
    public void checkLocationPermission(Runnable action) {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // Uses the inherited requestPermission with a rationale string, and the listener reports
        // REQUEST_LOCATION as its request code.
        requestPermission(permission
                , getString(R.string.discount_location_permission)
                , new LocationPermissionListener(action));
    }

    /**
     * Подключены ли сервисы геолокации.
     */
    public boolean isLocationServiceConnected() {
        // False before onCreate has made the helper; after that it reflects the helper's own
        // connection state.
        if (locationHelper == null) {
            return false;
        }
        return locationHelper.isLocationConnected();
    }

    /**
     * Проверка текущей темы через контроллер тем.
     */
    @Override
    public boolean isThemeRaltenor() {
        return getThemeController().isThemeRaltenor();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LocationConstants.CONNECTION_FAILURE_RESOLUTION_REQUEST: {
                if (RESULT_OK == resultCode) {
                    checkLocationPermission(() -> {
                        if (locationHelper != null) {
                            locationHelper.start();
                        }
                    });
                }
                break;
            }
            default: {
                onBaseActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public boolean isVisibleOptionsMenu() {
        return true;
    }

    /**
     * Default handling passes the result to the superclass.
     */
    protected void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startListenLocation();
    }

    @Override
    protected void onDestroy() {
        if (locationHelper != null) {
            locationHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Sends the application context rather than the activity, together with the new fix.
        DiscountOrderUpdateService.startUpdateLocation(getApplicationContext(), location);
    }

    private void startListenLocation() {
        locationHelper = new LocationHelper();
        locationHelper.setLocationListener(this);
        // No view is passed for the activity-level helper.
        locationHelper.create(this, null);
        // The start action runs only after permission is granted. On denial the helper stays
        // created but not started.
        checkLocationPermission(() -> {
            if (locationHelper != null) {
                locationHelper.start();
            }
        });
    }

} //public abstract class BaseLocationFragmentActivity
