/*
 * Loads the map's geo points. A response is saved by handing it to a newly created ObjectsHandler.
 * The cache load queries the provider with the URI, selection and arguments that the
 * MapLoaderStrategy supplies, sorted by distanceFromMe. The isReload flag decides whether the
 * database is read first.
 */
package ru.raltenor.maps.services.handlers.impl;

import android.database.Cursor;

import ru.raltenor.base.services.handlers.RemoteResponse;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.handlers.GeoRespCacheHandler;
import ru.raltenor.maps.services.responses.geopoints.ObjectsResponse;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.maps.ux.geopoints.list.MapLoaderStrategy;

@RemoteResponse(remoteResponseClass = ObjectsResponse.class)
public class GeoPointsHandler extends GeoRespCacheHandler<GeoPointUIResponse> {

    /**
     * When true, needFirstLoadDataFromDB returns false; GeoUpdateDiffHandler always passes true.
     */
    private boolean isReload;
    private MapLoaderStrategy strategy;

    public GeoPointsHandler(boolean isReload, MapLoaderStrategy strategy) {
        this.isReload = isReload;
        this.strategy = strategy;
    }

    @Override
    protected String getAuthority() {
        return DbGeoPoints.AUTHORITY;
    }

    @Override
    public boolean needFirstLoadDataFromDB() {
        return !isReload;
    }

    @Override
    public void saveResponse(Object object) {
        ObjectsResponse response = (ObjectsResponse) object;
        // The helper is created here rather than supplied, so it must receive this handler's
        // context before its saveResponse call.
        ObjectsHandler h = new ObjectsHandler(true);
        h.setContext(this.getContext());
        h.saveResponse(response);
    }

    @Override
    protected GeoPointUIResponse loadFromCache() {
        Cursor cursor = loadGeoPoints();
        // An empty cursor is closed and set to null, but a response is still returned, so callers
        // get a non-null response with a null cursor when there are no points.
        if (isCursorEmpty(cursor)) {
            closeCursor(cursor);
            cursor = null;
        }
        GeoPointUIResponse response = new GeoPointUIResponse();
        response.geoPointCursor = cursor;
        return response;
    }

    private Cursor loadGeoPoints() {
        // Rows come back ordered by distanceFromMe, and the strategy controls both the URI and the
        // filter.
        return query(strategy.getContentUri(), null, strategy.getSelectionString(), strategy.getSelectionArgs(), "distanceFromMe");
    }
}
