/*
 * Hosts the geo point list inside a container fragment and adds a menu with a switch to the map.
 * Filter text, a selected GeoPoint and ATM and office id arrays travel through the fragment
 * arguments, are read back in onCreate, and are passed to a new GeoPointsListFragment each time
 * the view is created. The delegate set from outside is handed to that child list and is also used
 * when the map item is chosen, so it needs to be set before onViewCreated runs for the child to
 * receive it.
 */
package ru.raltenor.maps.ux.geopoints.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.utils.DrawableUtils;
import ru.raltenor.maps.ux.geopoints.BaseGeoPointFilterContainerFragment;
import ru.raltenor.maps.ux.geopoints.BaseMapContainerFragment;

public class GeoPointListContainerFragment extends BaseGeoPointFilterContainerFragment<GeoPointsListFragment> {

    private static final String TAG = GeoPointListContainerFragment.class.getSimpleName();
    /**
     * Argument keys are prefixed with the class's simple name so they stay distinct within the
     * Bundle.
     */
    private static final String EXTRA_GEO_POINT_ROW = TAG + "::extra_geo_point_row";
    private static final String EXTRA_FILTER = TAG + "::extra_filter";
    private static final String EXTRA_ATM_IDS = TAG + "::extra_atm_ids";
    private static final String EXTRA_OFFICE_IDS = TAG + "::extra_office_ids";
    private String filter;
    private GeoPoint geoPoint;
    private long[] atmIds;
    private long[] officeIds;
    private GeoPointsListFragment.GeoPointsListFragmentDelegate delegate;

    /**
     * Only non-null values are stored, so onCreate uses containsKey to tell a missing value from a
     * present one; absent values leave the matching fields null.
     */
    protected static Bundle buildArgs(String filter, GeoPoint row, long[] atmIds, long[] officeIds) {
        Bundle args = new Bundle();

        if (row != null)
            args.putSerializable(EXTRA_GEO_POINT_ROW, row);
        if (filter != null)
            args.putString(EXTRA_FILTER, filter);
        if (atmIds != null)
            args.putLongArray(EXTRA_ATM_IDS, atmIds);
        if (officeIds != null)
            args.putLongArray(EXTRA_OFFICE_IDS, officeIds);

        return args;
    }

    public static GeoPointListContainerFragment newInstance(String filter, GeoPoint row, long[] atmIds, long[] officeIds) {
        GeoPointListContainerFragment fragment = new GeoPointListContainerFragment();
        fragment.setArguments(buildArgs(filter, row, atmIds, officeIds));
        return fragment;
    }

    public GeoPointsListFragment.GeoPointsListFragmentDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(GeoPointsListFragment.GeoPointsListFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey(EXTRA_FILTER))
                this.filter = args.getString(EXTRA_FILTER);
            if (args.containsKey(EXTRA_GEO_POINT_ROW))
                this.geoPoint = (GeoPoint) args.getSerializable(EXTRA_GEO_POINT_ROW);
            if (args.containsKey(EXTRA_ATM_IDS))
                this.atmIds = args.getLongArray(EXTRA_ATM_IDS);
            if (args.containsKey(EXTRA_OFFICE_IDS))
                this.officeIds = args.getLongArray(EXTRA_OFFICE_IDS);
        }
    }

    @Override
    public void onCreateActionBarOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateActionBarOptionsMenu(menu, inflater);
        if (isActiveFragment()) {
            inflater.inflate(R.menu.legal_menu_geo_points_list, menu);

            // Every item's icon is recoloured with the configured menu icon colour.
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);
                Drawable icon = item.getIcon();
                DrawableUtils.changeDrawableColor(getResources(), icon, RaltenorMaps.Options.menuIconColor);
            }

            if (!BaseMapContainerFragment.isSupportMap(getActivity())) {
                menu.findItem(R.id.menu_geoPointListMap).setVisible(false);
            }
        } else {
            final MenuItem findItem = menu.findItem(R.id.menu_geoPointListMap);
            if (findItem != null)
                findItem.setVisible(false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.raltenor_maps_fragment_geo_point_list_container, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The map item is consumed even when the delegate is not a GeoPointsListFragmentBehavior,
        // in which case nothing happens.
        if (item.getItemId() == R.id.menu_geoPointListMap) {
            if (delegate instanceof GeoPointsListFragment.GeoPointsListFragmentBehavior) {
                ((GeoPointsListFragment.GeoPointsListFragmentBehavior) delegate).showMap();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh child list is built from the stored arguments on each view creation and replaces
        // any previous one in the content frame.
        setContentFragment(GeoPointsListFragment.newInstance(filter, geoPoint, atmIds, officeIds));

        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The delegate is assigned before the transaction is committed, so the child has it before
        // its own lifecycle starts.
        getContentFragment().setDelegate(getDelegate());
        transaction.replace(R.id.fl_listFragmentContent, getContentFragment());
        transaction.commit();
    }
}
