/*
 * Base for items with coordinate strings: subclasses supply latitude and longitude, and getLength
 * turns them into a distance from a Location.
 */
package ru.raltenor.discounts.io.resp;

import android.location.Location;
import android.text.TextUtils;

abstract public class LengthCalculator {

    public abstract String getLatitude() ;

    public abstract String getLongitude() ;

    /**
     * Returns -1 for a null location or an empty coordinate. Otherwise it returns the
     * distanceBetween result in meters, truncated to a long; non-numeric coordinates make
     * parseDouble throw.
     */
    public long getLength(Location location) {
        if (location == null || TextUtils.isEmpty(getLatitude()) || TextUtils.isEmpty(getLongitude()))
            return -1;
        float results[] = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                Double.parseDouble(getLatitude()), Double.parseDouble(getLongitude()),
                results);
        return (long) results[0];
    }

}
