package ru.raltenor.maps.services.handlers;

import ru.raltenor.base.services.handlers.RemoteResponse;
import ru.raltenor.maps.services.handlers.impl.GeoPointsHandler;
import ru.raltenor.maps.services.responses.geopoints.ObjectsResponse;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.maps.ux.geopoints.list.MapLoaderStrategy;

/**
 * Обработчик сервиса обновления GeoPoints.
 * Основное отличие от GeoPointHandler - проверка на пустоту ответа.
 */
@RemoteResponse(remoteResponseClass = ObjectsResponse.class)
public class GeoUpdateDiffHandler extends GeoPointsHandler {

    /**
     * Once set to true it is never reset, so every later cache load on the same instance also
     * returns null.
     */
    private boolean isEmptyDiff = false;

    public GeoUpdateDiffHandler(MapLoaderStrategy strategy) {
        // Passing true makes the inherited needFirstLoadDataFromDB return false, so this handler
        // never takes the DB-first path.
        super(true, strategy);
    }

    @Override
    public void saveResponse(Object object) {
        ObjectsResponse response = (ObjectsResponse) object;
        // The nested ifs form one AND: the flag is set only when all four lists are null or empty.
        // For example, one office and no ATMs leaves the flag false.
        if (response.atmList == null || response.atmList.isEmpty())
            if (response.offices == null || response.offices.isEmpty())
                if (response.services == null || response.services.isEmpty())
                    if (response.serviceLinks == null || response.serviceLinks.isEmpty())
                        isEmptyDiff = true;

        // The inherited save still runs for an empty diff, so the ObjectsHandler write happens in
        // both cases.
        super.saveResponse(object);
    }

    @Override
    protected GeoPointUIResponse loadFromCache() {
        // Returning null here, instead of a response with a null cursor, is what separates an
        // empty diff from the parent's result.
        if (isEmptyDiff)
            return null;
        return super.loadFromCache();
    }
}
