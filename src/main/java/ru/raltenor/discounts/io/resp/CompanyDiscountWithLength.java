/*
 * Concrete CompanyDiscountPoint whose values sit in public fields, each tied by CursorField to a
 * column name: cwl_ names for the point and company, and d_ names for the card types and discount
 * range. The latitude and longitude getters feed LengthCalculator.getLength, and cardTypes is the
 * JSON string that createCardTypeItems parses.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.discounts.utils.ParserUtils.CursorField;

public class CompanyDiscountWithLength extends CompanyDiscountPoint implements Serializable {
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

    @CursorField(fieldName = "d_card_type_ids")
    public String cardTypeIds;

    /**
     * JSON text of a nested card-type array, kept as a string until createCardTypeItems parses it.
     */
    @CursorField(fieldName = "d_card_types")
    public String cardTypes;

    @CursorField(fieldName = "d_max_d")
    public Double maxD;

    @CursorField(fieldName = "d_min_d")
    public Double minD;


    public Long getCompanyPointId() {
        return companyPointId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCardTypes() {
        return cardTypes;
    }

    @Override
    public String getCardTypeIds() {
        return cardTypeIds;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Implements the LengthCalculator hook; a null or empty value here makes getLength return -1.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public Double getMinD() {
        return minD;
    }

    public Double getMaxD() {
        return maxD;
    }

}
