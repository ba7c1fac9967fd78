/*
 * Before each build, fills the uid form field from getDeviceUUID, so every subclass sends the
 * device id as form parameter uid.
 */
package ru.raltenor.base.services.requests;

import android.content.Context;

import okhttp3.Request;

public abstract class BaseUIDRequest extends BaseRequest {

    @FormParam
    public String uid;

    @Override
    public Request getRequest(Context context) {
        uid = getDeviceUUID(context);

        return super.getRequest(context);
    }

    public abstract String getDeviceUUID(Context context);
}
