/*
 * Container screen that holds a content fragment plus a row of four filter toggles, each bound to
 * one flag of a shared GeoPointOptions: cash-out to useAltitude, offices to useLocation, cash-in
 * to useSensors and terminals to useGps. The options start from defaults with globally disabled
 * kinds switched off. They are reloaded from preferences in onResume and reach the toggles through
 * prepareBottomMenu on the UI thread. A toggle change writes its flag, saves the options and hands
 * them to the content fragment through setGeoPointOptions. Toggles hidden by the global options
 * are ignored both when syncing and when counting checked filters, and at least one visible filter
 * stays checked.
 */
package ru.raltenor.maps.ux.geopoints;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.base.fragment.LegalBaseFragment;
import ru.raltenor.utils.prefs.GeoPointPrefs;

/**
 * The type parameter named Fragment is the content fragment type, which receives options through
 * its setGeoPointOptions.
 */
public class BaseGeoPointFilterContainerFragment<Fragment extends FilterContentFragment> extends LegalBaseFragment {

    private Fragment contentFragment;
    /**
     * Volatile, so a value written on one thread, such as by the preferences load callback, is
     * seen by reads on another thread.
     */
    private volatile GeoPointPrefs.GeoPointOptions geoPointOptions;
    private ToggleButton tbAtmCashInFilter;
    private ToggleButton tbAtmCashOutFilter;
    private ToggleButton tbOfficeFilter;
    private ToggleButton tbTerminalFilter;

    /**
     * Options are built here so that listeners and setContentFragment have a value before the load
     * in onResume completes. Disabled kinds start switched off, matching the toggles that
     * onViewCreated hides.
     */
    public BaseGeoPointFilterContainerFragment() {
        geoPointOptions = new GeoPointPrefs.GeoPointOptions();
        if (RaltenorMaps.Options.cashOutDisabled)
            geoPointOptions.useAltitude = false;
        if (RaltenorMaps.Options.officesDisabled)
            geoPointOptions.useLocation = false;
        if (RaltenorMaps.Options.terminalsDisabled)
            geoPointOptions.useGps = false;
        if (RaltenorMaps.Options.cashInDisabled)
            geoPointOptions.useSensors = false;
    }

    /**
     * Counts toggles that are both visible and checked, and reports false until all four have been
     * bound. Example: offices and terminals are checked, but terminals are hidden, so the count is
     * 1 and the result is true.
     */
    private boolean isAnyFilterChecked() {
        int countActivated = 0;

        if (tbAtmCashOutFilter == null || tbOfficeFilter == null || tbAtmCashInFilter == null || tbTerminalFilter == null) {
            countActivated = 0;
        } else {
            if (tbAtmCashOutFilter.getVisibility() == View.VISIBLE && (tbAtmCashOutFilter.isChecked())) {
                countActivated++;
            }
            if (tbOfficeFilter.getVisibility() == View.VISIBLE && (tbOfficeFilter.isChecked())) {
                countActivated++;
            }
            if (tbAtmCashInFilter.getVisibility() == View.VISIBLE && (tbAtmCashInFilter.isChecked())) {
                countActivated++;
            }
            if (tbTerminalFilter.getVisibility() == View.VISIBLE && (tbTerminalFilter.isChecked())) {
                countActivated++;
            }
        }

        return countActivated > 0;
    }

    /**
     * Posted to the UI thread because it can be reached from the preferences load callback. It
     * waits for a content fragment, so the toggles are not synced before setContentFragment. When
     * a setChecked here changes a toggle's state, that toggle's listener writes the same flag back
     * and saves; the next pass finds the states equal, so the exchange settles.
     */
    private void prepareBottomMenu() {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(() -> {
            if (!isAdded())
                return;
            GeoPointPrefs.GeoPointOptions options = getGeoPointOptions();
            if (options == null || contentFragment == null)
                return;
            if (tbAtmCashOutFilter.getVisibility() == View.VISIBLE) {
                tbAtmCashOutFilter.setChecked(options.useAltitude);
            }
            if (tbOfficeFilter.getVisibility() == View.VISIBLE) {
                tbOfficeFilter.setChecked(options.useLocation);
            }
            if (tbAtmCashInFilter.getVisibility() == View.VISIBLE) {
                tbAtmCashInFilter.setChecked(options.useSensors);
            }
            if (tbTerminalFilter.getVisibility() == View.VISIBLE) {
                tbTerminalFilter.setChecked(options.useGps);
            }
        });
    }

    /**
     * Saves the current options object to preferences and returns that same object.
     */
    private GeoPointPrefs.GeoPointOptions saveGeoPointOptions() {
        GeoPointPrefs.GeoPointOptions options = getGeoPointOptions();
        GeoPointPrefs.saveOptions(getActivity(), options);
        return options;
    }

    public Fragment getContentFragment() {
        return contentFragment;
    }

    public GeoPointPrefs.GeoPointOptions getGeoPointOptions() {
        return geoPointOptions;
    }

