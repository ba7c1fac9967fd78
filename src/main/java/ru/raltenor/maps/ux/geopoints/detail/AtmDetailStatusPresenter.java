/*
 * Fetches the status of one ATM through the data service, shows progress on the view while the
 * request runs, and, when a non-empty cursor comes back, maps its first row into a GeoPoint and
 * passes it to the view.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.base.providers.EntityTable;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.providers.tablegenerators.GeoDbTableGenerator;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public class AtmDetailStatusPresenter extends DataPresenter<GeoPointAtmDetailsView, AtmDetailStatusDataService> {

	public AtmDetailStatusPresenter(AtmDetailStatusDataService dataService, GeoPointAtmDetailsView mvpView) {
		super(dataService, mvpView);
	}

	/**
	 * Only the first cursor row is read; the caller checks that the cursor is not empty before
	 * calling.
	 */
	private GeoPoint getGeoPoint(GeoPointUIResponse response) {
		EntityTable geoDbTableGenerator = new GeoDbTableGenerator(GeoPoint.class);
		response.geoPointCursor.moveToFirst();
		return (GeoPoint) geoDbTableGenerator.map(response.geoPointCursor);
	}

	/**
	 * Each request gets a new instance, bound to the view that is current when it is created.
	 */
	private class GeoPointsStatusCallbacks extends OnFinishDataCallbacks<GeoPointUIResponse> {

		public GeoPointsStatusCallbacks() {
			super(getMVPView());
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFinish(GeoPointUIResponse response) {
			// Progress stops before the response is checked, so it also ends for a null or empty
			// result.
			getMVPView().onStopProgress();
			if (response != null && !response.isEmptyGeoPointCursor()) {
				getMVPView().onUpdateAtmStatusFinish(getGeoPoint(response));
				// The response is closed after the point has been mapped and handed to the view.
				response.close();
			}
		}

		@Override
		public void onError(ReasonException exception) {
			requestCallbacks.onStopProgress();
		}
	}

	/**
	 * Takes the same path as updateSingleAtmStatus: progress starts, then the request is made with
	 * new callbacks.
	 */
	public void getAtmInfo(Long atmId) {
		getMVPView().onStartProgress();
		dataService.updateSingleAtmStatus(new GeoPointsStatusCallbacks(), atmId);
	}

	public void updateSingleAtmStatus(Long atmId) {
		getMVPView().onStartProgress();
		dataService.updateSingleAtmStatus(new GeoPointsStatusCallbacks(), atmId);
	}

}
