/*
 * Has the same five fields as OfficeRates, with the same types, as a separate serializable class.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

public class Rate implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String currencyFrom;
    public String currencyTo;
    public Integer unitsCount;
    public String rateTime;
    public Double rate;
}