    /**
     * True while the fragment in fl_mainContent is any BaseGeoPointFilterContainerFragment, not
     * necessarily this instance.
     */
    protected boolean isActiveFragment() {
        if (isAdded()) {
            androidx.fragment.app.Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_mainContent);
            if (fragment != null && fragment instanceof BaseGeoPointFilterContainerFragment) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads the saved options asynchronously, passing the current options along. The callback
        // stores the loaded options, forwards them to the content fragment and syncs the toggles
        // again.
        GeoPointPrefs.loadOptionsAsync(getActivity(), options -> {
            setGeoPointOptions(options);
            prepareBottomMenu();
        }, geoPointOptions);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tbAtmCashOutFilter = (ToggleButton) view.findViewById(R.id.tb_atmCashOut);
        if (RaltenorMaps.Options.cashOutDisabled)
            tbAtmCashOutFilter.setVisibility(View.GONE);

        tbOfficeFilter = (ToggleButton) view.findViewById(R.id.tb_officeFilter);
        if (RaltenorMaps.Options.officesDisabled)
            tbOfficeFilter.setVisibility(View.GONE);

        tbAtmCashInFilter = (ToggleButton) view.findViewById(R.id.tb_atmCashIn);
        if (RaltenorMaps.Options.cashInDisabled)
            tbAtmCashInFilter.setVisibility(View.GONE);

        tbTerminalFilter = (ToggleButton) view.findViewById(R.id.tb_atmTerm);
        if (RaltenorMaps.Options.terminalsDisabled)
            tbTerminalFilter.setVisibility(View.GONE);

        View llGeoPointFilter = view.findViewById(R.id.ll_geoPointFilter);
        // View.VISIBLE is 0 and View.GONE is 8, so the panel is hidden only when the sum is
        // exactly 24. For example, three toggles gone and one visible gives 8+8+8+0.
        int summaryVisibility = tbAtmCashInFilter.getVisibility() + tbOfficeFilter.getVisibility() + tbTerminalFilter.getVisibility() + tbAtmCashOutFilter.getVisibility();
        if (summaryVisibility == View.GONE * 3) {
            llGeoPointFilter.setVisibility(View.GONE);
        } else {
            llGeoPointFilter.setVisibility(View.VISIBLE);
        }
        //终端
        tbTerminalFilter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The listener runs after the state has changed. If this uncheck left no visible
            // toggle checked, the button is checked again, which fires this listener a second time
            // with isChecked true, so the flag ends up true and is saved. Example: only terminals
            // are checked, the user taps them, the count is 0, and the toggle is re-checked.
            if (!isAnyFilterChecked()) {
                buttonView.setChecked(true);
                return;
            }
            GeoPointPrefs.GeoPointOptions options = getGeoPointOptions();
            if (options == null)
                return;
            options.useGps = isChecked;
            updateGeoPointOptions();
        });
        //网点
        tbOfficeFilter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same rule as the terminal toggle, writing useLocation.
            if (!isAnyFilterChecked()) {
                buttonView.setChecked(true);
                return;
            }
            GeoPointPrefs.GeoPointOptions options = getGeoPointOptions();
            if (options == null)
                return;
            options.useLocation = isChecked;
            updateGeoPointOptions();
        });
        //入金机
        tbAtmCashInFilter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same rule as the terminal toggle, writing useSensors.
            if (!isAnyFilterChecked()) {
                buttonView.setChecked(true);
                return;
            }
            GeoPointPrefs.GeoPointOptions options = getGeoPointOptions();
            if (options == null)
                return;
            options.useSensors = isChecked;
            updateGeoPointOptions();
        });
        //ATM
        tbAtmCashOutFilter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same rule as the terminal toggle, writing useAltitude.
            if (!isAnyFilterChecked()) {
                buttonView.setChecked(true);
                return;
            }
            GeoPointPrefs.GeoPointOptions options = getGeoPointOptions();
            if (options == null)
                return;
            options.useAltitude = isChecked;
            updateGeoPointOptions();
        });
    }

    /**
     * Hands the content fragment the current options object itself. setGeoPointOptions, by
     * contrast, passes a new options object built from the current one.
     */
    public void setContentFragment(Fragment contentFragment) {
        this.contentFragment = contentFragment;
        if (this.contentFragment != null && this.geoPointOptions != null)
            this.contentFragment.setGeoPointOptions(this.geoPointOptions);
    }

    /**
     * Every options change flows through here: store the options, pass them on to the content
     * fragment if one is set, then sync the toggles.
     */
    public void setGeoPointOptions(GeoPointPrefs.GeoPointOptions geoPointOptions) {
        this.geoPointOptions = geoPointOptions;
        if (this.contentFragment != null)
            this.contentFragment.setGeoPointOptions(new GeoPointPrefs.GeoPointOptions(geoPointOptions));
        prepareBottomMenu();
    }

    /**
     * Saves first, then redistributes the options. prepareBottomMenu ends up posted twice, once
     * inside setGeoPointOptions and once here.
     */
    protected void updateGeoPointOptions() {
        setGeoPointOptions(saveGeoPointOptions());
        prepareBottomMenu();
    }
}
