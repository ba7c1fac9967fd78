/*
 * Base for cached-entity handlers that store geo point responses. It fixes the content provider
 * authority and URI building to DbGeoPoints. It sends both save hooks through a
 * SaveResponseHandleController, so in the before-save hook an ErrorHolderResponse that reports an
 * error is turned into a thrown ReasonException.
 */
package ru.raltenor.maps.services.handlers;

import android.net.Uri;

import ru.raltenor.base.services.handlers.CachedEntityHandler;
import ru.raltenor.maps.providers.DbGeoPoints;

public abstract class GeoRespCacheHandler<Response> extends CachedEntityHandler<Response> {
    /**
     * Built with this handler so that the controller can read its request and context when it
     * handles an error.
     */
    private SaveResponseHandleController responseHandleController
            = new SaveResponseHandleController(this);

    @Override
    protected void afterSaveResponse(Object object) {
        responseHandleController.afterSaveResponse(object);
    }

    @Override
    protected void beforeSaveResponse(Object object) {
        responseHandleController.beforeSaveResponse(object);
    }

    @Override
    protected String getAuthority() {
        return DbGeoPoints.AUTHORITY;
    }

    @Override
    public Uri createUri(Class primaryKeyClass) {
        return DbGeoPoints.createUri(primaryKeyClass);
    }
}
