/*
 * Shows geo points as a list in the left pane and a map in the main pane, both child fragments
 * built from the same filter query, geo point and ATM and office id arrays held in this fragment's
 * arguments. Delegates route the children's events back here: a cluster click on the map opens a
 * new container on the back stack limited to that cluster's ids, and a point click opens a details
 * dialog. A list click either broadcasts the chosen point and finishes the activity, or, in view
 * mode, needs a second click on the same point to open details. Delegates that touch
 * geoPointsMapFragment depend on onViewCreated having assigned it first. Option changes are saved
 * to prefs and then pushed into whichever children exist.
 */
package ru.raltenor.maps.ux.geopoints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import app.fragment.base.NavigationFragment;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.BroadcastTextWatcher;
import ru.raltenor.maps.ux.geopoints.detail.GeoPointDetailsDialogFragment;
import ru.raltenor.maps.ux.geopoints.detail.GeoPointDetailsParams;
import ru.raltenor.maps.ux.geopoints.detail.OfficeImagesDialogFragment;
import ru.raltenor.maps.ux.geopoints.list.GeoPointsListFragment;
import ru.raltenor.maps.ux.geopoints.map.GeoPointsMapFragment;
import ru.raltenor.utils.ListUtils;
import ru.raltenor.utils.prefs.GeoPointPrefs;

public class MapContainerFragment extends BaseMapContainerFragment {

	private final static String TAG = MapContainerFragment.class.getSimpleName();
	private EditText cetTextFilter;
	private GeoPointsMapFragment geoPointsMapFragment;
	private GeoPointsListFragment geoPointsListFragment;
	private GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate geoPointDetailsDialogBehavior;
	private GeoPointsMapFragment.GeoPointsMapFragmentDelegate geoPointMapFragmentBehavior;
	private GeoPointsListFragment.GeoPointsListFragmentDelegate geoPointsListFragmentBehavior;
	/**
	 * Set true by the map delegate's onLoadStart and false by onLoadFinish; each change is
	 * followed by invalidating the options menu.
	 */
	private boolean isLoading = false;

	@NonNull
	public static Fragment newInstance() {
		// Passes null for all four values, leaving their handling to buildArgs.
		return newInstance(null, null, null, null);
	}

