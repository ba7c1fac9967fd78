/*
 * Holds one discount point's data, with each public field tagged with its cursor column name
 * through ParserUtils.CursorField. Map code reads the coordinates through the cached getLatLng,
 * and the card check hands the raw card-type string to SelectedCardsIds.
 */
package ru.raltenor.discounts.ux.ib.discounts.helper;

import com.google.android.gms.maps.model.LatLng;

import ru.raltenor.discounts.utils.ParserUtils;
import ru.raltenor.discounts.ux.ib.discounts.SelectedCardsIds;

public class DiscountMarkerInfo {
    @ParserUtils.CursorField(fieldName = "cpwc_company_id")
    public Long companyId;
    @ParserUtils.CursorField(fieldName = "cpwc_company_point_id")
    public Long companyPointId;
    @ParserUtils.CursorField(fieldName = "cpwc_card_type_ids")
    public String discountCardTypes;
    @ParserUtils.CursorField(fieldName = "cpwc_company_point_normalized_address")
    public String normAddress;
    @ParserUtils.CursorField(fieldName = "cpwc_company_normalized_name")
    public String normName;
    @ParserUtils.CursorField(fieldName = "cpwc_company_name")
    public String title;

    @ParserUtils.CursorField(fieldName = "cpwc_category_ids")
    public String categoryIds;

    @ParserUtils.CursorField(fieldName = "cpwc_latitude")
    public Double latitude;
    @ParserUtils.CursorField(fieldName = "cpwc_longitude")
    public Double longitude;

    public int cursorPosition;

    private LatLng latLng;

    /**
     * Builds the LatLng on first call and caches it. While either coordinate is null it returns
     * null and tries again on the next call. Once built, later changes to latitude or longitude
     * are not picked up.
     */
    public LatLng getLatLng() {
        if (latLng == null) {
            if (latitude != null && longitude != null) {
                latLng = new LatLng(latitude, longitude);
            }
        }
        return latLng;
    }

    /**
     * Passes the unparsed discountCardTypes string to SelectedCardsIds.containedIn, which alone
     * decides what counts as a match.
     */
    public boolean isMarkerWithMyCard(SelectedCardsIds selectedCardsIds) {
        return selectedCardsIds.containedIn(discountCardTypes);
    }
}
