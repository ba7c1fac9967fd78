/*
 * Base for detail screens of one geo point, pairing an expandable info panel with an embedded map
 * child fragment. onCreate puts the map fragment into its container only when the device supports
 * maps, and onViewCreated binds the header, the info scroll view and a click area over the map.
 * Touching the header or the info expands the panel and shows the click area, and lifting a finger
 * on that area collapses it again. When an expand or collapse animation ends, the subclass's point
 * is shown on the map, with a marker only while the panel is collapsed.
 */
package ru.raltenor.maps.ux.geopoints;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import java.util.concurrent.TimeUnit;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.maps.R;
import ru.raltenor.maps.base.fragment.BaseRefreshFragment;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.ForceExpandableLayout;
import ru.raltenor.maps.ux.geopoints.map.GeoPointsMapFragment;
import ru.raltenor.utils.Logger;

public abstract class BaseGeoPointDetailFragment<P extends DataPresenter> extends BaseRefreshFragment<P> {
    private static final String TAG = BaseGeoPointDetailFragment.class.getSimpleName();
    private FrameLayout flDetailMapClickArea;
    private FrameLayout flMapLayout;
    private LinearLayout llGeoPointHeader;
    private ForceExpandableLayout melInfoExpandable;
    private View svGeoPointInfo;

    public BaseGeoPointDetailFragment() {
    }

    /**
     * Collapses the panel and hides the map click area. The views must already have been bound by
     * onViewCreated.
     */
    public void closeExpandInfo() {
        updateCollapseHeight();
        melInfoExpandable.forceExpand(false);
        flDetailMapClickArea.setVisibility(View.GONE);
    }

    public abstract GeoPoint getGeoPoint();

    /**
     * The work is posted to a Handler on the calling thread's looper, so it runs after the current
     * message. It stops quietly if maps are unsupported, the point is null, the fragment is
     * detached, the panel is unbound or the map child fragment is missing.
     */
    protected void updateGeoPoint(final GeoPoint geoPoint) {
        new Handler().post(new Runnable() {
            public void run() {
                if (!BaseMapContainerFragment.isSupportMap(getActivity())) {
                    return;
                } else {
                    if (geoPoint == null) {
                        return;
                    } else if (BaseGeoPointDetailFragment.this.isAdded()) {
                        if (melInfoExpandable == null) {
                            return;
                        } else {
                            GeoPointsMapFragment geoPointsMapFragment = (GeoPointsMapFragment) BaseGeoPointDetailFragment.this.getChildFragmentManager().findFragmentById(R.id.fl_detailMap);
                            if (geoPointsMapFragment == null)
                                return;

                            // Ждём запуска фрагмента карты, не более 10 попыток
                            for (int i = 0; !geoPointsMapFragment.isStarted() && i < 10; i++) {
                                try {
                                    TimeUnit.MICROSECONDS.sleep(10);
                                } catch (InterruptedException e) {
                                    Logger.e(TAG, "geoPointsMapFragment.isStarted()", e);
                                }
                            }
                            // If the map is still not started, the point is simply not shown for
                            // this animation end.
                            if (!geoPointsMapFragment.isStarted())
                                return;


                            // The marker depends on the panel state at the moment the animation
                            // ends. For example, after closeExpandInfo finishes, isExpanded is
                            // false, so the point is shown with a marker.
                            boolean useMarker = !melInfoExpandable.isExpanded();
                            geoPointsMapFragment.showGeoPoint(geoPoint, useMarker);
                        }
                    }
                }
            }
        });
    }

    /**
     * Expands only when the fragment is attached, the panel is bound and the panel is currently
     * collapsed. The result tells touch listeners whether this call did the expansion, so a touch
     * on an already open panel returns false.
     */
    public boolean openExpandInfo() {
        if (isAdded() && melInfoExpandable != null && !melInfoExpandable.isExpanded()) {
            updateCollapseHeight();
            melInfoExpandable.forceExpand(true);
            flDetailMapClickArea.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    public void updateCollapseHeight() {
        melInfoExpandable.updateCollapseHeight();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resets the panel height for the new configuration and drops the animation listener.
        // End-of-animation map updates stop until onViewCreated installs a new listener.
        melInfoExpandable.resetHeight();
        melInfoExpandable.setAnimationListener(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the base class to recreate the view on configuration changes, which brings the
        // bindings in onViewCreated back into play.
        setHasRecreateViewOnConfigurationChange(true);

        if (!BaseMapContainerFragment.isSupportMap(getActivity()))
            return;

        // The map child exists only on map-capable devices. updateGeoPoint looks it up by the same
        // container id and returns when it is absent.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        GeoPointsMapFragment geoPointsMapFragment = GeoPointsMapFragment.newInstance(true);
        ft.replace(R.id.fl_detailMap, geoPointsMapFragment);
        ft.commit();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llGeoPointHeader = (LinearLayout) view.findViewById(R.id.ll_geoPointHeader);
        melInfoExpandable = (ForceExpandableLayout) view.findViewById(R.id.mel_infoExpandable);
        flDetailMapClickArea = (FrameLayout) view.findViewById(R.id.fl_detailMapClickArea);
        flMapLayout = (FrameLayout) view.findViewById(R.id.fl_mapLayout);
        svGeoPointInfo = view.findViewById(R.id.sv_geoPointInfo);
        melInfoExpandable.setAnimationListener(new GeoPointExpandAnimationListener());
        llGeoPointHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openExpandInfo();
            }
        });
        svGeoPointInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openExpandInfo();
            }
        });
        // Returning openExpandInfo's result consumes the touch only when that touch opened the
        // panel. Once the panel is open, touches pass on to normal scrolling and clicks.
        svGeoPointInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return openExpandInfo();
            }
        });
        // Only ACTION_UP collapses the panel, so a drag that ends on the area also closes it.
        // Returning false leaves the event unconsumed.
        flDetailMapClickArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        closeExpandInfo();
                        break;
                }
                return false;
            }
        });
        // Without map support the whole map layout is hidden, which matches onCreate adding no map
        // child.
        if (!BaseMapContainerFragment.isSupportMap(getActivity()))
            flMapLayout.setVisibility(View.GONE);
    }

    /**
     * Only the end callback acts. Once the panel has finished opening or closing, the point is
     * shown again with the marker choice that fits the new state.
     */
    private class GeoPointExpandAnimationListener implements Animation.AnimationListener {


        @Override
        public void onAnimationEnd(Animation animation) {

            updateGeoPoint(getGeoPoint());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

}
