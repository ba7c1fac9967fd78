/*
 * Data service for the map container. It requests a geo point update for a filter string, parses
 * the reply with an ObjectsHandler, and delivers the GeoPointUIResponse to the given callback
 * through the base request method.
 */
package ru.raltenor.maps.ux.geopoints;

import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.mvp.RequestCallback;
import ru.raltenor.maps.base.LegalDataService;
import ru.raltenor.maps.services.handlers.impl.ObjectsHandler;
import ru.raltenor.maps.services.requests.impl.GeoPointsUpdateRequest;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public class BaseMapContainerDataService extends LegalDataService {
    public BaseMapContainerDataService(LoaderAccess loaderAccess) {
        super(loaderAccess);
    }

    public void updateGeoPoints(RequestCallback<GeoPointUIResponse, Void> requestCallback, String filter) {
        request(new GeoPointsUpdateRequest(filter), new ObjectsHandler(), requestCallback);
    }


}
