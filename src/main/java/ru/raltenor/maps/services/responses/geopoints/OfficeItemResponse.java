/*
 * Serializable office record from the objects response, with string coordinates, an embedded
 * FullAddress and its WorkTime entries as an array.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

public class OfficeItemResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    public Long id;

    public String address;

    /**
     * Kept alongside the embedded fullAddress; nothing here ties the two together.
     */
    public Long fullAddressId;

    public String latitude;

    public String longitude;

    public String label;

    public String subwayStation;

    public String description;

    public Boolean canDeliverCards;

    public Boolean reduced;

    public FullAddress fullAddress;

    public WorkTime[] workTime;

    public Boolean deleted;

    public String rates;

    public String images;

    public String typeName;

    public Integer typeId;

    public Integer timeShiftInHour;
}
