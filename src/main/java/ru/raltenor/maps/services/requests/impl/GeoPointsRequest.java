/*
 * Request with no parameters at the bank_objects path. GeoPointsUpdateRequest uses the same path
 * but adds date and time parameters.
 */
package ru.raltenor.maps.services.requests.impl;

import ru.raltenor.base.services.requests.Endpoint;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.services.requests.BaseLegalUIDRequest;

/**
 * Requests information about bank offices and atms.
 */
@Endpoint(url = "")
public class GeoPointsRequest extends BaseLegalUIDRequest
{

	@Override
	public String getUrl()
	{
		String url = getBaseUrl() + RaltenorMaps.Options.prefixBefore + "/bank_objects/2.0";
		return url;
	}
}
