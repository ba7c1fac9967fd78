/*
 * Starts loads of the point list through the inherited request method, which takes a request, a
 * response handler and the caller's callbacks. The three operations differ only in the request and
 * handler they pair. Each one passes the caller's MapLoaderStrategy to the handler.
 */
package ru.raltenor.maps.ux.geopoints.list;

import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.maps.base.LegalDataService;
import ru.raltenor.maps.services.handlers.GeoUpdateDiffHandler;
import ru.raltenor.maps.services.handlers.impl.GeoPointsHandler;
import ru.raltenor.maps.services.requests.impl.GeoPointsRequest;
import ru.raltenor.maps.services.requests.impl.GeoPointsUpdateRequest;

/**
 * Сервис для загрузки списка точек
 */
public class GeoPointsListDataService extends LegalDataService {

    public GeoPointsListDataService(LoaderAccess loader) {
        super(loader);
    }

    /**
     * Получение списка точек
     */
    public void getGeoPointList(GeoPointsListCallbacks callbacks,
        MapLoaderStrategy mapLoaderStrategy) {
        // The full load sends a request without a checksum and builds GeoPointsHandler with false.
        request(new GeoPointsRequest(),
            new GeoPointsHandler(false, mapLoaderStrategy),
            callbacks);
    }

    /**
     * Перезагрузка списка точек
     */
    public void reloadGeoPointList(GeoPointsListCallbacks callbacks, String md5,
        MapLoaderStrategy mapLoaderStrategy) {
        // Unlike getGeoPointList, the request carries the given md5 and the same handler class is
        // built with true.
        request(new GeoPointsUpdateRequest(md5), new GeoPointsHandler(true, mapLoaderStrategy),
            callbacks);
    }

    /**
     * Подгрузка изменений списка точек
     */
    public void updateDiff(GeoPointsListCallbacks callbacks, String diffMd5,
                                  MapLoaderStrategy mapLoaderStrategy) {
        // Uses the same request class as reloadGeoPointList, but the response goes to
        // GeoUpdateDiffHandler instead of GeoPointsHandler.
        request(new GeoPointsUpdateRequest(diffMd5),
                new GeoUpdateDiffHandler(mapLoaderStrategy),
                callbacks);
    }
}
