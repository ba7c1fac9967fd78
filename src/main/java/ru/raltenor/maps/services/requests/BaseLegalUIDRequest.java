/*
 * Base for the maps service requests, overriding BaseUIDRequest hooks for the URL prefix, the
 * device id and the user agent. The device id is taken from RaltenorMaps.Options rather than from
 * the device.
 */
package ru.raltenor.maps.services.requests;

import android.content.Context;

import ru.raltenor.base.services.UserAgentBuilder;
import ru.raltenor.base.services.requests.BaseUIDRequest;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.services.URLS;
import ru.raltenor.utils.Logger;

public abstract class BaseLegalUIDRequest extends BaseUIDRequest
{
    public String getBaseUrl()
    {
        return URLS.URL_BASE;
    }

    @Override
    public String getUrl()
    {
        // The superclass URL is taken as a path and placed after getBaseUrl().
        String url = super.getUrl();
        url = getBaseUrl() + url;
        return url;
    }

    @Override
    public String getDeviceUUID(Context context)
    {
        // The context is ignored, and the configured application uid is returned as it is.
        return RaltenorMaps.Options.applicationUid;
    }

    @Override
    public String createUserAgent(Context context)
    {
        // Any exception while building is logged, and null is returned in place of an agent
        // string.
        try
        {
            String BUILD_TYPE = "release".toLowerCase();
            UserAgentBuilder userAgentBuilder = new UserAgentBuilder(context);
            userAgentBuilder.withSuffix(BUILD_TYPE);
            return userAgentBuilder.buildUserAgent();
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        return null;
    }
}
