/*
 * One company point with address, schedule, coordinates and contacts, able to measure its distance
 * from a given location.
 */
package ru.raltenor.discounts.io.resp;

import android.location.Location;
import android.text.TextUtils;

import java.io.Serializable;

import ru.raltenor.discounts.utils.ParserUtils.CursorField;

public class CompanyPointItem implements Serializable {
    private static final long serialVersionUID = 1L;

    @CursorField(fieldName = "cp_company_point_id")
    public Long id;

    @CursorField(fieldName = "cp_company_id")
    public Long companyId;

    @CursorField(fieldName = "cp_full_address")
    public FullAddress fullAddress;

    @CursorField(fieldName = "cp_address")
    public String address;

    @CursorField(fieldName = "cp_work_schedule")
    public String workSchedule;

    @CursorField(fieldName = "cp_latitude")
    public String latitude;

    @CursorField(fieldName = "cp_longitude")
    public String longitude;

    /**
     * contactsString has a column name, while contacts below is an untyped Object with none.
     */
    @CursorField(fieldName = "cp_contacts")
    public String contactsString;

    public Object contacts;

    @CursorField(fieldName = "c_name")
    public String companyName;

    /**
     * Returns the distance in meters from location to this point, truncated to whole meters
     * (1234.9 becomes 1234). Returns -1 when location is null or either coordinate is empty. Both
     * coordinates must parse as decimals, or Double.parseDouble throws.
     */
    public long getLength(Location location) {
        if (location == null || TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))
            return -1;
        // distanceBetween writes the distance into the first slot of this array.
        float results[] = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                Double.parseDouble(latitude), Double.parseDouble(longitude),
                results);
        return (long) results[0];
    }
}
