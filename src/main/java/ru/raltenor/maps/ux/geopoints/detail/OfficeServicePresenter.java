/*
 * Loads an office's services from the database and passes the response, which may be empty,
 * straight to the view.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import ru.raltenor.base.mvp.DataPresenter;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.ui.uiresponse.ServiceUIResponse;

public class OfficeServicePresenter extends DataPresenter<OfficeServiceView, OfficeDetailStatusDataService> {

	public OfficeServicePresenter(OfficeDetailStatusDataService dataService, OfficeServiceView mvpView) {
		super(dataService, mvpView);
	}

	public void loadOfficeServices(Long officeId) {
		dataService.loadOfficeServices(new OnFinishDataCallbacks<ServiceUIResponse>(getMVPView()) {
			// The empty override replaces whatever OnFinishDataCallbacks does on start, for this
			// load only.
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(ServiceUIResponse response) {
				getMVPView().onOfficeServiceLoadFinished(response);
			}
		}, officeId);
	}
}
