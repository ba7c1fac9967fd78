/*
 * Holds an office's joined service items; isEmpty treats a null array the same as an array with
 * zero items.
 */
package ru.raltenor.maps.ui.uiresponse;

import ru.raltenor.maps.services.responses.geopoints.ServiceLinkJoinServiceItem;

/** Результат загрузки услуг офиса. */
public class ServiceUIResponse {

    public ServiceLinkJoinServiceItem[] serviceItems;

    public boolean isEmpty() {
        return serviceItems == null || serviceItems.length == 0;
    }
}
