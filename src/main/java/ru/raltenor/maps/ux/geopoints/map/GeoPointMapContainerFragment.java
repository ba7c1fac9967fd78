/*
 * Hosts the geo-point map screen. Its arguments carry a filter, an optional focus GeoPoint and
 * arrays of ATM and office ids, which onViewCreated passes, along with the delegate, to a new
 * GeoPointsMapFragment child. Three buttons reach that child's map only through
 * getExtendedMapAsync. Find-me pans to the device location, and each zoom button zooms
 * continuously while dragged vertically or steps one level on a tap. The map menu item asks the
 * delegate to switch to the list.
 */
package ru.raltenor.maps.ux.geopoints.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.utils.DrawableUtils;
import ru.raltenor.maps.ux.geopoints.BaseGeoPointFilterContainerFragment;

public class GeoPointMapContainerFragment extends BaseGeoPointFilterContainerFragment<GeoPointsMapFragment> {

    private final static String TAG = GeoPointMapContainerFragment.class.getSimpleName();
    /**
     * Argument keys are namespaced by the class's simple name; the filter key, for example, is the
     * simple name followed by "::extra_filter".
     */
    private final static String EXTRA_GEO_POINT_ROW = TAG + "::extra_geo_point_row";
    private final static String EXTRA_FILTER = TAG + "::extra_filter";
    private final static String EXTRA_ATM_IDS = TAG + "::extra_atm_ids";
    private final static String EXTRA_OFFICE_IDS = TAG + "::extra_office_ids";

    /**
     * Set through setDelegate and handed to the child in onViewCreated, so it must be set before
     * the view is created if the child is to get it.
     */
    private GeoPointsMapFragment.GeoPointsMapFragmentDelegate delegate;

    /**
     * These are copied from the arguments in onCreate, and each stays null when its key was
     * absent.
     */
    private String filter;
    private GeoPoint geoPoint;
    private long[] atmIds;
    private long[] officeIds;

    private Button btGeoPointFindMe;
    private Button btGeoPointZoomIn;
    private Button btGeoPointZoomOut;

    /**
     * Only non-null values are stored, so a null parameter leaves its key out of the Bundle, and
     * onCreate's containsKey checks then leave the matching field null.
     */
    protected static Bundle buildArgs(String filter, GeoPoint geoPoint, long[] atmIds, long[] officeIds) {
        Bundle args = new Bundle();
        if (geoPoint != null) {
            args.putSerializable(EXTRA_GEO_POINT_ROW, geoPoint);
        }
        if (filter != null) {
            args.putString(EXTRA_FILTER, filter);
        }
        if (atmIds != null) {
            args.putLongArray(EXTRA_ATM_IDS, atmIds);
        }
        if (officeIds != null) {
            args.putLongArray(EXTRA_OFFICE_IDS, officeIds);
        }
        return args;
    }

    public static GeoPointMapContainerFragment newInstance(String filter, GeoPoint geoPoint, long[] atmIds,
                                                           long[] officeIds) {
        GeoPointMapContainerFragment fragment = new GeoPointMapContainerFragment();
        fragment.setArguments(buildArgs(filter, geoPoint, atmIds, officeIds));
        return fragment;
    }

