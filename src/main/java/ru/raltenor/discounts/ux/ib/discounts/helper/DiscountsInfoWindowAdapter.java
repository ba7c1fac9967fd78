/*
 * Builds info-window contents for discount markers. A single marker gets a TextView with its
 * title. A cluster gets up to three member rows plus a "more" row; touching a row highlights it,
 * and releasing inside it opens details through DiscountsMapFragment.detailsDiscountByMarker. The
 * cluster view is registered with MapWrapperLayout, so a repeat request for the same marker gets
 * that view back, and a request for another marker first detaches it. Each row listener shares its
 * press state through BaseOnTouchToMarkerListener, which also clears the wrapper's marker and view
 * after every release.
 */
package ru.raltenor.discounts.ux.ib.discounts.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.GoogleMap;

import java.util.List;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.MapWrapperLayout;
import ru.raltenor.discounts.ux.ib.discounts.DiscountsMapFragment;

public class DiscountsInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * Row highlight colour, resolved from resources each time a row is pressed.
     */
    private static final int COLOR_SELECTED_RES_ID = R.color.blue_light;

    private final DiscountsMapFragment fragment;
    private final MapWrapperLayout mapWrapperLayout;

    public DiscountsInfoWindowAdapter(DiscountsMapFragment fragment) {
        this.fragment = fragment;
        // The wrapper is read once here; if the fragment later swaps it, this adapter keeps the
        // old one.
        this.mapWrapperLayout = this.fragment.getMapWrapperLayout();
    }

    /**
     * Example with 5 members: i = 0, 1, 2 add three member rows, then at i = 3 the more row is
     * shown with text built from 5 and the loop stops. With 3 or fewer members the more row keeps
     * its inflated visibility. The count passed in is the whole cluster size, not the number of
     * hidden members.
     */
    private View getClusterView(Marker marker) {
        LinearLayout ll = (LinearLayout) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.custom_baloons_list, null);
        List<Marker> markers = marker.getMarkers();
        int markersSize = markers.size();
        int maxSize = 3;
        for (int i = 0; i < markersSize;) {
            if (i < maxSize) {
                Marker oneMarkerFromCluster = markers.get(i);
                // Goes through getInfoContents, so each member gets the same single-or-cluster
                // choice and the same wrapper check.
                View view = getInfoContents(markers.get(i)); // get view for one of markers from cluster
                view.setOnTouchListener(new OnTouchToClusterMarkerListener(
                        fragment, mapWrapperLayout, oneMarkerFromCluster
                ));
                // Inserting at index 0 puts each new row above the ones before it, so members
                // appear in reverse list order.
                ll.addView(view, 0);
                ++i;
            }
            else {
                View flMorePoints = ll.findViewById(R.id.fl_morePoints);
                flMorePoints.setVisibility(View.VISIBLE);
                setTextMorePoints(flMorePoints, R.id.tv_morePoints, markersSize);
                flMorePoints.setOnTouchListener(new OnTouchToButtonClusterListener(
                        fragment, mapWrapperLayout, marker
                ));
                break;
            }
        }
        // Consumes touches that land on the list or within the five_dip margin around it, so they
        // do not reach the map below.
        ll.setOnTouchListener(new EmptyOnTouchListener(fragment.getActivity()));
        // Registers the view so the next getInfoContents call for this same cluster returns it
        // instead of inflating a new one.
        mapWrapperLayout.setMarkerWithInfoWindow(marker, ll);
        return ll;
    }

    /**
     * Tablets get the "show on map" wording and phones the shorter "more" wording; qnt is
     * formatted into either.
     */
    private String getMorePointsText(int qnt) {
        if (fragment.isTablet()) {
            return fragment.getString(R.string.pokazat_na_karte_x, qnt);
        }
        else {
            return fragment.getString(R.string.esche_x, qnt);
        }
    }

    private View getNotClusterView(Marker marker) {
        TextView textView = (TextView) LayoutInflater.from(
                fragment.getActivity()).inflate(R.layout.custom_baloon_discount, null);
        textView.setText(marker.getTitle());
        return textView;
    }

    private boolean hasInfoWindowInWrapperLayout() {
        return mapWrapperLayout != null && mapWrapperLayout.getInfoWindow() != null;
    }

    /**
     * Remove the infoWindow from current MapWrapperLayout for prevent reusing infoWindow
     */
    private void recycleInfoWindowInWrapperLayout() {
        // Each early return leaves the view where it is. A removal failure is swallowed. The
        // wrapper still references the view afterwards.
        if (!hasInfoWindowInWrapperLayout()) return;
        View infoWindow = mapWrapperLayout.getInfoWindow();
        if (infoWindow.getParent() == null) return;
        ViewParent parent = infoWindow.getParent();
        if (!(parent instanceof ViewManager)) return ;
        try {
            ((ViewManager) parent).removeView(infoWindow);
        } catch (Exception e) {}
    }

    private void setTextMorePoints(View root, int textViewId, int markersCount) {
        View tv_morePoints = root.findViewById(textViewId);
        // A root without this id is left untouched.
        if (tv_morePoints == null) return;
        ((TextView)tv_morePoints).setText(getMorePointsText(markersCount));
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The same marker gets its cached view back unchanged; any other marker first detaches the
        // cached view from its parent.
        if (hasInfoWindowInWrapperLayout()) {
            if (marker.equals(mapWrapperLayout.getMarker())) {
                return mapWrapperLayout.getInfoWindow();
            }
            else {
                recycleInfoWindowInWrapperLayout();
            }
        }
        if (!marker.isCluster()) {
            return getNotClusterView(marker);
        }
        else {
            return getClusterView(marker);
        }
    }

    /**
     * Returning null makes the map draw its default frame around getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Not using custom window
        return null;
    }

    /**
     * Listener for one member row; the stored marker is that member, so a release inside the row
     * opens its details.
     */
    public static class OnTouchToClusterMarkerListener extends BaseOnTouchToMarkerListener {

        public OnTouchToClusterMarkerListener(DiscountsMapFragment fragment,
                                              MapWrapperLayout mapWrapperLayout, Marker marker) {
            super(fragment, mapWrapperLayout, marker);
        }

        @Override
        boolean onTouchDefault(View v, MotionEvent event) {
            if (getFragment().isDetached()) {
                return true;
            }
            // Runs on moves and other non-down, non-up actions. The base class updates downed only
            // after this returns, so isDowned here still describes the previous event. A press
            // that slides out of the row loses its highlight.
            if (isDowned() && !isViewEvent(v, event)) {
                setColorToView(v, 0);
            }
            return true;
        }
        @Override
        boolean onTouchDown(View v, MotionEvent event) {
            // setColorToView also re-shows the stored marker's info window.
            setColorToView(v, getFragment().getResources().getColor(COLOR_SELECTED_RES_ID));
            return true;
        }
        @Override
        boolean onTouchUp(final View v, MotionEvent event) {
            if (getFragment().isDetached()) {
                return true;
            }
            if (isDowned()) {
                // The base class sets downed to false right after this handler returns. So when
                // the 300 ms delay ends, the highlight is cleared unless a new press has set
                // downed again.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getFragment().isDetached()) return;
                        if (!isDowned()) {
                            setColorToView(v, 0);
                        }
                    }
                }, 300);
                // A release outside the row clears state but opens nothing.
                if (isViewEvent(v, event)) {
                    DiscountsMapFragment.detailsDiscountByMarker(getFragment(), getClusterMarker());
                }
            }
            return true;
        }
    }

    /**
     * Listener for the "more" row; its stored marker is the whole cluster, so details open for the
     * cluster. Unlike the member listener, its move handler has no detached check.
     */
    public static class OnTouchToButtonClusterListener extends BaseOnTouchToMarkerListener {

        public OnTouchToButtonClusterListener(DiscountsMapFragment fragment,
                                              MapWrapperLayout mapWrapperLayout, Marker marker) {
            super(fragment, mapWrapperLayout, marker);
        }

        @Override
        boolean onTouchDefault(View v, MotionEvent event) {
            if (isDowned() && !isViewEvent(v, event)) {
                setColorToView(v, 0);
            }
            return true;
        }
        @Override
        boolean onTouchDown(View v, MotionEvent event) {
            setColorToView(v, getFragment().getResources().getColor(COLOR_SELECTED_RES_ID));
            return true;
        }
        @Override
        boolean onTouchUp(final View v, MotionEvent event) {
            if (getFragment().isDetached()) {
                return true;
            }
            if (isDowned()) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getFragment().isDetached()) {
                            return;
                        }
                        if (!isDowned()) {
                            setColorToView(v, 0);
                        }
                    }
                }, 300);
                if (isViewEvent(v, event)) {
                    DiscountsMapFragment.detailsDiscountByMarker(getFragment(), getClusterMarker());
                }
            }
            return true;
        }
    }

    public static class EmptyOnTouchListener implements View.OnTouchListener {

        private final float offset;

        EmptyOnTouchListener(Context context) {
            offset = context.getResources().getDimension(R.dimen.five_dip);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Example with offset 5 and a 100 px wide view: x from -5 to 105 counts as inside. A
            // touch outside returns false and is not consumed.
            final boolean isInside =
                    -offset <= x && x <= v.getWidth() + offset && -offset <= y
                            && y <= v.getHeight() + offset;
            return isInside;
        }
    }

    /**
     * The template in onTouch turns touch actions into hook calls and keeps downed in step with
     * them.
     */
    private static abstract class BaseOnTouchToMarkerListener implements View.OnTouchListener {

        private boolean downed = false;
        private DiscountsMapFragment fragment;
        private MapWrapperLayout mapWrapperLayout;
        private Marker clusterMarker;

        BaseOnTouchToMarkerListener(DiscountsMapFragment fragment, MapWrapperLayout mapWrapperLayout,
                                    Marker clusterMarker) {
            this.fragment = fragment;
            this.mapWrapperLayout = mapWrapperLayout;
            this.clusterMarker = clusterMarker;
        }

        boolean onTouchDown(View v, MotionEvent event) {
            return false;
        }

        boolean onTouchUp(View v, MotionEvent event) {
            return false;
        }

        boolean onTouchDefault(View v, MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getAction can carry pointer-index bits, so secondary-pointer actions fall through to
            // the default branch.
            int action = event.getAction();
            boolean result;
            // handlers see the "downed" state from before this event
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    result = onTouchDown(v, event);
                    downed = true;
                    return result;
                case MotionEvent.ACTION_UP:
                    result = onTouchUp(v, event);
                    downed = false;
                    // Clearing the wrapper after each release makes the next info-window request
                    // build a fresh view.
                    getMapWrapperLayout().setMarkerWithInfoWindow(null, null);
                    return result;
                default:
                    result = onTouchDefault(v, event);
                    // Example: press, drag out, drag back in. Leaving sets downed false and clears
                    // the highlight; returning sets it true again without re-highlighting, so a
                    // release there still opens details.
                    downed = isViewEvent(v, event);
                    return result;
            }
        }

        public Marker getClusterMarker() {
            return clusterMarker;
        }

        public DiscountsMapFragment getFragment() {
            return fragment;
        }

        public MapWrapperLayout getMapWrapperLayout() {
            return mapWrapperLayout;
        }

        boolean isDowned() {
            return downed;
        }

        boolean isViewEvent(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Uses the view's exact bounds with no margin, unlike EmptyOnTouchListener.
            boolean isInside = 0 <= x && x <= v.getWidth() && 0 <= y && y <= v.getHeight();
            return isInside;
        }

        void setColorToView(View v, int color) {
            // Any exception from setting the colour or from showInfoWindow is swallowed.
            try {
                v.setBackgroundColor(color);
                clusterMarker.showInfoWindow();
            } catch (Exception e) {
            }
        }
    }
}
