/*
 * Loads an office through OfficeDetailStatusDataService and hands the view a GeoPoint mapped from
 * the first cursor row, or null when nothing came back. getOfficeInfo delivers the point through
 * onOfficeInfoLoadFinish. updateSingleOfficeStatus first stops the progress indicator, then
 * delivers through onUpdateOfficeStatusFinish.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.base.providers.EntityTable;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.providers.tablegenerators.GeoDbTableGenerator;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public class OfficeDetailStatusPresenter extends DataPresenter<GeoPointOfficeDetailsView, OfficeDetailStatusDataService> {

	public OfficeDetailStatusPresenter(OfficeDetailStatusDataService dataService, GeoPointOfficeDetailsView mvpView) {
		super(dataService, mvpView);
	}

	private GeoPoint getGeoPoint(GeoPointUIResponse response) {
		if (response == null || response.isEmptyGeoPointCursor()) {
			return null;
		}
		EntityTable geoDbTableGenerator = new GeoDbTableGenerator(GeoPoint.class);
		// Only the first row is mapped; any further rows are ignored.
		response.geoPointCursor.moveToFirst();
		GeoPoint geoPoint = (GeoPoint) geoDbTableGenerator.map(response.geoPointCursor);
		// Closing here releases the cursor once its row has been copied into the GeoPoint.
		response.close();
		return geoPoint;
	}

	public void getOfficeInfo(long officeId) {
		dataService.getOfficeInfo(new OnFinishDataCallbacks<GeoPointUIResponse>(getMVPView()) {
			@Override
			public void onFinish(GeoPointUIResponse response) {
				getMVPView().onOfficeInfoLoadFinish(getGeoPoint(response));
			}
		}, officeId);
	}

	public void updateSingleOfficeStatus(long officeId) {
		dataService.updateSingleOfficeStatus(new OnFinishDataCallbacks<GeoPointUIResponse>(getMVPView()) {
			@Override
			public void onFinish(GeoPointUIResponse response) {
				// Progress is stopped before the point is delivered, also when the point is null.
				getMVPView().onStopProgress();
				getMVPView().onUpdateOfficeStatusFinish(getGeoPoint(response));
			}
		}, officeId);
	}
}
