/*
 * Error-holding response whose states array carries the AtmStatusItem entries.
 */
package ru.raltenor.maps.services.responses.geopoints;

import ru.raltenor.base.services.ErrorHolderResponse;

public class AtmStatusResponse extends ErrorHolderResponse
{
    public AtmStatusItem[] states;
}
