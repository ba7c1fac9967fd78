/*
 * Serializable status for one office id: rates, image strings, a numeric status, a close-in time
 * and one WorkTime.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

public class OfficeStatusItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    public Long id;
    public OfficeRates[] rates;
    public String[] images;
    public Long closeInTime;
    public Integer status;
    public WorkTime workTime;
}
