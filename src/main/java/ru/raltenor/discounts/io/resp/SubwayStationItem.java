/*
 * Subway station with an id, a deleted flag, a name, a color, a city name and string coordinates.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

public class SubwayStationItem implements Serializable {
    public Long id;
    public Boolean deleted;
    public String name;
    public String color;
    public String latitude;
    public String longitude;
    public String cityName;

}
