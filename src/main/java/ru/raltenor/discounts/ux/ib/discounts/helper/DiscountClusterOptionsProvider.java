package ru.raltenor.discounts.ux.ib.discounts.helper;

import com.androidmapsextensions.Marker;
import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;

import java.util.List;

import ru.raltenor.discounts.ux.geopoints.BitmapDescriptorHelper;
import ru.raltenor.discounts.ux.ib.discounts.SelectedCardsIds;

/**
 * Picks the cluster icon: green when any marker in the cluster, at any nesting depth, carries one
 * of the selected card types, and orange otherwise.
 */
public class DiscountClusterOptionsProvider implements ClusterOptionsProvider {
    private SelectedCardsIds selectedCardsIds;
    private BitmapDescriptorHelper bmpHelper;

    /**
     *
     * @param bmpHelper object of bitmaps factory for markers
     * @param selectedCardsIds list of customer's discount card types
     */
    public DiscountClusterOptionsProvider(BitmapDescriptorHelper bmpHelper,
                                          SelectedCardsIds selectedCardsIds) {
        super();
        this.bmpHelper = bmpHelper;
        this.selectedCardsIds = selectedCardsIds;
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        com.google.android.gms.maps.model.BitmapDescriptor bitmapDescriptor;
        // correct color of cluster
        MarkerColor markerColor = getColorByMarkers(markers);

        switch (markerColor) {
            case GREEN:
                bitmapDescriptor = bmpHelper.getGreen();
                break;
            case ORANGE:
                bitmapDescriptor = bmpHelper.getOrange();
                break;
            // Only GREEN and ORANGE exist, so this branch runs only if a color is added without an
            // icon here.
            default:
                bitmapDescriptor = null;
                break;
        }
        // cluster options by color
        ClusterOptions options = new ClusterOptions();
        options.anchor(0.3f, 1); // Anchor at the bottom edge of the image, left of center
        options.icon(bitmapDescriptor);
        return options;
    }

    /**
     * to find checked "my card" in markers in cluster and observe color which depend of this
     * @param markers in current cluster
     * @return color for cluster marker
     */
    private MarkerColor getColorByMarkers(List<? extends Marker> markers) {
        int size = markers.size();
        // Orange unless a green marker is found, so an empty list stays orange; the scan stops at
        // the first green one.
        MarkerColor color = MarkerColor.ORANGE;
        for (int i = 0; i < size; i++) {
            if (isGreenColorOfMarker(markers.get(i))) {
                color = MarkerColor.GREEN;
                break;
            }
        }
        return color;
    }

    /**
     * check if marker has discount companies of customer's "my card"
     * @param marker observed
     * @return true if checked "my card"
     */
    private boolean isGreenColorOfMarker(Marker marker) {
        // Nested clusters are resolved recursively, so one green leaf anywhere makes every
        // enclosing cluster green.
        if (marker.isCluster()) {
            MarkerColor color = getColorByMarkers(marker.getMarkers());
            if (MarkerColor.GREEN.equals(color)) {
                // if cluster and color is green
                return true;
            }
            else {
                // if cluster and color is not green
                return false;
            }
        }
        // if the marker one and it check every discount card
        DiscountMarkerInfo object = (DiscountMarkerInfo) marker.getData();
        // A single marker must carry DiscountMarkerInfo as its data; other data fails the cast and
        // null data fails here.
        return object.isMarkerWithMyCard(selectedCardsIds);
    }

    private enum MarkerColor {
        GREEN,
        ORANGE
    }
}
