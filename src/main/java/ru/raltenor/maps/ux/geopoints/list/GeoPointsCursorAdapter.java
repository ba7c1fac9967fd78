/*
 * Binds rows of a geo point cursor to list items. newView inflates a row and keeps its child views
 * in a holder tag. bindView maps the current cursor row to a GeoPoint and fills in the name,
 * status indicator, address, distance from the user and a type logo. The two status flags are read
 * on every bind, while the arrow flag is read only when a row view is created. The adapter starts
 * with no cursor, so rows appear only after one is supplied.
 */
package ru.raltenor.maps.ux.geopoints.list;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import ru.raltenor.base.providers.EntityTable;
import ru.raltenor.maps.R;
import ru.raltenor.maps.providers.tablegenerators.GeoDbTableGenerator;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.utils.MapsUtils;

/**
 * Адаптер для списка точек на карте
 */
public class GeoPointsCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;

    private Context context;

    /**
     * Converts the row the cursor points at into a GeoPoint; bindView casts its result to that
     * type.
     */
    public EntityTable tableGenerator = new GeoDbTableGenerator(GeoPoint.class);

    /**
     * Defaults to false, so ATM status icons stay hidden until setIsActualAtmStatus(true) is
     * called.
     */
    private boolean isActualAtmStatus;

    private boolean isActualOfficeStatus;

    private boolean showArrow = true;

    public GeoPointsCursorAdapter(Context context) {
        // A null cursor leaves the adapter empty until a cursor is given. Flag 2 is
        // CursorAdapter's FLAG_REGISTER_CONTENT_OBSERVER, so the adapter watches the cursor for
        // content changes.
        super(context, null, 2);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Привлекаем первую букву заглавной
     */
    private String capitalizeFirstLetter(String str) {
        // Needs a non-empty string, since substring(0, 1) throws on an empty one; both callers
        // check TextUtils.isEmpty first. It uppercases with the default locale, e.g. "main street"
        // becomes "Main street".
        String result = str.substring(0, 1).toUpperCase() + str.substring(1);
        return result;
    }

    @Override
    // method updates the data in our rows
    public void bindView(View view, Context context, Cursor cursor) {
        GeoPointView holder = (GeoPointView)view.getTag();

        // Maps from the adapter's own cursor, which CursorAdapter has already moved to this row's
        // position before calling bindView.
        GeoPoint point = (GeoPoint)tableGenerator.map(this.getCursor());

        // Название организации
        if (GeoPointType.ATM.name().equalsIgnoreCase(point.geoPointType)) {
            // The name falls back from company name to address, then to the generic ATM string;
            // only a value taken from the point is capitalized.
            String orgName = point.companyName;
            if (TextUtils.isEmpty(orgName)) {
                orgName = point.address;
            }
            if (TextUtils.isEmpty(orgName)) {
                orgName = context.getString(R.string.bankomat);
            } else {
                orgName = capitalizeFirstLetter(orgName);
            }
            holder.tvGeoPointOrganization.setText(orgName);

            // Статус
            if (!TextUtils.isEmpty(point.alive)) {
                holder.ivGeoPointIndicator.setVisibility(View.VISIBLE);
                if (GeoPoint.TRUE_VALUE.equalsIgnoreCase(point.alive)) {
                    holder.ivGeoPointIndicator.setImageResource(R.drawable.maps_ic_work);
                } else {
                    holder.ivGeoPointIndicator.setImageResource(R.drawable.maps_ic_dont_work);
                }
            } else {
                holder.ivGeoPointIndicator.setVisibility(View.GONE);
            }
            // флаг настройки отображения статусов для АТМ
            if (!isActualAtmStatus) {
                // Runs after the alive check so the flag overrides it: when the flag is false, the
                // icon is hidden even if alive is set.
                holder.ivGeoPointIndicator.setVisibility(View.GONE);
            }

        } else if (GeoPointType.OFFICE.name().equalsIgnoreCase(point.geoPointType)) {
            // Название организации
            String orgName = point.label;
            // Offices start from label instead of companyName, then fall back to address and the
            // generic office string the same way.
            if (TextUtils.isEmpty(orgName)) {
                orgName = point.address;
            }
            if (TextUtils.isEmpty(orgName)) {
                orgName = context.getString(R.string.office);
            } else {
                orgName = capitalizeFirstLetter(orgName);
            }
            holder.tvGeoPointOrganization.setText(orgName);
            // Статус
            if (point.officeStatus != null) {
                holder.ivGeoPointIndicator.setVisibility(View.VISIBLE);
                holder.ivGeoPointIndicator.setImageResource(point.getStatusImageId());
            } else {
                holder.ivGeoPointIndicator.setVisibility(View.GONE);
            }
            // флаг настройки отображения статусов для офиса
            if (!isActualOfficeStatus) {
                // As with ATMs, the setting flag wins over a present officeStatus.
                holder.ivGeoPointIndicator.setVisibility(View.GONE);
            }
        }
        // Адрес
        if (!TextUtils.isEmpty(point.street)) {
            // The structured address is used when street is present; otherwise the single address
            // field is shown as is.
            holder.tvGeoPointStreet.setText(point.settlement + " " + point.street + " "
                + point.streetNumber);
        } else {
            holder.tvGeoPointStreet.setText(point.address);
        }
        // Расстояние от юзера
        Location userLocation = MapsUtils.getBestLocation(context);
        if (userLocation != null && point.latitude != null && point.longitude != null) {
            // distanceBetween writes the distance in metres into results[0]; the long cast
            // truncates it, e.g. 1234.9 becomes 1234 before formatting.
            float[] results = new float[1];
            Location.distanceBetween(userLocation.getLatitude(),
                userLocation.getLongitude(), point.latitude, point.longitude, results);
            holder.tvGeoPointDistance.setVisibility(View.VISIBLE);
            String formatedDistance = MapsUtils.formatDistance(context,
                Long.valueOf((long)results[0]));
            holder.tvGeoPointDistance.setText(formatedDistance);

            // Cash-in is checked first, so a point for which isCashin holds gets green whatever
            // isAtm returns.
            if (point.isCashin()) {
                holder.tvGeoPointDistance.setTextColor(context.getResources().getColor(
                    R.color.green));
            } else if (point.isAtm()) {
                holder.tvGeoPointDistance.setTextColor(context.getResources().getColor(
                    R.color.green_cash));
            } else if (point.isOffice()) {
                holder.tvGeoPointDistance.setTextColor(context.getResources().getColor(
                    R.color.orange));
            }
        } else {
            // Hidden when the user location or either point coordinate is unknown.
            holder.tvGeoPointDistance.setVisibility(View.GONE);
        }
        // Установка маркера
        if (point.isCashin()) {
            holder.ivGeoPointLogo.setImageResource(R.drawable.maps_ic_inout);
        } else if (point.isAtm() && !point.isTerminal()) {
            // isTerminal splits ATM logos between the out and in icons; cash-in points were
            // already given their own icon above.
            holder.ivGeoPointLogo.setImageResource(R.drawable.maps_ic_out);
        } else if (point.isAtm() && point.isTerminal()) {
            holder.ivGeoPointLogo.setImageResource(R.drawable.maps_ic_in);
        } else if (point.isOffice()) {
            holder.ivGeoPointLogo.setImageResource(R.drawable.maps_ic_offices);
        }
    }

    @Override
    // inflates a new view and returns it
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false leaves attaching to the list; parent only supplies layout params.
        View view = inflater.inflate(R.layout.raltenor_maps_list_geo_point, parent, false);
        GeoPointView holder = new GeoPointView(view);
        // The holder stored in the tag lets bindView reach child views without repeated
        // findViewById lookups.
        view.setTag(holder);
        return view;
    }

    /**
     * Holds one row's child views; newView creates one per inflated row.
     */
    private class GeoPointView {

        private TextView tvGeoPointOrganization;

        private ImageView ivGeoPointIndicator;

        private ImageView ivGeoPointLogo;

        private TextView tvGeoPointStreet;

        private TextView tvGeoPointDistance;

        private ImageView arrow;

        GeoPointView(View v) {

            tvGeoPointOrganization = (TextView)v.findViewById(R.id.tv_geoPointOrganization);

            ivGeoPointIndicator = (ImageView)v.findViewById(R.id.iv_geoPointIndicator);

            ivGeoPointLogo = (ImageView)v.findViewById(R.id.iv_geoPointLogo);

            tvGeoPointStreet = (TextView)v.findViewById(R.id.tv_geoPointStreet);

            tvGeoPointDistance = (TextView)v.findViewById(R.id.tv_geoPointDistance);

            arrow = (ImageView) v.findViewById(R.id.iv_arrow);
            // Visibility is fixed at construction, so setShowArrow changes only rows inflated
            // after the call.
            arrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Takes effect on the next bind; the setter does not refresh rows that are already shown.
     */
    public void setIsActualAtmStatus(boolean isActualAtmStatus) {
        this.isActualAtmStatus = isActualAtmStatus;
    }

    public void setIsActualOfficeStatus(boolean isActualOfficeStatus) {
        this.isActualOfficeStatus = isActualOfficeStatus;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }
}
