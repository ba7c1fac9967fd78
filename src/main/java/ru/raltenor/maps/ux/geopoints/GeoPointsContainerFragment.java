/*
 * Hosts the geo-point screens in the activity's main content container and swaps them between a
 * list container, a map container, an initialization fragment and ATM or office detail fragments.
 * On view creation it shows the initialization fragment when InitializationPreferences reports
 * that an update is needed, and otherwise the list. A local broadcast carrying the init-complete
 * extra later switches to the list. The list delegate opens the map with the same filter, point
 * and id arguments, and the map delegate opens the list again, both replacing without back stack,
 * while detail screens are added on the back stack. Search text typed in the action bar is
 * forwarded through a BroadcastTextWatcher.
 */
package ru.raltenor.maps.ux.geopoints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.base.NavigationFragment;

import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.base.activity.BaseLocationFragmentActivity;
import ru.raltenor.maps.base.fragment.BaseLocationFragment;
import ru.raltenor.maps.preferences.InitializationPreferences;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.BroadcastTextWatcher;
import ru.raltenor.maps.utils.DrawableUtils;
import ru.raltenor.maps.ux.geopoints.detail.AtmDetailsFragment;
import ru.raltenor.maps.ux.geopoints.detail.GeoPointDetailsDialogFragment;
import ru.raltenor.maps.ux.geopoints.detail.GeoPointDetailsParams;
import ru.raltenor.maps.ux.geopoints.detail.OfficeDetailsFragment;
import ru.raltenor.maps.ux.geopoints.detail.OfficeImagesDialogFragment;
import ru.raltenor.maps.ux.geopoints.list.GeoPointListContainerFragment;
import ru.raltenor.maps.ux.geopoints.list.GeoPointsListFragment;
import ru.raltenor.maps.ux.geopoints.map.GeoPointMapContainerFragment;
import ru.raltenor.maps.ux.geopoints.map.GeoPointsMapFragment;
import ru.raltenor.utils.ListUtils;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.MapsUtils;

public class GeoPointsContainerFragment extends BaseMapContainerFragment {

	private static final String TAG = GeoPointsContainerFragment.class.getSimpleName();

	/**
	 * Holds the last fragment looked up in or placed into fl_mainContent; getActiveFragment
	 * refreshes it from the FragmentManager on every call.
	 */
	private Fragment activeFragment = null;

	private GeoPointListContainerFragment geoPointsListFragment;

	private boolean isLoading = false;
	// Получатель обновлений
	private BaseBroadcastReceiver receiver;
	private SearchView searchView;
	/**
	 * Becomes true once the user first types non-empty search text; while true, later query
	 * changes are forwarded, and it is reset each time the options menu is rebuilt.
	 */
	private boolean isSearchTextChanged = false;
	/**
	 * Cached lazily by getGeoPointsListFragmentBehavior, so every list container created here
	 * shares one delegate instance.
	 */
	private GeoPointsListFragment.GeoPointsListFragmentDelegate geoPointsListFragmentBehavior;
	private GeoPointsMapFragment.GeoPointsMapFragmentDelegate geoPointMapFragmentBehavior;
	private GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate geoPointDetailsDialogBehavior;

	private void bindBroadcastReceiver() {
		Logger.debug(TAG, "bindBroadcastReceiver");

		// The receiver object is created once and kept across resume/pause cycles; only its
		// registration is repeated.
		if (receiver == null) {
			receiver = new BaseBroadcastReceiver() {
				@Override
				public void onReceiveHelper(Context context, Intent intent) {
					if (intent != null) {
						// On a filter update a new list is built from the current arguments only
						// when the main container does not already hold a list container, so an
						// open list is left as it is.
						if (intent.getAction().equals("action_update_filter")) {
							if (!(getActiveFragment() instanceof GeoPointListContainerFragment)) {
								geoPointsListFragment = GeoPointListContainerFragment.newInstance(
										getFilter(), getGeoPoint(), getAtmIds(), getOfficeIds());
								geoPointsListFragment.setDelegate(getGeoPointsListFragmentBehavior());
								replaceMainContent(geoPointsListFragment, false);
							}

						}
						// Получение данных из сервиса
						else if (intent.getAction().equals(
								"ACTION_GEO_POINT_INIT_BROADCAST")) {
							// Only broadcasts with the completion extra switch from the
							// initialization fragment to the list; other broadcasts with this
							// action do nothing.
							if (intent.hasExtra("EXTRA_INIT_COMPLETE")) {
								showContent();
							}
						}
					}
				}
			};
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_update_filter");
		intentFilter.addAction("ACTION_GEO_POINT_INIT_BROADCAST");

		BaseBroadcastReceiver.registerReceiver(getActivity(), receiver, intentFilter);
	}

	private Fragment getActiveFragment() {
		// Looks in the activity's fragment manager, not the child manager, because
		// replaceMainContent places fragments there.
		activeFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_mainContent);
		return activeFragment;
	}

