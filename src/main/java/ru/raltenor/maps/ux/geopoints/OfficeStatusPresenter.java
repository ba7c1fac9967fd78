/*
 * Sends a list of office ids to the status data service and notifies the view when the update
 * finishes.
 */
package ru.raltenor.maps.ux.geopoints;

import java.util.ArrayList;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public class OfficeStatusPresenter extends DataPresenter<GeoPointUpdateStatusServiceView, GeoPointsStatusDataService> {

	public OfficeStatusPresenter(GeoPointsStatusDataService dataService, GeoPointUpdateStatusServiceView MVPView) {
		super(dataService, MVPView);
	}

	public void updateOfficesStatus(ArrayList<String> officeIds) {
		dataService.updateOfficeStatus(new OnFinishDataCallbacks<GeoPointUIResponse>(getMVPView()) {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(GeoPointUIResponse response) {
				// The view is notified only while the presenter is not released and a response
				// arrived; it is given null, not the response.
				if (!isReleased() && response != null) {
					getMVPView().onUpdateOfficeStatusFinish(null);
				}
			}
		}, officeIds);
	}

}
