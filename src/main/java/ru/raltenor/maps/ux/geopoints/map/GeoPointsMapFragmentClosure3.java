/*
 * Holds what is needed once a camera animation ends: the fragment, the map, the marker to tap, and
 * the ATM and office ids to store as the fragment's selection.
 */
package ru.raltenor.maps.ux.geopoints.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

// Simulates a tap on the selected marker once the camera animation has finished
class GeoPointsMapFragmentClosure3 implements GoogleMap.CancelableCallback {

    final GeoPointsMapFragment fragment;
    final GoogleMap googleMap;
    final Marker finalMarker;
    final Long atmId;
    final Long officeId;

    GeoPointsMapFragmentClosure3(GeoPointsMapFragment fragment, GoogleMap googleMap, Marker finalMarker,
                                 Long atmId, Long officeId) {
        this.fragment = fragment;
        this.googleMap = googleMap;
        this.finalMarker = finalMarker;
        this.atmId = atmId;
        this.officeId = officeId;
    }

    @Override
    public void onFinish() {
        // The marker is projected to screen pixels only now, after the camera has reached its
        // final place, so the synthetic events land where the marker is drawn.
        Point markerPoint = googleMap.getProjection().toScreenLocation(finalMarker.getPosition());
        long downTime = System.currentTimeMillis();

        // Down and up share one timestamp and one position, and both are routed through
        // MapWrapperLayout's own dispatch. Each event is recycled right after it is dispatched.
        MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN,
                markerPoint.x, markerPoint.y, 0);
        fragment.mapWrapperLayout.dispatchTouchEvent(downEvent);
        downEvent.recycle();

        MotionEvent upEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP,
                markerPoint.x, markerPoint.y, 0);
        fragment.mapWrapperLayout.dispatchTouchEvent(upEvent);
        upEvent.recycle();

        fragment.selectedAtmId = atmId;
        fragment.selectedOfficeId = officeId;
    }

    /**
     * A cancelled animation sends no tap and leaves the selected ids unchanged.
     */
    @Override
    public void onCancel() {
    }
}
