/*
 * Requests fresh ATM or office statuses by pairing a request with its matching handler and passing
 * both, with the caller's callback, to the inherited request method.
 */
package ru.raltenor.maps.ux.geopoints;

import java.util.List;

import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.mvp.RequestCallback;
import ru.raltenor.maps.base.LegalDataService;
import ru.raltenor.maps.services.handlers.impl.AtmStatusHandler;
import ru.raltenor.maps.services.handlers.impl.OfficeStatusHandler;
import ru.raltenor.maps.services.requests.impl.AtmStatusRequest;
import ru.raltenor.maps.services.requests.impl.OfficeStatusRequest;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

/**
 * Сервис обновления статусов банкоматов и офисов
 */
public class GeoPointsStatusDataService extends LegalDataService {

	public GeoPointsStatusDataService(LoaderAccess loaderAccess) {
		super(loaderAccess);
	}

	/**
	 * Sends the ids as strings; AtmStatusHandler turns the response into the GeoPointUIResponse
	 * given to the callback.
	 */
	public void updateAtmStatus(final RequestCallback<GeoPointUIResponse, Void> callback, List<String> atmIds) {

		request(new AtmStatusRequest(atmIds),
				new AtmStatusHandler(), callback);
	}

	public void updateOfficeStatus(final RequestCallback<GeoPointUIResponse, Void> callback, List<String> atmIds) {

		// The id list goes to OfficeStatusRequest with both boolean flags set to false.
		request(new OfficeStatusRequest(atmIds, false, false),
				new OfficeStatusHandler(), callback);
	}
}
