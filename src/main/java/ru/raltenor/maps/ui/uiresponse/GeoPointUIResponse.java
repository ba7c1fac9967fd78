/*
 * Wraps a GeoPoint cursor; it counts as empty when the cursor is null or has no rows, and close
 * releases the cursor if one is present.
 */
package ru.raltenor.maps.ui.uiresponse;

import android.database.Cursor;

import ru.raltenor.base.mvp.ClosableResult;

/** Результат загрузки точек: курсор по таблице GeoPoint. */
public class GeoPointUIResponse implements ClosableResult {

    public Cursor geoPointCursor;

    public boolean isEmptyGeoPointCursor() {
        return geoPointCursor == null || geoPointCursor.getCount() == 0;
    }

    @Override
    public void close() {
        if (geoPointCursor != null) {
            geoPointCursor.close();
        }
    }
}
