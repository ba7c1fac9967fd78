/*
 * A filter screen that reads and replaces geo point options and reports whether it is still
 * loading.
 */
package ru.raltenor.maps.ux.geopoints;

import ru.raltenor.utils.prefs.GeoPointPrefs;

public interface FilterContentFragment {

    GeoPointPrefs.GeoPointOptions getGeoPointOptions();

    void setGeoPointOptions(GeoPointPrefs.GeoPointOptions geoPointOptions);

    boolean isLoading();
}
