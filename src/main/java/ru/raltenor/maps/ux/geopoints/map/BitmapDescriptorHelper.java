/*
 * Lazily builds and caches one map-marker BitmapDescriptor per drawable resource, so each icon is
 * loaded through BitmapDescriptorFactory at most once per helper instance.
 */
package ru.raltenor.maps.ux.geopoints.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import ru.raltenor.maps.R;

public class BitmapDescriptorHelper {

    /**
     * Each field starts null and is set by exactly one getter on its first call. The pairing
     * follows the getter bodies, so the blue-orange icon, for example, lives in
     * officeCacheBitmapDescriptor.
     */
    private BitmapDescriptor atmBitmapDescriptor;
    private BitmapDescriptor cacheInBitmapDescriptor;
    private BitmapDescriptor officeBitmapDescriptor;
    private BitmapDescriptor officeAtmBitmapDescriptor;
    private BitmapDescriptor officeCacheBitmapDescriptor;

    /**
     * Every call after the first returns the same descriptor object, and no resource is loaded
     * until some caller first asks for this icon.
     */
    public BitmapDescriptor getAtmBitmapDescriptor() {
        if (atmBitmapDescriptor == null) {
            atmBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.maps_ic_pin_atm);
        }
        return atmBitmapDescriptor;
    }

    public BitmapDescriptor getBlueOrangeBitmapDescriptor() {
        if (officeCacheBitmapDescriptor == null) {
            officeCacheBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.maps_ic_atm_marker_blue_orange);
        }
        return officeCacheBitmapDescriptor;
    }

    public BitmapDescriptor getCacheInBitmapDescriptor() {
        if (cacheInBitmapDescriptor == null) {
            cacheInBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.maps_ic_pin_money);
        }
        return cacheInBitmapDescriptor;
    }

    public BitmapDescriptor getGreenOrangeBitmapDescriptor() {
        if (officeAtmBitmapDescriptor == null) {
            officeAtmBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.maps_ic_atm_marker_green_orange);
        }
        return officeAtmBitmapDescriptor;
    }

    public BitmapDescriptor getOfficeBitmapDescriptor() {
        if (officeBitmapDescriptor == null) {
            officeBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.maps_ic_pin_office);
        }
        return officeBitmapDescriptor;
    }
}
