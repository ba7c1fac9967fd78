/*
 * Request to the same bank_objects path as GeoPointsRequest, carrying a last-update value in two
 * form parameters.
 */
package ru.raltenor.maps.services.requests.impl;

import ru.raltenor.base.services.requests.Endpoint;
import ru.raltenor.base.services.requests.FormParam;
import ru.raltenor.base.services.requests.NullAllowed;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.services.requests.BaseLegalUIDRequest;

@Endpoint(url = "")
public class GeoPointsUpdateRequest extends BaseLegalUIDRequest
{

    @NullAllowed
	@FormParam
	public String date;

    @NullAllowed
	@FormParam
	public String time;

	/**
	 * The one value, possibly null, goes into both date and time.
	 */
	public GeoPointsUpdateRequest(String lastUpdateTime)
	{
		this.date = lastUpdateTime;
		this.time = lastUpdateTime;
	}
	
	@Override
	public String getUrl()
	{
		String url = getBaseUrl() + RaltenorMaps.Options.prefixBefore + "/bank_objects/2.0";
		return url;
	}
}
