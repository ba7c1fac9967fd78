/*
 * Shows geo point rows from a cursor in a RecyclerView, mapping the current cursor row to a
 * GeoPoint and passing it to GeoPointViewHolder together with two status flags. Clicks on a row
 * are forwarded to the listener with that row's GeoPoint.
 */
package ru.raltenor.maps.ux.geopoints.list;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.raltenor.base.providers.EntityTable;
import ru.raltenor.maps.R;
import ru.raltenor.maps.providers.tablegenerators.GeoDbTableGenerator;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;

/**
 * This is a {@link androidx.recyclerview.widget.RecyclerView.Adapter adapter} to hold
 * {@link GeoPointViewHolder ViewHolders} and update each ViewHolder with
 * the contents of a cursor.
 *
 */
class GeoPointsAdapter extends CursorRecyclerViewAdapter<GeoPointViewHolder> {

    private final EntityTable tableGenerator = new GeoDbTableGenerator(GeoPoint.class);
    private OnGeoPointClickListener clickListener;
    private boolean isActualOfficeStatus;
    private boolean isActualAtmStatus;

    public GeoPointsAdapter(final Cursor cursor) {
        super(cursor);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the hash of the first column's text, or 0 when there is no cursor or the
        // position cannot be reached.
        if (getCursor() != null && getCursor().moveToPosition(position)) {
            return getCursor().getString(0).hashCode();
        }
        return 0;
    }

    public void setGeoPointClickListener(final OnGeoPointClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setHasStableIds(final boolean hasStableIds) {
        // The argument is ignored and stable ids are always turned on.
        super.setHasStableIds(true);
    }

    /**
     * Status flags are read when a row is bound, so a change shows only on rows bound afterwards.
     */
    public void setIsActualAtmStatus(final boolean isActualAtmStatus) {
        this.isActualAtmStatus = isActualAtmStatus;
    }

    public void setIsActualOfficeStatus(final boolean isActualOfficeStatus) {
        this.isActualOfficeStatus = isActualOfficeStatus;
    }

    @Override
    public void onBindViewHolder(final GeoPointViewHolder viewHolder, final Cursor cursor) {
        // Reads the adapter's cursor, which the base class has already moved to this holder's
        // position.
        final GeoPoint row = (GeoPoint) tableGenerator.map(getCursor());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The listener is looked up at click time, so one set after binding still receives
                // the click.
                if (clickListener != null) {
                    clickListener.onGeoPointClick(row);
                }
            }
        });

        viewHolder.update(row, isActualOfficeStatus, isActualAtmStatus);
    }

    @Override
    public GeoPointViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.raltenor_maps_list_geo_point, parent, false);
        return new GeoPointViewHolder(view);
    }

    interface OnGeoPointClickListener {
        void onGeoPointClick(GeoPoint row);
    }
}
