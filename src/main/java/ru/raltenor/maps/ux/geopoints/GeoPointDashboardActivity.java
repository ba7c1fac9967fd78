/*
 * Hosts the geo points container fragment under an action bar whose home button acts as back. When
 * location access is denied, a stored flag decides whether to post a delayed Snackbar. The
 * Snackbar's action opens this app's system settings page. The pending Snackbar is removed in
 * onStop, so it cannot appear after the activity stops.
 */
package ru.raltenor.maps.ux.geopoints;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import ru.raltenor.maps.R;
import ru.raltenor.maps.base.activity.BaseLocationFragmentActivity;
import ru.raltenor.maps.ui.CustomMenuInflater;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.prefs.PrefsUtils;

public class GeoPointDashboardActivity extends BaseLocationFragmentActivity {
    /**
     * The request code used when the app details settings screen is launched for a result.
     */
    public static final int REQUEST_PERMISSION_SETTINGS = 1;
    /**
     * The delay in milliseconds before the permission reminder Snackbar appears.
     */
    private static final int SNACKBAR_DELAY = 1000;
    private static final String PREF_NAME_VERSION = "PREF_NAME_VERSION";
    private static final int PREFS_VERSION = 0;
    FrameLayout flRoot;
    /**
     * This runs after a delay, so it checks again that the root view exists and the activity is
     * not finishing before it builds the Snackbar.
     */
    private Runnable snackBarRunnable = new Runnable() {
        public void run() {
            if (GeoPointDashboardActivity.this.flRoot != null && !GeoPointDashboardActivity.this.isFinishing()) {
                final String snackBarMessage = GeoPointDashboardActivity.this.getString(R.string.location_permission_snackbar);
                final String actionText = GeoPointDashboardActivity.this.getString(R.string.nastroyki);
                Snackbar snackbar = Snackbar.make(GeoPointDashboardActivity.this.flRoot, snackBarMessage, Snackbar.LENGTH_LONG);
                snackbar.setAction(actionText, new View.OnClickListener() {
                    public void onClick(View view) {
                        // A "package:" URI naming this app makes the details settings screen open
                        // on this app's own page.
                        Uri uri = Uri.parse("package:" + GeoPointDashboardActivity.this.getPackageName());
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            GeoPointDashboardActivity.this.startActivityForResult(i, REQUEST_PERMISSION_SETTINGS);
                        } catch (ActivityNotFoundException anfex) {
                            Logger.logException(anfex);
                        }
                    }
                });
                snackbar.show();
            }
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, GeoPointDashboardActivity.class);
    }

    private void remindUserAboutSettings() {
        // Posting on flRoot ties the delay to that view's message queue, which lets onStop cancel
        // it with removeCallbacks.
        flRoot.postDelayed(snackBarRunnable, SNACKBAR_DELAY);
    }

    public static void start(Context context) {
        context.startActivity(GeoPointDashboardActivity.createIntent(context));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        setContentView(R.layout.raltenor_maps_activity_geo_point_dashboard);
        flRoot = (FrameLayout) findViewById(R.id.fl_fragmentRoot);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setTitle(R.string.ofisy_i_bankomaty);
        }
        // After a recreation the fragment manager restores the existing fragment, so a new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_fragmentContent, GeoPointsContainerFragment.newInstance());
            ft.commit();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater;
        // On API levels below HONEYCOMB the menu is inflated through CustomMenuInflater instead of
        // the platform inflater.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            inflater = getMenuInflater();
        } else {
            inflater = new CustomMenuInflater(this);
        }
        inflater.inflate(R.menu.legal_main_menu, menu);
        return true;
    }

    protected void onLocationDenied() {
        // "key_first_location_deny" is paired with true, and the write callback always sets it to
        // false. The reminder is scheduled only when the read callback receives false for that
        // key.
        PrefsUtils.applyDefaultOptions(this, new String[]{"key_first_location_deny"}, new Object[]{true}, new PrefsUtils.PrefsCallback() {
            public void read(String key, Object value) {
                if ("key_first_location_deny".equals(key) && !(Boolean) value) {
                    remindUserAboutSettings();
                }
            }

            public void write(SharedPreferences.Editor editor) {
                editor.putBoolean("key_first_location_deny", false);
            }

            public boolean needToWrite() {
                return true;
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onStop() {
        super.onStop();
        // Cancels a reminder that was posted but has not run yet.
        flRoot.removeCallbacks(snackBarRunnable);
    }
}
