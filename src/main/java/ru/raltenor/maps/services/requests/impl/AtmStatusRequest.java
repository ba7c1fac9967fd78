/*
 * Status request for the given ids, sent as the id form parameter, at the atm_status path under
 * the configured prefix.
 */
package ru.raltenor.maps.services.requests.impl;

import java.util.List;

import ru.raltenor.base.services.requests.Endpoint;
import ru.raltenor.base.services.requests.FormParam;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.services.requests.BaseLegalUIDRequest;

@Endpoint(url = "")
public class AtmStatusRequest extends BaseLegalUIDRequest
{
    @FormParam
    public List<String> id;


    public AtmStatusRequest(List<String> id)
    {
        this.id = id;
    }

    @Override
    public String getUrl()
    {
		// Does not call super.getUrl(), so the empty Endpoint url plays no part in this URL.
		String url = getBaseUrl() + RaltenorMaps.Options.prefixBefore + "/atm_status/1.1";
		return url;
    }
}