	@NonNull
	public static Fragment newInstance(String filterQuery, GeoPoint geoPoint, long[] atmIds, long[] officeIds) {
		Fragment fragment = new MapContainerFragment();
		Bundle arguments = BaseMapContainerFragment.buildArgs(filterQuery, geoPoint, atmIds, officeIds);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Created once and cached, so every details dialog shown from the list or the map gets the
	 * same delegate instance.
	 */
	private GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate getGeoPointDetailsDialogBehavior() {
		if (geoPointDetailsDialogBehavior == null){
			geoPointDetailsDialogBehavior = new GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate() {
				@Override
				public void onShowImages(Activity hasActivity, long id, String[] photos, String title) {
					OfficeImagesDialogFragment.show(getChildFragmentManager(), id, 0, photos, title);
				}
				@Override
				public void onShowMap(NavigationFragment fragment, GeoPoint geoPoint) {
					// Relies on geoPointsMapFragment already being assigned by onViewCreated.
					geoPointsMapFragment.showGeoPoint(new LatLng(geoPoint.latitude, geoPoint.longitude));
				}
			};
		}
		return geoPointDetailsDialogBehavior;
	}

	private GeoPointsMapFragment.GeoPointsMapFragmentDelegate getGeoPointsMapFragmentDelegate() {
		if (geoPointMapFragmentBehavior == null){
			geoPointMapFragmentBehavior = new GeoPointsMapFragment.GeoPointsMapFragmentBehavior() {
				@Override
				public void onGeoClusterClick(Context hasContext, List<Long> atmIds, List<Long> officeIds) {
					// The new container gets only the cluster's ids and a back-stack title built
					// from their combined count, for example 3 ATM ids and 2 office ids give a
					// count of 5.
					replaceHimselfWithBackStack(
							MapContainerFragment.newInstance(null, null, ListUtils.toLongArray(atmIds, true), ListUtils.toLongArray(officeIds, true)),
							getString(R.string.bankomaty_i_oficy_x, ListUtils.totalSize(atmIds, officeIds))
					);
				}
				@Override
				public void onGeoPointClick(Context hasContext, Long atmId, Long officeId) {
					GeoPointDetailsParams params = new GeoPointDetailsParams();
					params.atmId = atmId;
					params.officeId = officeId;
					// The dialog opens if either id is set; when both are null nothing is shown.
					if (atmId != null)
						GeoPointDetailsDialogFragment.show(getActivity(), params, getGeoPointDetailsDialogBehavior());
					else if (officeId != null)
						GeoPointDetailsDialogFragment.show(getActivity(), params, getGeoPointDetailsDialogBehavior());
				}
				@Override
				public void onLoadFinish(Activity hasActivity) {
					// super runs before the flag changes, so base handling comes first.
					super.onLoadFinish(hasActivity);
					isLoading = false;
					getActivity().supportInvalidateOptionsMenu();
				}
				@Override
				public void onLoadStart(Activity hasActivity) {
					super.onLoadStart(hasActivity);
					isLoading = true;
					getActivity().supportInvalidateOptionsMenu();
				}
			};
		}
		return geoPointMapFragmentBehavior;
	}

	private GeoPointsListFragment.GeoPointsListFragmentDelegate getGeoPointsListFragmentBehavior() {
		if(geoPointsListFragmentBehavior == null) {
			geoPointsListFragmentBehavior = new GeoPointsListFragment.GeoPointsListFragmentBehavior() {
				// Starts as a fresh object rather than null, so equals can be called on it at the
				// first click.
				private GeoPoint lastClickedGeoPoint = new GeoPoint();

				@Override
				public void onGeoPointItemClick(GeoPoint geoPoint) {
					// Modes other than these two fall through the switch and do nothing.
					switch (RaltenorMaps.Options.behaviourMode) {
						case SELECTION_MODE:
							// hand the chosen point back to the caller and close the screen
							if (getContext() != null && getActivity() != null) {
								// A receiver must listen for this exact action string and read the
								// point under this exact extra key.
								Intent intent = new Intent(".broadcast_action_save");
								intent.putExtra("geoPointExtraKey", geoPoint);
								LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
								getActivity().finish();
							}
						break;
						case VIEW_MODE:
							GeoPointDetailsParams params = new GeoPointDetailsParams();
							params.geoPoint = geoPoint;
							// Clicking A shows A's balloon and a hint toast; clicking A again
							// opens its details; clicking B afterwards shows B's balloon instead.
							if (lastClickedGeoPoint.equals(geoPoint))
								GeoPointDetailsDialogFragment.show(getActivity(), params, getGeoPointDetailsDialogBehavior());
							else {
								geoPointsMapFragment.showBalloon(geoPoint.atm_id, geoPoint.office_id);
								Toast.makeText(getActivity(), R.string.chtobi_ontkrit_opisanie_najmite_na_punkt_v_spiske_vtoroi_raz, Toast.LENGTH_SHORT).show();
							}
							// Updated on every view-mode click, so only two consecutive clicks on
							// the same point open the dialog.
							lastClickedGeoPoint = geoPoint;
						break;
					}
				}
			};
		}
		return geoPointsListFragmentBehavior;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		asyncRefresh();
		// With the view recreated on configuration change, onViewCreated runs again and reattaches
		// delegates to the existing children.
		setHasRecreateViewOnConfigurationChange(true);
	}

	@Override
	protected View onCreateInsideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.raltenor_maps_fragment_map_container, container, false);
		cetTextFilter = (EditText) view.findViewById(R.id.cet_TextFilter);
		return view;
	}

	@Override
	protected void onUpdateGeoPointOptions() {
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Typing in the filter field is passed on through the activity by the broadcast text
		// watcher.
		cetTextFilter.addTextChangedListener(new BroadcastTextWatcher(getActivity()));
		view.requestFocus();
		FragmentManager fm = getChildFragmentManager();
		// If either pane is empty, both children are created and put in place in one transaction;
		// otherwise the fragments already in the panes are reused and given this instance's
		// delegates again, since these fields start null in a new instance.
		if (fm.findFragmentById(R.id.fl_leftContent) == null || fm.findFragmentById(R.id.fl_mainContent) == null) {
			FragmentTransaction transaction = fm.beginTransaction();
			geoPointsListFragment = GeoPointsListFragment.newInstance(getFilter(), getGeoPoint(), getAtmIds(), getOfficeIds());
			geoPointsListFragment.setDelegate(getGeoPointsListFragmentBehavior());
			transaction.replace(R.id.fl_leftContent, geoPointsListFragment);
			geoPointsMapFragment = GeoPointsMapFragment.newInstance(getFilter(), getGeoPoint(), getAtmIds(), getOfficeIds());
			geoPointsMapFragment.setDelegate(getGeoPointsMapFragmentDelegate());
			transaction.replace(R.id.fl_mainContent, geoPointsMapFragment);
			// The fields are assigned before the commit runs, so later calls can reach the
			// children right away.
			transaction.commit();
		} else {
			geoPointsListFragment = (GeoPointsListFragment) fm.findFragmentById(R.id.fl_leftContent);
			geoPointsListFragment.setDelegate(getGeoPointsListFragmentBehavior());
			geoPointsMapFragment = (GeoPointsMapFragment) fm.findFragmentById(R.id.fl_mainContent);
			geoPointsMapFragment.setDelegate(getGeoPointsMapFragmentDelegate());
		}
	}

	/**
	 * Saves the current options first, then hands them to each child that exists; the null checks
	 * cover a call made before onViewCreated.
	 */
	protected void updateGeoPointOptions() {
		GeoPointPrefs.GeoPointOptions options = getGeoPointOptions();
		GeoPointPrefs.saveOptions(getActivity(), options);
		if (geoPointsListFragment != null)
			geoPointsListFragment.setGeoPointOptions(getGeoPointOptions());
		if (geoPointsMapFragment != null)
			geoPointsMapFragment.setGeoPointOptions(getGeoPointOptions());
		// Ends by invalidating the options menu.
		onUpdateGeoPointOptions();
	}
}
