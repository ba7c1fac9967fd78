package ru.raltenor.discounts.ux.ib.discounts.helper;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.discounts.ux.ib.discounts.FilterArgs;

/**
 * Splits marker data into markers that pass the filter and, among those, markers inside the map
 * bounds. Both lists are rebuilt by setFilterArgs and setLatLngBounds, but not by
 * setMarkerInfoList.
 */
public class MarkerInfoVisibilityHelper {
    /**
     * All marker data
     */
    private List<DiscountMarkerInfo> markerInfoList;

    /**
     * Filtered markers inside the Visible Region
     */
    private List<DiscountMarkerInfo> visibleMarkers;

    /**
     * Only Filtered Markers<br/>
     * can be in VisibleRegion OR can be OUT VisibleRegion
     */
    private List<DiscountMarkerInfo> mayVisibleMarkers;

    /**
     * Limits of Map
     */
    private LatLngBounds latLngBounds;
    /**
     * Limiters (filters) of Drawing Markers
     */
    private FilterArgs filterArgs;

    /**
     * Needs init to have run and every visible marker to have a companyPointId.
     */
    private boolean hasCompanyPointIdInMarkerInfo(Long cpId) {
        for (int i = 0; i < getVisibleMarkers().size(); i++) {
            if (getVisibleMarkers().get(i).companyPointId.equals(cpId))
                return true;
        }
        return false;
    }

    private void init() {
        // Until bounds are set nothing is computed and the lists keep their previous values, null
        // at first. After that markerInfoList must be set.
        if (latLngBounds == null) {
            return ;
        }
        visibleMarkers = new ArrayList<DiscountMarkerInfo>();
        mayVisibleMarkers = new ArrayList<DiscountMarkerInfo>();
        DiscountMarkerInfo oneMarkerInfo;
        for (int i = 0; i < markerInfoList.size(); i++) {
            oneMarkerInfo = markerInfoList.get(i);
            if (isMayVisibleMarker(oneMarkerInfo)) {
                mayVisibleMarkers.add(oneMarkerInfo);
                // Relies on the marker having both coordinates, since getLatLng returns null
                // otherwise.
                if (latLngBounds.contains(oneMarkerInfo.getLatLng())){
                    // contains - we can see this
                    visibleMarkers.add(oneMarkerInfo);
                }
            }
        }
    }

    private boolean isMayVisibleMarker(DiscountMarkerInfo oneMarkerInfo) {
        // No filter means every marker passes.
        if (filterArgs == null) {
            return true;
        }
        return filterArgs.isVisibleMarker(oneMarkerInfo);
    }

    public List<DiscountMarkerInfo> getMarkerInfoList() {
        return this.markerInfoList;
    }

    /**
     * Markers can be setted on Map
     */
    public List<DiscountMarkerInfo> getMayVisibleMarkers() {
        return mayVisibleMarkers;
    }

    /**
     * Markers WILL be in Drawing Map process
     */
    public List<DiscountMarkerInfo> getVisibleMarkers() {
        return visibleMarkers;
    }

    public boolean hasMarkerInfoData() {
        return markerInfoList != null && !markerInfoList.isEmpty();
    }

    public boolean hasMayVisibleMarkers() {
        return mayVisibleMarkers != null && mayVisibleMarkers.size() > 0;
    }

    public boolean hasVisibleMarkers() {
        return visibleMarkers != null && visibleMarkers.size() > 0;
    }

    /**
     * need to redraw map and fit bounds
     * @param companyPoints company point ids
     * @return true if need to clear map
     */
    public boolean needToClearMap(ArrayList<Long> companyPoints) {
        if (companyPoints == null || companyPoints.size() == 0) {
            // if will set zero objects - return false - not redraw
            return false;
        }
        if (!hasVisibleMarkers()) {
            // no visible markers in this region
            return true;
        }

        // Any requested id that is not among the visible markers forces a clear: visible ids {1,
        // 2} with a request for [2, 3] gives true.
        for (int i = 0; i < companyPoints.size(); i++) {
            Long cpId = companyPoints.get(i);
            if (!hasCompanyPointIdInMarkerInfo(cpId)) {
                return true;
            }
        }
        return false;
    }

    public void setFilterArgs(FilterArgs filterArgs) {
        this.filterArgs = filterArgs;
        init();
    }

    public void setLatLngBounds(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
        init();
    }

    public void setMarkerInfoList(List<DiscountMarkerInfo> markerInfoList) {
        // Nothing is recomputed here; set the list before the bounds or filter, or the derived
        // lists stay stale.
        this.markerInfoList = markerInfoList;
    }
}
