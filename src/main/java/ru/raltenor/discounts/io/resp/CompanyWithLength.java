/*
 * Company point row with only id, name, address and coordinates, using the same cwl_ column names
 * as CompanyDiscountWithLength; its two coordinate getters are all LengthCalculator needs for
 * getLength.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.discounts.utils.ParserUtils.CursorField;

public class CompanyWithLength extends LengthCalculator  implements Serializable {
    private static final long serialVersionUID = 1L;

    @CursorField(fieldName = "cwl_company_point_id")
    public Long companyPointId;

    @CursorField(fieldName = "cwl_name")
    public String companyName;

    @CursorField(fieldName = "cwl_address")
    public String address;

    @CursorField(fieldName = "cwl_latitude")
    public String latitude;

    @CursorField(fieldName = "cwl_longitude")
    public String longitude;

    @CursorField(fieldName = "cwl_company_id")
    public Long companyId;


    /**
     * A null or empty latitude makes getLength return -1.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

}