	/**
	 * Обработчик действий над списком
	 *
	 * @return обработчик событий списка точек ГО
	 */
	private GeoPointsListFragment.GeoPointsListFragmentDelegate getGeoPointsListFragmentBehavior() {

		// Created on first use; showContent, the filter receiver and the map delegate's showList
		// all reuse this one instance.
		if (geoPointsListFragmentBehavior == null) {
			geoPointsListFragmentBehavior = new GeoPointsListFragment.GeoPointsListFragmentBehavior() {
				@Override
				public void onGeoPointItemClick(GeoPoint model) {
					// VIEW_MODE opens a details screen for the tapped point, while SELECTION_MODE
					// hands the point back to whoever opened this screen.
					switch (RaltenorMaps.Options.behaviourMode) {
						case VIEW_MODE:
							// Отображение точки на экране
							GeoPointDetailsParams geoPointParams = new GeoPointDetailsParams();
							geoPointParams.geoPoint = model;
							Fragment detailsFragment = null;
							// isAtm is checked before isOffice, so a point matching both opens ATM
							// details.
							if (geoPointParams.isAtm()) {
								detailsFragment = AtmDetailsFragment.newInstance(geoPointParams);
								((AtmDetailsFragment) detailsFragment).setDelegate(new AtmDetailsFragmentBehavior());
							} else if (geoPointParams.isOffice()) {
								detailsFragment = OfficeDetailsFragment.newInstance(geoPointParams);
								((OfficeDetailsFragment) detailsFragment).setDelegate(new CustomOfficeDetailsFragmentBehavior());
							}
							Fragment oldFragment = getOldFragment();

							// If the container already shows details of the same class, for
							// example AtmDetailsFragment over AtmDetailsFragment, nothing is
							// added, so repeated taps do not stack duplicate detail screens.
							if (oldFragment == null || !oldFragment.getClass().equals(detailsFragment.getClass())) {
								replaceMainContent(detailsFragment, true);
							}
							break;
						case SELECTION_MODE:
							// При нажатии на точку пишем обратно выбранную точку
							if (getContext() != null && getActivity() != null) {
								// The chosen point travels back through a local broadcast under
								// "geoPointExtraKey", and the activity is finished afterwards.
								Intent localIntent = new Intent(".broadcast_action_save");
								localIntent.putExtra("geoPointExtraKey", model);
								LocalBroadcastManager.getInstance(getContext()).sendBroadcast(localIntent);
							} else {
								// Without a context the broadcast cannot be sent, so the screen is
								// left open rather than finished with no result.
								return;
							}
							// И закрываем экран
							getActivity().finish();
							break;
					}
				}

				@Override
				public void showMap() {
					// Переход к карте
					GeoPointMapContainerFragment detailsFragment =
							GeoPointMapContainerFragment.newInstance(
									getFilter(),
									getGeoPoint(),
									getAtmIds(),
									getOfficeIds());

					// The map delegate is built fresh on each call and is not cached like the list
					// delegate.
					GeoPointsMapFragment.GeoPointsMapFragmentDelegate delegate =
							getGeoPointMapFragmentDelegate();

					detailsFragment.setDelegate(delegate);
					replaceMainContent(detailsFragment, false);
				}
			};
		}

		return geoPointsListFragmentBehavior;
	}

	/**
	 * Создание нового контейнера точек ГО
	 *
	 * @return фрагмент нового контейнера точек ГО
	 */
	public static Fragment newInstance() {
		// Passes null filter, point and both id arrays to the four-argument factory.
		return newInstance(null, null, null, null);
	}

