/*
 * Shows one ATM's details and refreshes them from the server. newInstance stores
 * GeoPointDetailsParams in the arguments bundle, and onCreate restores them. onViewCreated fills
 * the views from the cached point, if there is one, then asks AtmDetailStatusPresenter for the
 * status by ATM id. The presenter answers through onUpdateAtmStatusFinish or onError; a fresh
 * point replaces the cached one, refills the views and rebuilds the menu. Route requests go to the
 * optional AtmDetailsFragmentDelegate.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.fragment.base.BundleSerializable;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.R;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.services.responses.geopoints.NotesInfo;
import ru.raltenor.maps.ux.geopoints.BaseGeoPointDetailFragment;
import ru.raltenor.utils.JsonUtils;
import ru.raltenor.utils.MapsUtils;

/** Детальная страница банкомата: адрес, режим работы, статус и наличие купюр. */
public class AtmDetailsFragment extends BaseGeoPointDetailFragment<AtmDetailStatusPresenter> implements GeoPointAtmDetailsView {

    private static final String EXTRA_PARAMS = "extra_parms";
    /**
     * Restored in onCreate only when the arguments hold it. onViewCreated and getAtmId dereference
     * it, so the fragment must be created with non-null params.
     */
    private GeoPointDetailsParams params;
    private AtmDetailsFragmentDelegate delegate;
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvWorkTime;
    private TextView tvStatus;
    private ImageView ivStatus;
    private LinearLayout llNotes;
    private TextView tvGeoPointDistance;

    /**
     * Null params give an empty arguments bundle, and the fragment then keeps params null.
     */
    public static Fragment newInstance(GeoPointDetailsParams params) {
        Fragment fragment = new AtmDetailsFragment();
        Bundle args = new Bundle();
        if (params != null) {
            args.putBundle(EXTRA_PARAMS, params.toBundle());
        }
        fragment.setArguments(args);
        return fragment;
    }

    private Long getAtmId() {
        // A loaded point's atm_id wins over the bare id. The result may be null, for example for
        // params that carry only officeId.
        return params.geoPoint != null ? params.geoPoint.atm_id : params.atmId;
    }

    @Override
    public GeoPoint getGeoPoint() {
        return params.geoPoint;
    }

    public void setDelegate(AtmDetailsFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setEnableRefresh(false);
        if (getArguments() != null && getArguments().containsKey(EXTRA_PARAMS)) {
            params = BundleSerializable.fromBundle(getArguments().getBundle(EXTRA_PARAMS), GeoPointDetailsParams.class);
        }
    }

    @Override
    public AtmDetailStatusPresenter createPresenter() {
        return new AtmDetailStatusPresenter(new AtmDetailStatusDataService(this), this);
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateActionBarOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.legal_menu_office_details, menu);
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_officeRoute);
        if (item != null) {
            // The route item appears only when the point has both coordinates, so it stays hidden
            // until a point is known.
            item.setVisible(getGeoPoint() != null && getGeoPoint().latitude != null && getGeoPoint().longitude != null);
        }
        item = menu.findItem(R.id.menu_geo_point_search);
        if (item != null) {
            // The inflated menu's search item is always hidden on this page.
            item.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a delegate the route click is not consumed here and goes to the superclass.
        if (item.getItemId() == R.id.menu_officeRoute && delegate != null) {
            delegate.onShowRoute(getActivity(), getGeoPoint(), getString(R.string.vybor_prilojeniya));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected View onCreateInsideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are kept in fields because fillAtm runs again on every status update.
        View result = inflater.inflate(R.layout.raltenor_maps_fragment_atm_details, container, false);
        tvName = (TextView) result.findViewById(R.id.tv_name);
        tvAddress = (TextView) result.findViewById(R.id.tv_address);
        tvWorkTime = (TextView) result.findViewById(R.id.tv_workTime);
        tvStatus = (TextView) result.findViewById(R.id.tv_status);
        ivStatus = (ImageView) result.findViewById(R.id.iv_status);
        llNotes = (LinearLayout) result.findViewById(R.id.ll_notes);
        tvGeoPointDistance = (TextView) result.findViewById(R.id.tv_geoPointDistance);
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.bankomat);
        if (params.geoPoint != null) {
            fillAtm(params.geoPoint);
        }
        // The request goes out even when a cached point was shown, so the page is first filled
        // from cached data and then updated.
        getPresenter().updateSingleAtmStatus(getAtmId());
    }

    @Override
    public void onUpdateAtmStatusFinish(GeoPoint geoPoint) {
        // Results that arrive after the fragment is detached, or that carry no point, are dropped.
        // A kept point is stored in params so the menu check and later refills see it.
        if (!isAdded() || geoPoint == null) return;
        params.geoPoint = geoPoint;
        fillAtm(geoPoint);
        // Invalidating the menu reruns onPostPrepareOptionsMenu, so the route item appears once
        // the coordinates arrive.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onError(ReasonException reason) {
        if (!isAdded()) return;
        // showContent runs first, so the content view is shown before the base class handles the
        // error.
        showContent();
        super.onError(reason);
    }

    private void fillAtm(GeoPoint geoPoint) {
        updateGeoPoint(geoPoint);
        tvName.setText(geoPoint.companyName);
        tvAddress.setText(getString(R.string.address_x, geoPoint.getAddress()));
        tvWorkTime.setText(geoPoint.workScheduler);
        ivStatus.setImageResource(geoPoint.getStatusImageId());
        tvStatus.setText(geoPoint.isAlive() ? R.string.rabotaet : R.string.not_working);
        // The old note icons are removed first; otherwise each refill would append a second set.
        llNotes.removeAllViews();
        if (!TextUtils.isEmpty(geoPoint.notesInfo)) {
            // notesInfo holds a JSON array of NotesInfo. Each element becomes one ImageView, with
            // its icon chosen by getResourceFromAmount.
            for (NotesInfo note : JsonUtils.createGson().fromJson(geoPoint.notesInfo, NotesInfo[].class)) {
                ImageView ivNote = new ImageView(getActivity());
                ivNote.setImageResource(note.getResourceFromAmount());
                llNotes.addView(ivNote);
            }
        }
        Location location = MapsUtils.getBestLocation(getActivity());
        if (location != null && geoPoint.latitude != null && geoPoint.longitude != null) {
            float[] results = new float[1];
            // distanceBetween writes metres into results[0], and the cast truncates them, so
            // 1234.7 m is formatted as 1234.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geoPoint.latitude, geoPoint.longitude, results);
            tvGeoPointDistance.setText(MapsUtils.formatDistance(getActivity(), (long) results[0]));
            tvGeoPointDistance.setVisibility(View.VISIBLE);
        } else {
            // The distance row is hidden when no device location is available or the point lacks a
            // coordinate.
            tvGeoPointDistance.setVisibility(View.GONE);
        }
    }

    public interface AtmDetailsFragmentDelegate {
        void onShowRoute(Context context, GeoPoint geoPoint, String typeGeoPoint);
    }
}
