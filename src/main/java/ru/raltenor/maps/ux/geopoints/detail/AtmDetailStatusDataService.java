/*
 * Wraps a single ATM id in a one-element id list and sends an ATM status request, with a handler
 * keyed to that same id.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import java.util.ArrayList;

import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.mvp.RequestCallback;
import ru.raltenor.maps.base.LegalDataService;
import ru.raltenor.maps.services.handlers.impl.AtmGetDetailStatusHandler;
import ru.raltenor.maps.services.requests.impl.AtmStatusRequest;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public class AtmDetailStatusDataService extends LegalDataService {

	public AtmDetailStatusDataService(LoaderAccess loaderAccessProvider) {
		super(loaderAccessProvider);
	}

	public void updateSingleAtmStatus(RequestCallback<GeoPointUIResponse, Void> requestCallback, Long atmId) {
		ArrayList<String> ids = new ArrayList<>();
		// A null atmId goes through String.valueOf(Object), so the string sent and given to the
		// handler is "null".
		ids.add(String.valueOf(atmId));
		request(new AtmStatusRequest(ids), new AtmGetDetailStatusHandler(String.valueOf(atmId)), requestCallback);
	}
}
