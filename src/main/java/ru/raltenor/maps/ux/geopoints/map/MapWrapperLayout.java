/*
 * Frame layout around the map that passes real touches to a marker's info window view. While the
 * window is shown, touches inside its area are shifted into window coordinates and dispatched to
 * it. A gesture that starts there stays with the window until the finger moves past MOVE_ACCURACY;
 * then the held-back down is replayed to the map and the window gets a cancel.
 */
package ru.raltenor.maps.ux.geopoints.map;

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import ru.raltenor.maps.R;

public class MapWrapperLayout extends FrameLayout {

    private View infoWindow;
    private Marker marker;
    private GoogleMap googleMap;
    private int bottomOffsetPixels;
    private MotionEvent downEvent;
    private boolean tracking;
    /**
     * Holds the ten_dip dimension in pixels. Field initializers run after the FrameLayout
     * constructor, so resources are already available here.
     */
    private final float MOVE_ACCURACY = getResources().getDimension(R.dimen.ten_dip);

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float calculateDistance(MotionEvent ev1, MotionEvent ev2) {
        double distance = sqrt(pow(ev1.getX() - ev2.getX(), 2) + pow(ev1.getY() - ev2.getY(), 2));
        return (float) distance;
    }

    private boolean dispatchChildTouchEvent(MotionEvent event) {
        if (marker != null && googleMap != null && infoWindow != null && marker.isInfoWindowShown()) {
            Point markerPoint = googleMap.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent copy = MotionEvent.obtain(event);
            // The window is taken to sit centred horizontally above the marker, with its bottom
            // bottomOffsetPixels above it. For example, with the marker at (300, 500), a 200x100
            // window and an offset of 40, a touch at (310, 440) becomes (110, 80), inside the
            // window.
            copy.offsetLocation(-markerPoint.x + infoWindow.getWidth() / 2,
                    -markerPoint.y + infoWindow.getHeight() + bottomOffsetPixels);
            float copyX = copy.getX();
            float copyY = copy.getY();
            // The bounds are strict, so points on the edges count as outside. An exception from
            // the window's dispatch drops the window, so later touches skip it.
            if (0 < copyX && 0 < copyY && copyX < infoWindow.getWidth() && copyY < infoWindow.getHeight()) {
                boolean ret = false;
                try {
                    ret = infoWindow.dispatchTouchEvent(copy);
                } catch (Exception ex) {
                    infoWindow = null;
                }
                if (ret) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down consumed by the window is withheld from the map. A copy is kept because
                // the original event may be recycled after dispatch.
                tracking = dispatchChildTouchEvent(event);
                if (tracking) {
                    downEvent = MotionEvent.obtain(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downEvent != null) {
                    downEvent.recycle();
                    downEvent = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downEvent != null) {
                    // Past MOVE_ACCURACY the map gets the stored down first. This move then falls
                    // through to super below, because tracking is now false.
                    if (calculateDistance(downEvent, event) > MOVE_ACCURACY) {
                        // send event to MapView
                        super.dispatchTouchEvent(downEvent);
                        // cancel info window
                        final MotionEvent cancelEvent =
                                MotionEvent.obtain(SystemClock.uptimeMillis(),
                                        SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL,
                                        downEvent.getX(), downEvent.getY(), 0);
                        // The cancel is posted rather than sent at once, so it reaches the window
                        // after the current dispatch finishes.
                        post(new Runnable() {

                            @Override
                            public void run() {
                                dispatchChildTouchEvent(cancelEvent);
                            }
                        });
                        downEvent = null;
                        tracking = false;

                    }
                }
        }

        // tracking is not cleared on up, so the up of a tracked gesture still goes to the window.
        // The next down resets it.
        if (tracking && dispatchChildTouchEvent(event)) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    public int getBottomOffsetPixels() {
        return bottomOffsetPixels;
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    public Marker getMarker() {
        return marker;
    }

    public void init(GoogleMap googleMap, int bottomOffsetPixels) {
        this.googleMap = googleMap;
        this.bottomOffsetPixels = bottomOffsetPixels;

        marker = null;
        infoWindow = null;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        // Any window shown by the previous marker is hidden before the new pair replaces it.
        if (this.marker != null && this.marker.isInfoWindowShown()) {
            this.marker.hideInfoWindow();
        }
        this.marker = marker;
        this.infoWindow = infoWindow;
    }
}