    public GeoPointsMapFragment.GeoPointsMapFragmentDelegate getDelegate() {
        return delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(EXTRA_FILTER)) {
                this.filter = args.getString(EXTRA_FILTER);
            }
            if (args.containsKey(EXTRA_GEO_POINT_ROW)) {
                this.geoPoint = (GeoPoint) args.getSerializable(EXTRA_GEO_POINT_ROW);
            }
            if (args.containsKey(EXTRA_ATM_IDS)) {
                this.atmIds = args.getLongArray(EXTRA_ATM_IDS);
            }
            if (args.containsKey(EXTRA_OFFICE_IDS)) {
                this.officeIds = args.getLongArray(EXTRA_OFFICE_IDS);
            }
        }

    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateActionBarOptionsMenu(menu, inflater);

        // The active fragment adds the map menu and tints every icon now in the menu. An inactive
        // one only hides the map item, if some other source has added it.
        if (isActiveFragment()) {
            inflater.inflate(R.menu.legal_menu_geo_points_map, menu);

            for (int i = 0; i < menu.size(); i++) {
                Drawable mapMenuItemDrawable = menu.getItem(i).getIcon();
                DrawableUtils.changeDrawableColor(getResources(), mapMenuItemDrawable,
                        RaltenorMaps.Options.menuIconColor);
            }
        } else {
            MenuItem listMenuItem = menu.findItem(R.id.menu_geoPointMap);
            if (listMenuItem != null) {
                listMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.raltenor_maps_fragment_geo_point_map_container, container, false);

        btGeoPointZoomIn = (Button) view.findViewById(R.id.bt_geoPointZoomIn);
        btGeoPointZoomOut = (Button) view.findViewById(R.id.bt_geoPointZoomOut);
        btGeoPointFindMe = (Button) view.findViewById(R.id.bt_geoPointFindMe);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        // The map item is always reported as handled, but showList runs only when the delegate
        // also implements GeoPointsMapFragmentBehavior; otherwise the tap does nothing.
        if (item.getItemId() == R.id.menu_geoPointMap) {
            if (delegate instanceof GeoPointsMapFragment.GeoPointsMapFragmentBehavior) {
                GeoPointsMapFragment.GeoPointsMapFragmentBehavior behavior =
                        (GeoPointsMapFragment.GeoPointsMapFragmentBehavior) delegate;
                behavior.showList();
            }
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new child map fragment is built on every view creation and replaces the container's
        // content. Its delegate is set before the fragment is added.
        FragmentTransaction transaction =
                getChildFragmentManager().beginTransaction();
        setContentFragment(GeoPointsMapFragment.newInstance(filter, geoPoint, atmIds, officeIds));
        getContentFragment().setDelegate(getDelegate());
        transaction.replace(R.id.fl_mapFragmentContent, getContentFragment());
        transaction.commit();

        // Without fine location permission the find-me button is INVISIBLE, so it keeps its space
        // in the layout, and it gets no click listener.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            btGeoPointFindMe.setVisibility(View.INVISIBLE);
        } else {
            btGeoPointFindMe.setVisibility(View.VISIBLE);
            btGeoPointFindMe.setOnClickListener((View view1) -> {
                if (getContentFragment() != null) {
                    // If the map is unavailable or has no known location yet, the tap does
                    // nothing. Otherwise the camera pans to the location and the zoom level is
                    // left unchanged.
                    getContentFragment().getExtendedMapAsync(googleMap -> {
                        if (googleMap != null) {
                            Location loc = googleMap.getMyLocation();
                            if (loc != null) {
                                LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                                googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                            }
                        }
                    });
                }
            });
        }

        btGeoPointZoomIn.setOnTouchListener(new ZoomOnTouchListener(true));
        btGeoPointZoomOut.setOnTouchListener(new ZoomOnTouchListener(false));
    }

    public void setDelegate(GeoPointsMapFragment.GeoPointsMapFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Turns a touch on a zoom button into map zoom. A drag changes zoom continuously from the
     * level captured at ACTION_DOWN, while a release that moved under MIN_ZOOM_DIF_TO_ACTION dp
     * counts as a tap and steps one level in this button's direction.
     */
    private class ZoomOnTouchListener implements View.OnTouchListener {

        /**
         * This is the drag distance in dp per zoom level, so 100 dp of drag changes the zoom by 1.
         */
        private static final float DP_TO_MIN_ZOOM = 100;
        /**
         * A release that moved less than this many dp is treated as a tap rather than a drag.
         */
        private static final float MIN_ZOOM_DIF_TO_ACTION = 10;
        private float oldY = 0;
        private float currentZoom = 0;
        private boolean isZoomIn;

        public ZoomOnTouchListener(boolean isZoomIn) {
            this.isZoomIn = isZoomIn;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event != null && getContentFragment() != null) {
                getContentFragment().getExtendedMapAsync(googleMap -> {
                    if (googleMap != null && googleMap.getCameraPosition() != null) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            oldY = event.getY();
                            currentZoom = googleMap.getCameraPosition().zoom;
                        }
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            // Upward drags raise the zoom for both buttons. At density 2.0, moving
                            // the finger up 300 px gives 150 dp, so the zoom becomes the starting
                            // zoom plus 1.5; moving down lowers it the same way.
                            float moveInDp =
                                    (oldY - event.getY()) / getResources().getDisplayMetrics().density;
                            googleMap.moveCamera(CameraUpdateFactory.zoomTo(currentZoom + moveInDp / DP_TO_MIN_ZOOM));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // The absolute distance counts here, so any drag of 10 dp or more in
                            // either direction leaves the zoom where the drag put it. For example,
                            // 12 px at density 1 gives 12 dp, and no step is made.
                            float moveInDp =
                                    Math.abs(oldY - event.getY())
                                            / getResources().getDisplayMetrics().density;

                            if (moveInDp < MIN_ZOOM_DIF_TO_ACTION) {
                                if (isZoomIn) {
                                    googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                                } else {
                                    googleMap.animateCamera(CameraUpdateFactory.zoomOut());
                                }
                            }
                        }
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            oldY = event.getY();
                            currentZoom = googleMap.getCameraPosition().zoom;
                        }
                    }
                });
            }
            // Returning false lets the button still process these events itself, for example to
            // show its pressed state.
            return false;
        }
    }
}
