/*
 * Point where a discount applies: id, structured address, coordinates as strings and work
 * schedule.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

public class DiscountPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    public Long id;
    public FullAddress address;
    public String latitude;
    public String longitude;
    public String workSchedule;

}