	/**
	 * Замена основного контента фрагментом, при необходимости с добавлением в стек
	 *
	 * @param mainContent фрагмент
	 */
	private void replaceMainContent(Fragment mainContent, boolean isNeedBackStack) {
		// Detached fragments skip the transaction, since getActivity would return null and there
		// is no container to fill.
		if (isAdded()) {
			// The simple class name serves as both the fragment tag and the back stack entry name.
			String fragmentTag = mainContent.getClass().getSimpleName();
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// With back stack the new fragment is added over the current one, so Back pops to the
			// previous screen unchanged; without it the current content is replaced outright.
			if (isNeedBackStack) {
				ft.add(R.id.fl_mainContent, mainContent, fragmentTag);
				ft.addToBackStack(fragmentTag);
			} else {
				ft.replace(R.id.fl_mainContent, mainContent, fragmentTag);
			}
			// commit runs asynchronously, so findFragmentById may still return the previous
			// fragment until the transaction executes.
			ft.commit();
		}
	}

	/**
	 * Проводит отписку слушателей
	 */
	private void unbindBroadcastReceiver() {
		// Only unregisters; the receiver instance is kept so the next bind registers the same
		// object again.
		if (receiver != null) {
			BaseBroadcastReceiver.unregisterReceiver(getActivity(), receiver);
		}

		Logger.debug(TAG, "unbindBroadcastReceiver");
	}

	@Override
	public void onStartProgress() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.requestFocus();
		// Progress is shown before deciding which child to display.
		showContentProgress();

