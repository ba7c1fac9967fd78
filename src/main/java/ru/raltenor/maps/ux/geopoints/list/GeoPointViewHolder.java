/*
 * Holds the views of one geo point list row and fills them from a GeoPoint in update. The title,
 * status indicator and logo depend on whether the row's type is ATM or OFFICE, while the address
 * and the distance from the device's best known location are shown for every row. The two status
 * flags come from the adapter and hide the indicator when the matching status data is not current.
 */
package ru.raltenor.maps.ux.geopoints.list;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.raltenor.maps.R;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.utils.MapsUtils;

class GeoPointViewHolder extends RecyclerView.ViewHolder {

    private TextView tvGeoPointOrganization;
    private ImageView ivGeoPointIndicator;
    private ImageView ivGeoPointLogo;
    private TextView tvGeoPointStreet;
    private TextView tvGeoPointDistance;
    private ImageView arrow;

    GeoPointViewHolder(final View itemView) {
        super(itemView);
        // These ViewHolder will have these views updated as the
        // user scrolls through results.
        tvGeoPointOrganization = (TextView) itemView.findViewById(R.id.tv_geoPointOrganization);
        ivGeoPointIndicator = (ImageView) itemView.findViewById(R.id.iv_geoPointIndicator);
        ivGeoPointLogo = (ImageView) itemView.findViewById(R.id.iv_geoPointLogo);
        tvGeoPointStreet = (TextView) itemView.findViewById(R.id.tv_geoPointStreet);
        tvGeoPointDistance = (TextView) itemView.findViewById(R.id.tv_geoPointDistance);
        arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
        // The arrow is made visible once here, and update never changes it.
        arrow.setVisibility(View.VISIBLE);
    }

    /**
     * Expects a non-empty string; callers check with TextUtils.isEmpty before calling.
     */
    private String capitalizeFirstLetter(String original) {
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }

    void update(GeoPoint row, boolean isActualOfficeStatus, boolean isActualAtmStatus) {
        Context context = itemView.getContext();
        // The type string is matched against the enum names ignoring case; any other type value
        // leaves the title and indicator as they were.
        if (GeoPointType.ATM.name().equalsIgnoreCase(row.geoPointType)) {
            String organizationTextView = row.companyName;
            if (TextUtils.isEmpty(row.companyName)) {
                organizationTextView = row.address;
            }
            // Falls back from company name to address, then to the generic ATM label; "atm 5"
            // becomes "Atm 5".
            organizationTextView = !TextUtils.isEmpty(organizationTextView) ? capitalizeFirstLetter(organizationTextView) : context.getString(R.string.bankomat);
            tvGeoPointOrganization.setText(organizationTextView);

            // Shows the working icon when alive equals GeoPoint.TRUE_VALUE ignoring case, the
            // not-working icon for any other non-empty value, and hides the indicator when alive
            // is empty.
            if (!TextUtils.isEmpty(row.alive)) {
                ivGeoPointIndicator.setVisibility(View.VISIBLE);
                if (GeoPoint.TRUE_VALUE.equalsIgnoreCase(row.alive)) {
                    ivGeoPointIndicator.setImageResource(R.drawable.maps_ic_work);
                } else {
                    ivGeoPointIndicator.setImageResource(R.drawable.maps_ic_dont_work);
                }
            } else {
                ivGeoPointIndicator.setVisibility(View.GONE);
            }

            // Applied after the checks above, so a status that is not current always hides the
            // indicator.
            if (!isActualAtmStatus) {
                ivGeoPointIndicator.setVisibility(View.GONE);
            }
        } else if (GeoPointType.OFFICE.name().equalsIgnoreCase(row.geoPointType)) {
            String organizationTextView = row.label;
            if (TextUtils.isEmpty(row.label)) {
                organizationTextView = row.address;
            }
            organizationTextView = !TextUtils.isEmpty(organizationTextView) ? capitalizeFirstLetter(organizationTextView) : context.getString(R.string.office);
            tvGeoPointOrganization.setText(organizationTextView);

            if (row.officeStatus != null) {
                ivGeoPointIndicator.setVisibility(View.VISIBLE);
                ivGeoPointIndicator.setImageResource(row.getStatusImageId());
            } else {
                ivGeoPointIndicator.setVisibility(View.GONE);
            }

            if (!isActualOfficeStatus) {
                ivGeoPointIndicator.setVisibility(View.GONE);
            }
        }

        // With a street present, the line is built from settlement, street and number joined by
        // spaces; otherwise the full address is shown.
        if (!TextUtils.isEmpty(row.street)) {
            tvGeoPointStreet.setText(row.settlement + " " + row.street + " " + row.streetNumber);
        } else {
            tvGeoPointStreet.setText(row.address);
        }

        Location location = MapsUtils.getBestLocation(context);
        if (location != null && row.latitude != null && row.longitude != null) {
            float[] results = new float[1];
            // distanceBetween writes the distance in metres into results[0]; it is truncated to
            // whole metres before formatting, so 152.8 becomes 152.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), row.latitude, row.longitude, results);
            tvGeoPointDistance.setVisibility(View.VISIBLE);
            tvGeoPointDistance.setText(MapsUtils.formatDistance(context, Long.valueOf((long) results[0])));

            // Cash-in is checked first, so it decides the colour even for an ATM; a row that
            // matches none of the types keeps its previous text colour.
            if (row.isCashin()) {
                tvGeoPointDistance.setTextColor(context.getResources().getColor(R.color.green));
            } else if (row.isAtm()) {
                tvGeoPointDistance.setTextColor(context.getResources().getColor(R.color.green_cash));
            } else if (row.isOffice()) {
                tvGeoPointDistance.setTextColor(context.getResources().getColor(R.color.orange));
            }
        } else {
            tvGeoPointDistance.setVisibility(View.GONE);
        }

        // Logo order: cash-in first, then ATM without terminal, ATM with terminal, then office.
        if (row.isCashin()) {
            ivGeoPointLogo.setImageResource(R.drawable.maps_ic_inout);
        } else if (row.isAtm() && !row.isTerminal()) {
            ivGeoPointLogo.setImageResource(R.drawable.maps_ic_out);
        } else if (row.isAtm() && row.isTerminal()) {
            ivGeoPointLogo.setImageResource(R.drawable.maps_ic_in);
        } else if (row.isOffice()) {
            ivGeoPointLogo.setImageResource(R.drawable.maps_ic_offices);
        }
    }
}
