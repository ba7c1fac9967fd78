/*
 * A FrameLayout wrapped around a map that forwards touches to the view used as the current
 * marker's info window, so that view can react to presses. Each touch is moved into the info
 * window's coordinates using the marker's screen position. When the info window takes a press, the
 * map gets nothing until the finger moves past a threshold. The gesture then goes to the map and
 * the info window gets a cancel. init must supply the map, and setMarkerWithInfoWindow the marker
 * and view, before any forwarding happens.
 */
package ru.raltenor.discounts.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.GoogleMap;

import java.lang.ref.WeakReference;

import ru.raltenor.discounts.R;

public class MapWrapperLayout extends FrameLayout {

    private GoogleMap googleMap;
    private int bottomOffsetPixels;
    private Marker marker;
    private MotionEvent downEvent;

    /**
     * Held weakly, so forwarding stops once the caller no longer keeps the view alive.
     */
    private WeakReference<View> infoWindow = new WeakReference<>(null);

    /*
     * float pixel for prepare moving
    */
    private final float MOVE_ACCURACY = getResources().getDimension(R.dimen.ten_dip);

    /**
     * Flag set if the touch event was consumed by the info window.
     */
    private boolean tracking;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MapWrapperLayout(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context) {
        super(context);
    }

    private float calculateDistance(MotionEvent event1, MotionEvent event2) {
        return (float) Math.sqrt(Math.pow(event1.getX() - event2.getX(), 2) + Math.pow(event1.getY() - event2.getY(), 2));
    }

    private MotionEvent createMotionEventCancel(MotionEvent motionEvent) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, motionEvent.getX(), motionEvent.getY(), 0);
        return event;
    }

    /**
     * @return true if the MapWrapperLayout will absorb touch event.
     */
    private boolean dispatchChildTouchEvent(MotionEvent event) {
        if (!hasObjectsToDispatchTouchEvent()) {
            return false;
        }
        final Point mapPoint = googleMap.getProjection().toScreenLocation(marker.getPosition());
        final MotionEvent eventOnMap = MotionEvent.obtain(event);
        // The info window is treated as centred above the marker, with its bottom edge
        // bottomOffsetPixels above the marker point. Example: marker at (500, 800), window 200 by
        // 100, offset 20; a touch at (450, 700) becomes (50, 20), which lies inside the window.
        eventOnMap.offsetLocation(-mapPoint.x + (infoWindow.get().getWidth() / 2),
                -mapPoint.y + (infoWindow.get().getHeight()) + bottomOffsetPixels);
        if (isInfoWidowPoint(eventOnMap.getX(), eventOnMap.getY())) {
            try {
                if (infoWindow.get().dispatchTouchEvent(eventOnMap)) {
                    return true;
                }
            } catch (Exception e) {
                // Any exception while dispatching drops the view, so later touches are no longer
                // forwarded.
                infoWindow = new WeakReference<>(null);
            }
        }
        return false;
    }

    public void destroy() {
        googleMap = null;
        marker = null;
        infoWindow = null;
        downEvent = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:

            // ACTION_UP falls through to here. Both actions release the saved press, and the final
            // return still delivers the event to the info window while it is tracked.
            case MotionEvent.ACTION_CANCEL:
                if (downEvent != null) {
                    downEvent.recycle();
                    downEvent = null;
                }
                break;

            case MotionEvent.ACTION_DOWN:

                tracking = dispatchChildTouchEvent(ev);
                if (tracking) {
                    downEvent = MotionEvent.obtain(ev);
                    // Returning true keeps the press from the map. A copy is kept so it can be
                    // replayed if the gesture turns into a drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downEvent != null && calculateDistance(downEvent, ev) > MOVE_ACCURACY) {
                    // Once the finger moves beyond MOVE_ACCURACY, the saved press is replayed to
                    // the map and a cancel for the info window is posted to the message queue.
                    // Later events then go only to the map.
                    super.dispatchTouchEvent(downEvent);
                    postDispatchChildTouchEvent(createMotionEventCancel(downEvent));
                    downEvent = null;
                    tracking = false;
                }
                return (tracking && dispatchChildTouchEvent(ev)) || super.dispatchTouchEvent(ev);
        }
        return (tracking && dispatchChildTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    public View getInfoWindow() {
        return infoWindow.get();
    }

    public Marker getMarker() {
        return marker;
    }

    private boolean hasObjectsToDispatchTouchEvent() {
        if (marker == null || googleMap == null || infoWindow.get() == null || !marker.isInfoWindowShown()) {
            return false;
        }
        return true;
    }

    /**
     * Clears any marker, so setMarkerWithInfoWindow must follow before touches are forwarded.
     */
    public void init(GoogleMap googleMap, int bottomOffsetPixels) {
        this.googleMap = googleMap;
        this.bottomOffsetPixels = bottomOffsetPixels;
        marker = null;
    }

    private boolean isInfoWidowPoint(float x, float y) {
        return 0 < x && 0 < y && x < infoWindow.get().getWidth() && y < infoWindow.get().getHeight();
    }

    private void postDispatchChildTouchEvent(final MotionEvent motionEvent) {
        post(new Runnable() {
            @Override
            public void run() {
                dispatchChildTouchEvent(motionEvent);
            }
        });
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        if (this.marker != null && this.marker.isInfoWindowShown()) {
            this.marker.hideInfoWindow();
            if (infoWindow != null) {
                infoWindow.destroyDrawingCache();
            }
        }
        this.marker = marker;
        this.infoWindow = new WeakReference<>(infoWindow);
    }
}
