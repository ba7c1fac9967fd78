/*
 * Reads the service items linked to one office from the geo-points provider, joined with their
 * services, and returns them as a ServiceUIResponse. needFirstLoadDataFromDB always returns true,
 * and saveResponse stores nothing.
 */
package ru.raltenor.maps.services.handlers.impl;

import android.database.Cursor;
import android.net.Uri;

import ru.raltenor.base.providers.EntityTable;
import ru.raltenor.base.services.handlers.RemoteResponse;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.handlers.GeoRespMultBatchHandler;
import ru.raltenor.maps.services.responses.geopoints.OfficeStatusResponse;
import ru.raltenor.maps.services.responses.geopoints.ServiceLinkJoinServiceItem;
import ru.raltenor.maps.ui.uiresponse.ServiceUIResponse;

@RemoteResponse(remoteResponseClass = OfficeStatusResponse.class)
public class ServiceLinksOfficeHandler extends GeoRespMultBatchHandler<ServiceUIResponse> {
    private final String officeId;

    public ServiceLinksOfficeHandler(String officeId) {
        this.officeId = officeId;
    }

    private Cursor loadGeoPoints() {
        Uri uriCriteria = DbGeoPoints.buildServiceLinksUri(officeId);
        return query(uriCriteria, null, null, null, null);
    }

    @Override
    public boolean needFirstLoadDataFromDB() {
        return true;
    }

    @Override
    protected ServiceUIResponse loadFromCache() {
        ServiceUIResponse serviceUIResponse = new ServiceUIResponse();
        Cursor cursor = null;
        try {
            cursor = loadGeoPoints();
            // An empty result still returns a response, with serviceItems left unset; the finally
            // block closes the cursor even on this early return.
            if (isCursorEmpty(cursor)) {
                return serviceUIResponse;
            }
            int count = cursor.getCount();
            serviceUIResponse.serviceItems = new ServiceLinkJoinServiceItem[count];
            int i = 0;
            // The loop maps the current row before advancing, so it needs the cursor on its first
            // row once isCursorEmpty returns false. The array is sized from getCount, so each row
            // has a slot.
            do {
                EntityTable serviceGroupTable = createDatabaseTableGenerator(ServiceLinkJoinServiceItem.class);
                ServiceLinkJoinServiceItem serviceGroupItem = (ServiceLinkJoinServiceItem) serviceGroupTable.map(cursor);
                serviceUIResponse.serviceItems[i++] = serviceGroupItem;
            } while (cursor.moveToNext());
        } finally {
            closeCursor(cursor);
        }
        return serviceUIResponse;
    }

    @Override
    public void saveResponse(Object o) {
    }
}
