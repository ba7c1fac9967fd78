/*
 * Second concrete CompanyDiscountPoint, filled from cpwc_ column names, holding a point's company,
 * address, coordinates, card types and discount range. Its getters return the fields as they are,
 * so getLength and createCardTypeItems from the base classes work directly on these values.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

import ru.raltenor.discounts.utils.ParserUtils.CursorField;

public class CompanyPointWithCatWithDiscountItem extends CompanyDiscountPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    @CursorField(fieldName = "cpwc_company_point_id")
    public Long companyPointId;

    @CursorField(fieldName = "cpwc_company_name")
    public String companyName;

    @CursorField(fieldName = "cpwc_company_id")
    public Long companyId;

    @CursorField(fieldName = "cpwc_company_point_address")
    public String address;

    @CursorField(fieldName = "cpwc_latitude")
    public String latitude;

    @CursorField(fieldName = "cpwc_longitude")
    public String longitude;

    /**
     * JSON string of nested card types, which createCardTypeItems parses.
     */
    @CursorField(fieldName = "cpwc_card_types")
    public String cardTypes;

    @CursorField(fieldName = "cpwc_card_type_ids")
    public String cardTypeIds;

    /**
     * Lower and upper discount bounds read from their own columns; being boxed Doubles, either may
     * be null.
     */
    @CursorField(fieldName = "cpwc_min_d")
    public Double minD;

    @CursorField(fieldName = "cpwc_max_d")
    public Double maxD;


    public Long getCompanyPointId() {
        return companyPointId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public String getCardTypes() {
        return cardTypes;
    }

    @Override
    public String getCompanyName() {
        return companyName;
    }

    @Override
    public String getCardTypeIds() {
        return cardTypeIds;
    }

    @Override
    public String getAddress() {
        return address;
    }

    /**
     * Latitude and longitude stay strings; getLength parses them only when both are non-empty.
     */
    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public Double getMinD() {
        return minD;
    }

    @Override
    public Double getMaxD() {
        return maxD;
    }

}
