/*
 * Status request for a list of office ids at the office_status path. Two flags are sent as the
 * GeoPoint "1" or "0" strings.
 */
package ru.raltenor.maps.services.requests.impl;

import java.util.List;

import ru.raltenor.base.services.requests.Endpoint;
import ru.raltenor.base.services.requests.FormParam;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.services.requests.BaseLegalUIDRequest;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;

@Endpoint(url = "")
public class OfficeStatusRequest extends BaseLegalUIDRequest
{
    @FormParam
    public List<String> id;

    @FormParam
    public String show_images;

    @FormParam
    public String show_rates;


    /**
     * Both flags are unboxed, so a null Boolean throws NullPointerException. True maps to
     * GeoPoint.TRUE_VALUE and false to FALSE_VALUE.
     */
    public OfficeStatusRequest(List<String> id, Boolean showImages, Boolean showRates)
    {
        this.id = id;
        this.show_images = showImages ? GeoPoint.TRUE_VALUE : GeoPoint.FALSE_VALUE;
        this.show_rates = showRates ? GeoPoint.TRUE_VALUE : GeoPoint.FALSE_VALUE;
    }

    @Override
    public String getUrl()
    {
		String url = getBaseUrl() + RaltenorMaps.Options.prefixBefore + "/office_status/1.0";
		return url;
    }
}
