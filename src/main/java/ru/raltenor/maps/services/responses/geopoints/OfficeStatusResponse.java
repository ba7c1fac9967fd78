/*
 * Error-holding response carrying the OfficeStatusItem entries in states.
 */
package ru.raltenor.maps.services.responses.geopoints;

import ru.raltenor.base.services.ErrorHolderResponse;

public class OfficeStatusResponse extends ErrorHolderResponse
{
    public OfficeStatusItem[] states;

}
