/*
 * Issues office requests through LegalDataService.request, pairing an OfficeStatusRequest for a
 * single office id with a handler that shapes the result for the callback. The two status calls
 * use true for both request flags and differ only in how the handler is built. The services call
 * uses false for both flags and a services handler. Every call reports through the given
 * RequestCallback.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.mvp.RequestCallback;
import ru.raltenor.maps.base.LegalDataService;
import ru.raltenor.maps.services.handlers.impl.OfficeGetDetailStatusHandler;
import ru.raltenor.maps.services.handlers.impl.ServiceLinksOfficeHandler;
import ru.raltenor.maps.services.requests.impl.OfficeStatusRequest;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.maps.ui.uiresponse.ServiceUIResponse;

public class OfficeDetailStatusDataService extends LegalDataService {

	public OfficeDetailStatusDataService(LoaderAccess loaderAccessProvider) {
		super(loaderAccessProvider);
	}

	/**
	 * The request takes a list of string ids, so a single id is wrapped; for example, 42 becomes
	 * ["42"].
	 */
	private static List<String> ids(long officeId) {
		ArrayList<String> ids = new ArrayList<>();
		ids.add(String.valueOf(officeId));
		return ids;
	}

	/** Офис из базы (с сервера, только если в базе его нет). */
	public void getOfficeInfo(RequestCallback<GeoPointUIResponse, Void> requestCallback, long officeId) {
		// The extra false passed to the handler is the only difference from
		// updateSingleOfficeStatus.
		request(new OfficeStatusRequest(ids(officeId), true, true),
				new OfficeGetDetailStatusHandler(String.valueOf(officeId), false), requestCallback);
	}

	/** Статус, фото и курсы офиса с сервера. */
	public void updateSingleOfficeStatus(RequestCallback<GeoPointUIResponse, Void> requestCallback, long officeId) {
		request(new OfficeStatusRequest(ids(officeId), true, true),
				new OfficeGetDetailStatusHandler(String.valueOf(officeId)), requestCallback);
	}

	/** Услуги офиса из базы. */
	public void loadOfficeServices(RequestCallback<ServiceUIResponse, Void> requestCallback, long officeId) {
		request(new OfficeStatusRequest(ids(officeId), false, false),
				new ServiceLinksOfficeHandler(String.valueOf(officeId)), requestCallback);
	}
}