		// Uses the initialization screen until the stored preferences say no update is needed; the
		// receiver then calls showContent when loading finishes.
		if (InitializationPreferences.isNeedUpdate(getActivity())) {
			showInitialize();
		} else {
			showContent();
		}
	}

	@Override
	public void showContent() {
		super.showContent();

		// Each call builds a fresh list container from the current arguments; activeFragment is
		// set at once because the commit below is asynchronous.
		geoPointsListFragment = GeoPointListContainerFragment.newInstance(
				getFilter(), getGeoPoint(), getAtmIds(), getOfficeIds());
		geoPointsListFragment.setDelegate(getGeoPointsListFragmentBehavior());
		activeFragment = geoPointsListFragment;
		replaceMainContent(geoPointsListFragment, false);
		((BaseLocationFragmentActivity) getActivity()).startListenLocation();
	}

	public void showInitialize() {
		// Calls the base showContent rather than the override, so no list is created and location
		// listening is not started until initialization completes.
		super.showContent();
		replaceMainContent(GeoPointInitializeFragment.newInstance(), false);
	}

	public GeoPointsMapFragment.GeoPointsMapFragmentDelegate getGeoPointMapFragmentDelegate() {

		// A new anonymous delegate is returned on every call; list and office-details callers each
		// get their own.
		return new GeoPointsMapFragment.GeoPointsMapFragmentBehavior() {

			@Override
			public void onGeoPointClick(Context context, Long atmId, Long officeId) {
				// Only ids are known here, unlike a list tap, which passes the whole GeoPoint.
				GeoPointDetailsParams geoPointParams = new GeoPointDetailsParams();
				geoPointParams.atmId = atmId;
				geoPointParams.officeId = officeId;

				Fragment detailsFragment = null;
				if (geoPointParams.isAtm()) {
					detailsFragment = AtmDetailsFragment.newInstance(geoPointParams);
					((AtmDetailsFragment) detailsFragment).setDelegate(new AtmDetailsFragmentBehavior());
				} else if (geoPointParams.isOffice()) {
					detailsFragment = OfficeDetailsFragment.newInstance(geoPointParams);
					((OfficeDetailsFragment) detailsFragment).setDelegate(new CustomOfficeDetailsFragmentBehavior());
				}

				// Отображение детальной страницы точки на экране
				Fragment oldFragment = getOldFragment();
				if (oldFragment == null || !oldFragment.getClass().equals(detailsFragment.getClass())) {
					replaceMainContent(detailsFragment, true);
				}
			}

			@Override
			public void onGeoClusterClick(Context context, List<Long> atmIds, List<Long> officeIds) {
				// A cluster tap opens a nested container limited to the cluster's ids, with no
				// filter or point, titled with the total count, for example 3 ATMs and 2 offices
				// giving 5.
				Fragment detailsFragment = GeoPointsContainerFragment.newInstance(null, null,
						ListUtils.toLongArray(atmIds, true),
						ListUtils.toLongArray(officeIds, true));
				String tag = getString(R.string.bankomaty_i_oficy_x, ListUtils.totalSize(atmIds, officeIds));
				replaceHimselfWithBackStack(detailsFragment, tag);
			}

			@Override
			public void showList() {
				// Переход к списку
				GeoPointListContainerFragment detailsFragment =
						GeoPointListContainerFragment.newInstance(
								getFilter(),
								getGeoPoint(),
								getAtmIds(),
								getOfficeIds());

				GeoPointsListFragment.GeoPointsListFragmentDelegate delegate =
						getGeoPointsListFragmentBehavior();

				detailsFragment.setDelegate(delegate);
				replaceMainContent(detailsFragment, false);
			}

			@Override
			public void onLoadStart(Activity activity) {
				super.onLoadStart(activity);
			}

			@Override
			public void onLoadFinish(Activity activity) {
				super.onLoadFinish(activity);
			}
		};
	}

	public Fragment getOldFragment() {
		// Returns null when there is no fragment manager; otherwise the same lookup as
		// getActiveFragment, without updating activeFragment.
		return getActivity().getSupportFragmentManager() != null ? getActivity().getSupportFragmentManager().findFragmentById(R.id.fl_mainContent) : null;
	}

	@Override
	protected void onUpdateGeoPointOptions() {
		// не используется
	}

	/**
	 * Opens an external route to the ATM's coordinates; a null point leaves the tap without
	 * effect.
	 */
	public class AtmDetailsFragmentBehavior implements AtmDetailsFragment.AtmDetailsFragmentDelegate {

		@Override
		public void onShowRoute(Context context, GeoPoint geoPoint, String typeGeoPoint) {
			if (geoPoint != null) {
				context.startActivity(MapsUtils.buildMapsRouteIntent(context,
						String.valueOf(geoPoint.latitude),
						String.valueOf(geoPoint.longitude),
						typeGeoPoint));
			}
		}
	}

	/**
	 * Opens an office on the in-app map when maps are supported, and otherwise hands its
	 * coordinates to an external maps app.
	 */
	public class CustomOfficeDetailsFragmentBehavior extends OfficeDetailsFragment.OfficeDetailsFragmentBehavior {

		@Override
		public void onShowMap(NavigationFragment fragment, GeoPoint geoPoint) {
			// When maps are supported, only a BaseLocationFragment source opens the in-app map;
			// other sources do nothing.
			if (BaseMapContainerFragment.isSupportMap(fragment.getActivity())) {
				if (fragment instanceof BaseLocationFragment) {
					BaseLocationFragment myFragment = (BaseLocationFragment) fragment;

					GeoPointsMapFragment detailsFragment =
							GeoPointsMapFragment.newInstance(geoPoint);

					GeoPointsMapFragment.GeoPointsMapFragmentDelegate delegate =
							getGeoPointMapFragmentDelegate();

					detailsFragment.setDelegate(delegate);

					if (fragment.getParentFragment() instanceof GeoPointsContainerFragment ||
							fragment.getParentFragment() instanceof GeoPointDetailsDialogFragment) {
						fragment.getActivity().getSupportFragmentManager();
						// The map is added on the back stack, so Back returns to the office
						// details it came from.
						replaceMainContent(detailsFragment, true);
					} else {
						replaceMainContent(detailsFragment, true);
					}
				}
			} else {
				// Label is preferred over companyName, then a space and the address are appended;
				// for example label "Office 1" with address "Main st 5" gives "Office 1 Main st
				// 5", and with neither name just the address.
				String name = "";
				if (!TextUtils.isEmpty(geoPoint.label)) {
					name = geoPoint.label;
				} else if (!TextUtils.isEmpty(geoPoint.companyName)) {
					name = geoPoint.companyName;
				}
				if (name.length() > 0) {
					name += " ";
				}
				if (!TextUtils.isEmpty(geoPoint.address)) {
					name += geoPoint.address;
				}
				Intent intent = MapsUtils.buildGeoIntent(String.valueOf(geoPoint.latitude),
						String.valueOf(geoPoint.longitude),
						name, fragment.getString(R.string.vybor_prilojeniya));

				// The intent built with the chooser title is started from the details fragment's
				// activity.
				fragment.getActivity().startActivity(intent);
			}

		}

		@Override
		public void onShowImages(Activity activity, long officeId, String[] images, String alt) {
			// The activity-based overload opens the image gallery at the first image, position 0.
			onShowImages(officeId, 0, images, alt);
		}

		@Override
		public void onShowImages(long officeId, int position, String[] images, String alt) {
			// Uses this container's fragment manager, not the details fragment's, to show the
			// gallery dialog.
			OfficeImagesDialogFragment.show(getFragmentManager(), officeId, position, images, alt);
		}

		@Override
		public void onShowRoute(Context context, GeoPoint geoPoint, String typeGeoPoint) {
			// geoPoint must be non-null here, as its coordinates are read directly.
			context.startActivity(MapsUtils.buildMapsRouteIntent(context,
					String.valueOf(geoPoint.latitude),
					String.valueOf(geoPoint.longitude),
					typeGeoPoint));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true); // необходимо для добавления своих пунктов в меню
		setActionBarTitle(R.string.ofisy_i_bankomaty);

		setEnableRefresh(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on resume and unregistered on pause, so filter and init broadcasts are only
		// handled while the screen is visible.
		bindBroadcastReceiver();
	}

	@Override
	public void onPause() {
		// Unregisters before the base pause runs.
		unbindBroadcastReceiver();
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateActionBarOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.legal_menu_geo_points, menu);

		MenuItem searchItem = menu.findItem(R.id.menu_geo_point_search);

		// Each icon is mutated before tinting so the colour filter does not change the shared
		// drawable used by other views.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			Drawable menuItemIcon = menuItem.getIcon();
			if (menuItemIcon != null) {
				menuItemIcon.mutate();
				menuItemIcon.setColorFilter(
						getResources().getColor(RaltenorMaps.Options.menuIconColor),
						PorterDuff.Mode.SRC_ATOP
				);
			}
		}

		// show or hide search
		Fragment fragment = getActiveFragment();
		// Search appears only when the main content is a BaseGeoPointFilterContainerFragment.
		if (fragment instanceof BaseGeoPointFilterContainerFragment) {
			searchItem.setVisible(true);
		} else {
			searchItem.setVisible(false);
		}


		// The search and close buttons inside the SearchView are tinted separately, since the menu
		// icon loop does not reach them.
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
		DrawableUtils.changeDrawableColor(getResources(), searchButton.getDrawable(),
				RaltenorMaps.Options.menuIconColor);
		ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
		DrawableUtils.changeDrawableColor(getResources(), closeButton.getDrawable(),
				RaltenorMaps.Options.menuIconColor);

		// Re-expands the search view if the user had started typing before the menu was rebuilt;
		// otherwise the keyboard is hidden.
		if (searchItem.isVisible() && isSearchTextChanged) {
			searchView.onActionViewExpanded();
		} else {
			hideSoftKeyboard();
		}
		isSearchTextChanged = false;
	}

	@Override
	public void onPostPrepareOptionsMenu(Menu menu) {
		super.onPostPrepareOptionsMenu(menu);
		if (searchView != null) {
			// A new watcher is created each time the listener is installed.
			final BroadcastTextWatcher textWatcher = new BroadcastTextWatcher(getActivity());

			// настройка лисенеров
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				private boolean onChange(String newText) {
					// The first non-empty text only sets the flag and returns false; later text is
					// forwarded. For example, typing "a" sets the flag without sending, and "ab"
					// is then forwarded.
					if (isSearchTextChanged) {
						textWatcher.onTextChanged(newText);
						return true;
					} else {
						// Empty text leaves the flag unchanged, so clearing the field before the
						// first input forwards nothing.
						if (!TextUtils.isEmpty(newText) && newText.length() > 0) {
							isSearchTextChanged = true;
						}
					}
					return false;
				}

				@Override
				public boolean onQueryTextSubmit(String newText) {
					return onChange(newText);
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					return onChange(newText);
				}
			});
		}
	}

	@Override
	protected View onCreateInsideView(LayoutInflater layoutInflater, ViewGroup parentViewGroup, Bundle bundle) {
		// attachToRoot is false, so the inflated view is returned unattached for the caller to
		// add.
		return layoutInflater.inflate(R.layout.raltenor_maps_fragment_geo_point_container, parentViewGroup, false);
	}

	/**
	 * Any argument may be null; newInstance() passes all four as null.
	 */
	public static Fragment newInstance(String filter, GeoPoint geoPoint, long[] atmIds, long[] categoryIds) {
		Fragment fragment = new GeoPointsContainerFragment();

		Bundle args = BaseMapContainerFragment.buildArgs(filter, geoPoint, atmIds, categoryIds);

		fragment.setArguments(args);

		return fragment;
	}
}
