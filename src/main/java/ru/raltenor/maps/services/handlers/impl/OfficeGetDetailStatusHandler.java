/*
 * Loads one office's geo-point rows by office id, reusing the status download handling of
 * OfficeStatusHandler. The reload flag decides whether the database is read first, and the
 * one-argument constructor sets it to true. loadFromCache hands the rows back as an open cursor.
 */
package ru.raltenor.maps.services.handlers.impl;

import android.database.Cursor;
import android.net.Uri;

import ru.raltenor.base.services.handlers.RemoteResponse;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.responses.geopoints.OfficeStatusResponse;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

@RemoteResponse(remoteResponseClass = OfficeStatusResponse.class)
public class OfficeGetDetailStatusHandler extends OfficeStatusHandler {
    private final String officeId;
    private Boolean reloadData = null;

    public OfficeGetDetailStatusHandler(String officeId) {
        this.officeId = officeId;
        reloadData = Boolean.TRUE;
    }
    public OfficeGetDetailStatusHandler(String officeId, boolean reload) {
        this.officeId = officeId;
        reloadData = reload;
    }
    private Cursor loadGeoPoints() {
        Uri uriCriteria = DbGeoPoints.buildOfficeUri(officeId);
        return query(uriCriteria, null, null, null, null);
    }

    @Override
    public boolean needFirstLoadDataFromDB() {
        // Both constructors set reloadData, so the result is the negation of the reload flag.
        if(reloadData == null) return super.needFirstLoadDataFromDB();
        else return !reloadData;
    }

    @Override
    protected GeoPointUIResponse loadFromCache() {
        Cursor cursor = loadGeoPoints();
        // An empty cursor is closed here. A non-empty one is handed over open inside the response,
        // and whoever holds that response must close it.
        if (isCursorEmpty(cursor)) {
            closeCursor(cursor);
            return null;
        }
        GeoPointUIResponse ggsrGeoPointUIResponseeoPointUIResponse = new GeoPointUIResponse();
        ggsrGeoPointUIResponseeoPointUIResponse.geoPointCursor = cursor;
        return ggsrGeoPointUIResponseeoPointUIResponse;
    }
}
