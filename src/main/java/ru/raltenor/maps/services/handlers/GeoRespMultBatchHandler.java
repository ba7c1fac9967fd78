/*
 * Batch-handler base for geo point responses. It binds authority and URI creation to DbGeoPoints.
 * Its before- and after-save hooks are handled by a shared SaveResponseHandleController, which
 * throws a ReasonException for an ErrorHolderResponse that reports an error.
 */
package ru.raltenor.maps.services.handlers;

import android.net.Uri;

import ru.raltenor.base.services.handlers.BatchHandler;
import ru.raltenor.maps.providers.DbGeoPoints;

public abstract class GeoRespMultBatchHandler<Response> extends BatchHandler<Response> {

    /**
     * Receives this handler so that its request and context are available when an error response
     * is reported.
     */
    private SaveResponseHandleController responseHandleController
            = new SaveResponseHandleController(this);

    @Override
    protected String getAuthority() {
        return DbGeoPoints.AUTHORITY;
    }

    @Override
    public Uri createUri(Class primaryKeyClass) {
        return DbGeoPoints.createUri(primaryKeyClass);
    }

    @Override
    protected void beforeSaveResponse(Object object) {
        responseHandleController.beforeSaveResponse(object);
    }

    @Override
    protected void afterSaveResponse(Object object) {
        responseHandleController.afterSaveResponse(object);
    }
}
