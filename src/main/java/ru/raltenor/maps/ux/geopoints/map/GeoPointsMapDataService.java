/*
 * Starts geo-point loads for the map through the inherited request call. Each load pairs a fresh
 * GeoPointsRequest with a GeoPointsHandler built from the given MapLoaderStrategy, and the
 * GeoPointUIResponse goes to the callback.
 */
package ru.raltenor.maps.ux.geopoints.map;

import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.mvp.RequestCallback;
import ru.raltenor.maps.base.LegalDataService;
import ru.raltenor.maps.services.handlers.impl.GeoPointsHandler;
import ru.raltenor.maps.services.requests.impl.GeoPointsRequest;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.maps.ux.geopoints.list.MapLoaderStrategy;

public class GeoPointsMapDataService extends LegalDataService {

    public GeoPointsMapDataService(LoaderAccess loaderAccess) {
        super(loaderAccess);
    }

    public void getAccList(RequestCallback<GeoPointUIResponse, Void> callback, MapLoaderStrategy loadStrategy) {
        GeoPointsRequest geoPointsRequest = new GeoPointsRequest();
        // A new request and handler are built per call, so no state carries over between loads.
        GeoPointsHandler atmHandler = new GeoPointsHandler(false, loadStrategy);
        request(geoPointsRequest, atmHandler, callback);
    }

    /**
     * Identical to getAccList except that the handler receives true instead of false as its first
     * argument.
     */
    public void reloadAccList(RequestCallback<GeoPointUIResponse, Void> callback, MapLoaderStrategy loadStrategy) {
        GeoPointsRequest geoPointsRequest = new GeoPointsRequest();
        GeoPointsHandler atmHandler = new GeoPointsHandler(true, loadStrategy);
        request(geoPointsRequest, atmHandler, callback);
    }
}
