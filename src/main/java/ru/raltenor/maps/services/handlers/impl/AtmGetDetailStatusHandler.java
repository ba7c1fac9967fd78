/*
 * Narrows AtmStatusHandler to one ATM. Its cache load queries DbGeoPoints for that ATM id and
 * wraps the resulting cursor in a UI response. The two-argument constructor lets the caller
 * override whether the database is read first.
 */
package ru.raltenor.maps.services.handlers.impl;

import android.database.Cursor;

import ru.raltenor.base.services.handlers.RemoteResponse;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.responses.geopoints.AtmStatusResponse;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

/**
 * получение и обработка детальных данных банкомата
 */
@RemoteResponse(remoteResponseClass = AtmStatusResponse.class)
public class AtmGetDetailStatusHandler extends AtmStatusHandler {

    private final String atmId;
    /**
     * if null - default logic
     * else - true - load from Web, false - read from DB
     */
    private Boolean reloadData = null;

    public AtmGetDetailStatusHandler(String atmId) {
        this.atmId = atmId;
    }
    /**
     * The flag is autoboxed, so this constructor always replaces the null default and switches off
     * the parent's time-based decision.
     */
    public AtmGetDetailStatusHandler(String atmId, boolean isNeedClear) {
        this.atmId = atmId;
        this.reloadData = isNeedClear;
    }

    @Override
    public boolean needFirstLoadDataFromDB() {
        // With no override, the parent decides from the stored ATM update time.
        if (reloadData == null)
            return super.needFirstLoadDataFromDB();
        return !reloadData;
    }

    private Cursor loadGeoPoints() {
        return query(DbGeoPoints.buildAtmUri(atmId), null, null, null, null);
    }

    /**
     * Replaces the parent's version, which only returns an empty response after a stream update,
     * so this class returns the actual rows for the ATM.
     */
    @Override
    protected GeoPointUIResponse loadFromCache() {
        Cursor cursor = loadGeoPoints();
        // An empty cursor is closed and null is returned, unlike GeoPointsHandler, which returns a
        // response holding a null cursor. A non-empty cursor is left open for whoever reads the
        // response.
        if (isCursorEmpty(cursor)) {
            closeCursor(cursor);
            return null;
        }
        GeoPointUIResponse response = new GeoPointUIResponse();
        response.geoPointCursor = cursor;
        return response;
    }
}
