/*
 * Shows a list of discount companies or company points read from a content provider through a
 * CursorLoader, filtered by a FilterArgs object that travels as JSON in the fragment arguments.
 * restartLoader picks one of two loaders: one when the filter text is empty, the other when it is
 * not. onCreateLoader builds the SQL selection, and onLoadFinished hands the cursor with its
 * loader id to DiscountsCursorAdapter. The adapter maps each row to a CompanyDiscountPoint and
 * formats distance and discount text, marking rows that match the user's selected cards. Taps read
 * the company and point ids from the cursor and pass them to OnItemClickListener.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.Gson;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.raltenor.discounts.RaltenorDiscounts;
import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CompanyDiscountPoint;
import ru.raltenor.discounts.io.resp.CompanyDiscountWithLength;
import ru.raltenor.discounts.io.resp.CompanyPointWithCatWithDiscountItem;
import ru.raltenor.discounts.io.resp.DiscountCardTypeItem;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.utils.ArrayUtils;
import ru.raltenor.discounts.utils.ParserUtils;
import ru.raltenor.discounts.utils.location.LocationUtils;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;
import ru.raltenor.discounts.ux.base.BaseFragmentUtils;
import ru.raltenor.discounts.ux.base.BaseLocationFragment;
import ru.raltenor.discounts.ux.base.RefreshAnimation;
import ru.raltenor.discounts.ux.base.Selections;
import ru.raltenor.discounts.ux.geopoints.MapUtils;

/**
 * Acts as its own loader callback for both loader ids, and as the UpdateSelectedCards target that
 * rereads the chosen cards and reloads when they change.
 */
public class DiscountsFragment extends BaseLocationFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>, DiscountsTabletFragment.UpdateSelectedCards {

	/**
	 * Loader ids: the first is used while the filter text is empty, the second when there is text
	 * to search by.
	 */
	private static final int LOADER_COMPANIES = 1;
	private static final int LOADER_COMPANY_POINTS = 2;
	
	/**
	 * Held only in this field and not in the arguments bundle, so an instance made through the
	 * empty constructor has it null and taps are then ignored.
	 */
	private OnItemClickListener onItemClickListener;
	private View flLoadingDiscounts;

	private ListView listView;
	private DiscountsCursorAdapter adapter;
	
	private static final String EXTRA_FILTER_ARGUMENTS = "extra_filter_arguments";
	/**
	 * Starts empty, and both readArguments and setFilterArgs put an empty FilterArgs in place of
	 * null, so the loader builders can read its fields without a null check.
	 */
	private FilterArgs filterArgs = new FilterArgs();
	private com.androidquery.AQuery viewQuery;


	/**
	 * Refreshed in updateSelectedCards and read in getView to pick the green or orange pin for
	 * each row.
	 */
	private SelectedCardsIds selectedCardsIds = new SelectedCardsIds();
	

	/**
	 * Returns null when the host is neither of the two activities, and onOptionsItemSelected then
	 * skips the shared menu handling.
	 */
	private FilterEditTextController getFilterEditTextController() {
		if(getActivity() instanceof DiscountsMenuActivity) {
			DiscountsMenuActivity dashboardActivity = (DiscountsMenuActivity) getActivity();
			return dashboardActivity.getFilterController();
		}
		if(getActivity() instanceof DiscountsDashboardActivity) {
			DiscountsDashboardActivity dashboardActivity = (DiscountsDashboardActivity) getActivity();
			return dashboardActivity.getFilterController();
		}
		return null;
	}

	private Gson gson;

	private Gson getGson() {
		if(gson==null) {
			gson = ParserUtils.newGson();
		}
		return gson;
	}
	
	/**
	 * The cast assumes the host activity extends BaseFragmentActivity.
	 */
	private boolean handleOptionsItem(FilterEditTextController searchFilter, MenuItem item) {
		return DiscountsCatDashboardActivity.onOptionsItemSelected((BaseFragmentActivity) getActivity(), searchFilter, item);
	}
	
	/**
	 * A null filterArgs leaves the key out of the bundle, so getFilterArgs returns null and
	 * readArguments falls back to an empty FilterArgs.
	 */
	public static DiscountsFragment newInstance(FilterArgs filterArgs, OnItemClickListener onItemClickListener) {
		DiscountsFragment fragment = new DiscountsFragment();
		Bundle args = new Bundle();
		Gson gson = ParserUtils.newGson();
		if(filterArgs!=null) {
			String jsn = gson.toJson(filterArgs);
			args.putString(EXTRA_FILTER_ARGUMENTS, jsn);
		}
		if(onItemClickListener!=null) {
			fragment.onItemClickListener = onItemClickListener;
		}
		fragment.setArguments(args);
		return fragment;
	}
	
	public DiscountsFragment() {
	}

	/**
	 * Conditions are added in order: category equality, then either company ids or, only when
	 * there are none, company point ids, so companyIds wins over companyPointIds. For example
	 * discountCatId 5 with companyIds {1,2} gives the category condition AND a bracketed IN on
	 * cwl_company_id. Rows are ordered by cwl_length, and the loading overlay is shown before the
	 * query starts.
	 */
	private Loader<Cursor> onCreateLoaderCompanies() {
		RefreshAnimation.AnimationType animationType = RefreshAnimation.AnimationType.CUSTOM_VIEW;
		startRefreshAnimation(animationType);

		Uri uri = DiscountsProvider.CompanyWithLengthView.URI_CONTENT_FILTER_BY_CATEGORIES;

		Selections sequence = new Selections();

		if(filterArgs.discountCatId!=null) {
			sequence.equal("d_category_id", filterArgs.discountCatId.toString());
		}
		if(!ArrayUtils.isEmpty(filterArgs.companyIds)) {
			// and() is added only when a condition already precedes it, so the selection never
			// starts with a conjunction.
			if(!sequence.isEmptySelection()) {
				sequence.and();
			}
			sequence.oBracket();
			sequence.in("cwl_company_id", Arrays.asList(filterArgs.companyIds));
			sequence.cBracket();
		} else {
			if(!ArrayUtils.isEmpty(filterArgs.companyPointIds)) {
				if(!sequence.isEmptySelection()) {
					sequence.and();
				}
				sequence.oBracket();
				sequence.in("cwl_company_point_id", Arrays.asList(filterArgs.companyPointIds));
				sequence.cBracket();
			}
		}
		String selection = sequence.getSelection();
		String[] selectionArgs = sequence.getSelectionsArgs();
		String cwl_length = "cwl_length";

		CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, null, selection, selectionArgs, cwl_length);
		return cursorLoader;
	}
	/**
	 * Same category and id rules as the companies loader, but against the grouped company-point
	 * view, with the category written as a one-element IN list and a text search added on top.
	 */
	private Loader<Cursor> onCreateLoaderCompanyPoints() {
		RefreshAnimation.AnimationType animationType = RefreshAnimation.AnimationType.CUSTOM_VIEW;
		startRefreshAnimation(animationType);

		Uri uri = DiscountsProvider.CompanyPointWithCategoryView.URI_CONTENT_GROUP_BY_COMPANY_SEARCH_BY_TEXT;

		
		Selections sequence = new Selections();
		
		if (filterArgs.discountCatId != null) {
			List<Long> lst = new ArrayList<Long>();
			lst.add(filterArgs.discountCatId);
			sequence.in("d_category_id", lst);
		}
		
		if (!ArrayUtils.isEmpty(filterArgs.companyIds)) {
			if (!sequence.isEmptySelection()) {
				sequence.and();
			}
			sequence.oBracket();
			sequence.in("cpwc_company_id",
					Arrays.asList(filterArgs.companyIds));
			sequence.cBracket();
		} else {
			if (!ArrayUtils.isEmpty(filterArgs.companyPointIds)) {
				if (!sequence.isEmptySelection()) {
					sequence.and();
				}
				sequence.oBracket();
				sequence.in(
						"cpwc_company_point_id",
						Arrays.asList(filterArgs.companyPointIds));
				sequence.cBracket();
			}
		}

		
		// An empty result from the normalizer adds no text condition. Otherwise address and name
		// matches are joined by OR inside brackets so the pair binds as one unit with the
		// conditions before it.
		String[] arrFilter = Selections.normalizeStringAsArray(filterArgs.filterText);
		if(arrFilter.length>0) {
			if(!sequence.isEmptySelection()) {
				sequence.and();
			}
			sequence.oBracket();
			sequence.fullLike("cpwc_company_point_normalized_address", arrFilter);
			sequence.or();
			sequence.fullLike("cpwc_company_normalized_name", arrFilter);
			sequence.cBracket();
		}

		String selection = sequence.getSelection();
		String[] selectionArgs = sequence.getSelectionsArgs();
		

		String cpwc_length = "cpwc_length";

		CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, null, selection, selectionArgs, cpwc_length);
		return cursorLoader;
	}

	/**
	 * Hides search while the "nothing to show" text is visible, since onLoadFinished invalidates
	 * the menu when a result is empty. It always hides the list item, shows settings only when the
	 * card filter option is on, and shows the map only when maps are supported and a location
	 * helper reports Google services available.
	 */
	private void onPostPrepareOptionsMenuPhone(Menu menu) {
		if(isPhone()==false) {
			return;
		}

		if(viewQuery!=null && viewQuery.id(R.id.text_nothing_to_show).getView().getVisibility()==View.VISIBLE) {
			MenuItem searchItem = menu.findItem(R.id.menu_search);
			if(searchItem != null) {
				searchItem.setVisible(false);
			}
		} else {
			MenuItem searchItem = menu.findItem(R.id.menu_search);
			if(searchItem != null) {
				searchItem.setVisible(true);
			}
		}
		// With nothing visible the remaining items are left untouched.
		if(menu.hasVisibleItems()==false) {
			return;
		}
		{
			MenuItem item = menu.findItem(R.id.menu_list);
			if(item != null) {
				item.setVisible(false);
			}
		}
		{
			MenuItem item = menu.findItem(R.id.menu_settings);
			if(item != null) {
				item.setVisible(RaltenorDiscounts.Options.cardFilterEnabled);
			}
		}
		{
			MenuItem item = menu.findItem(R.id.menu_map);
			if (item != null) {
				boolean map = MapUtils.isSupportMap(getActivity())==true && getLocationHelper()!=null && getLocationHelper().isGoogleServiceAvailable()==true;
				item.setVisible(map);
			}
		}
	}
	/**
	 * Without arguments the field keeps its initial empty FilterArgs.
	 */
	private void readArguments() {
		if(getArguments()==null) {
			return; // не нужно
		}

		FilterArgs _filterArgs = getFilterArgs();
		filterArgs = _filterArgs!=null ? _filterArgs : new FilterArgs();
	}

	/**
	 * Does nothing before the app is initialised. Restarting drops the previous load for that id,
	 * so every filter change runs a fresh query.
	 */
	private void restartLoader() {
		if(RaltenorDiscounts.isInitialised==false) {
			return;
		}

		if(TextUtils.isEmpty(filterArgs!=null?filterArgs.filterText:null)) {
			getLoaderManager().restartLoader(LOADER_COMPANIES, Bundle.EMPTY, this);
		} else {
			getLoaderManager().restartLoader(LOADER_COMPANY_POINTS, Bundle.EMPTY, this);
		}
	}

	/**
	 * Parses the JSON again on every call, and returns null when there are no arguments or no
	 * filter key. setFilterArgs does not write to the bundle, so this keeps returning the
	 * creation-time filter.
	 */
	public FilterArgs getFilterArgs() {
		if(getArguments()==null) {
			return null;
		}
		if(getArguments().containsKey(EXTRA_FILTER_ARGUMENTS)) {
			String jsn = getArguments().getString(EXTRA_FILTER_ARGUMENTS);
			return getGson().fromJson(jsn, FilterArgs.class);
		}

		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasListenLocation(true);
		setHasOptionsMenu(true);

		setHasRecreateViewOnConfigurationChange(true);

		// Runs before onCreateView, so filterArgs is already set when onCreateView starts the
		// first load.
		readArguments();
	}

	/**
	 * Tablets inflate no menu here. Each icon is mutated before tinting so the colour filter
	 * applies only to this drawable instance and not to other users of the same resource.
	 */
	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater menuInflater) {
		if(isTablet()==false) {
			menuInflater.inflate(R.menu.ib_menu_action_discounts, menu);
			
			// Изменение цвета иконок
			for(int i = 0; i < menu.size(); i++) {
				Drawable drawable = menu.getItem(i).getIcon();
				if(drawable == null)
					continue;

				drawable.mutate();
				drawable.setColorFilter(getResources().getColor(RaltenorDiscounts.Options.iconColor), PorterDuff.Mode.SRC_ATOP);
			}
		}
		super.onCreateActionBarOptionsMenu(menu, menuInflater);
	}
	/**
	 * Both ids are served here; any other id throws.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		switch(loaderId) {
			case LOADER_COMPANIES:
				return onCreateLoaderCompanies();
			case LOADER_COMPANY_POINTS:
				return onCreateLoaderCompanyPoints();
			default:
				throw new UnsupportedOperationException("no such loader with id="+loaderId);
		}
	}
	/**
	 * The list stays hidden until onLoadFinished finds rows. When the app is not initialised the
	 * activity is finished, and restartLoader then returns without loading.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discounts, container, false);

		viewQuery = BaseFragmentUtils.aq(view);

		flLoadingDiscounts = view.findViewById(R.id.fl_loadingDiscounts);

		listView = (ListView) view.findViewById(R.id.listView1);
		adapter = new DiscountsCursorAdapter();
		listView.setOnItemClickListener(new DiscountsOnItemClickListener());
		listView.setAdapter(adapter);

		listView.setVisibility(View.GONE);

		getActivity().supportInvalidateOptionsMenu();

		if(RaltenorDiscounts.isInitialised==false) {
			finishFragmentActivity();
		}

		restartLoader();

		return view;
	}
	/**
	 * Both ids drop the adapter's cursor and show the load-error text in place of the list.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		RefreshAnimation.AnimationType animationType = RefreshAnimation.AnimationType.CUSTOM_VIEW;
		stopRefreshAnimation(animationType);

		switch(loader.getId()) {
			case LOADER_COMPANIES:
			case LOADER_COMPANY_POINTS:
				listView.setVisibility(View.GONE);
				adapter.swapCursor(null);
				viewQuery.id(R.id.text_nothing_to_show).text(R.string.oshibra_zagruzki_skidok).visible();
				break;
			default:
				throw new UnsupportedOperationException("no such loader with id="+loader.getId());
		}
	}
	/**
	 * The shared handler gets the item first. The settings item opens card selection only while
	 * the card filter option is on, and in every case control still reaches super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FilterEditTextController searchFilter = getFilterEditTextController();
		if(searchFilter!=null && handleOptionsItem(searchFilter, item)) {
			return true;
		}
		if(item!=null) {
			if(item.getItemId()==R.id.menu_settings) {
				if(RaltenorDiscounts.Options.cardFilterEnabled) {
					DiscountsSelectCardsDashboardActivity.start(getContext());
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPostPrepareOptionsMenu(Menu menu) {
		super.onPostPrepareOptionsMenu(menu);

		if(isPhone()==true) {
			onPostPrepareOptionsMenuPhone(menu);
		}
	}

	/**
	 * Rereads the selected cards on each resume, which restarts the loader only when the stored
	 * selection changed.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(RaltenorDiscounts.isInitialised==false) {
			return;
		}

		updateSelectedCards();
	}
	
	/**
	 * Null becomes an empty FilterArgs, and the list reloads at once with the new filter.
	 */
	public void setFilterArgs(FilterArgs filterArgs) {
		this.filterArgs = filterArgs!=null ? filterArgs : new FilterArgs();
		restartLoader();
	}
	/**
	 * The overlay view is null until onCreateView runs, hence the guard here and in both stop
	 * methods.
	 */
	@Override
	public void startRefreshAnimation(RefreshAnimation.AnimationType animationType) {
		super.startRefreshAnimation(animationType);

		if(flLoadingDiscounts!=null) {
			flLoadingDiscounts.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void stopRefreshAnimation(RefreshAnimation.AnimationType animationType) {
		super.stopRefreshAnimation(animationType);

		if(flLoadingDiscounts!=null) {
			flLoadingDiscounts.setVisibility(View.GONE);
		}
	}

	@Override
	public void stopRefreshAnimationWithError(RefreshAnimation.AnimationType animationType, Object errorObject) {
		super.stopRefreshAnimationWithError(animationType, errorObject);

		if(flLoadingDiscounts!=null) {
			flLoadingDiscounts.setVisibility(View.GONE);
		}
	}
	

	/**
	 * readAsync reports from a background thread. When the stored ids differ, the reload is posted
	 * to the UI thread, and it is skipped if the fragment is detached by then. Equal ids cause no
	 * work.
	 */
	@Override
	public void updateSelectedCards() {
		selectedCardsIds.readAsync(getActivity(), new SelectedCardsIds.ReadAsyncCallback() {
			@Override
			public void backgroundActionWhenNotEquals() {
				// The fragment may have lost its activity while the read ran in the background.
				if(getActivity()==null) {
					return;
				}

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uiActionWhenNotEquals();
					}
				});
			}
			@Override
			public void backgroundActionWhenEquals() {

			}

			private void uiActionWhenNotEquals() {
				if(isAttached()==false) {
					return;
				}

				restartLoader();
			}
		});
	}

	/**
	 * moveToFirst tells an empty result from a non-empty one. The loader id goes to the adapter so
	 * it maps rows to the matching class. An empty result also invalidates the menu so the phone
	 * search item is hidden.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		RefreshAnimation.AnimationType animationType = RefreshAnimation.AnimationType.CUSTOM_VIEW;
		stopRefreshAnimation(animationType);

		switch(loader.getId()) {
			case LOADER_COMPANIES:
			case LOADER_COMPANY_POINTS:
				break;
			default:
				throw new UnsupportedOperationException("no such loader with id="+loader.getId());
		}

		if(cursor.moveToFirst()) {
			listView.setVisibility(View.VISIBLE);
			adapter.swapCursor(cursor, loader.getId());
			viewQuery.id(R.id.text_nothing_to_show).gone();
		} else {
			listView.setVisibility(View.GONE);
			viewQuery.id(R.id.text_nothing_to_show).text(R.string.skidki_ne_naydeny).visible();
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onRemoteError(int resultCode, Bundle resultData) {

	}

	@Override
	public void onRemoteFinished(int resultCode, Bundle resultData) {

	}

	@Override
	public void onRemoteRunning(int resultCode, Bundle resultData) {

	}
	/**
	 * Binds rows by hand in getView: each row is mapped through reflection field lists to a
	 * CompanyDiscountPoint, then title, address, distance and discount text are set.
	 */
	private class DiscountsCursorAdapter extends SimpleCursorAdapter {
		/**
		 * Together with location, caches the last position read for five seconds.
		 */
		private long lastGetLocationTime = 0l;
		private Location location;

		/**
		 * Selects the row class in generateItem; set only through swapCursor(cursor, loaderId).
		 */
		private int loaderId;

		private Class<CompanyDiscountWithLength> clzCompanyDiscountWithLength = CompanyDiscountWithLength.class;
		private Class<CompanyPointWithCatWithDiscountItem> clzCompanyPointWithCatWithDiscountItem = CompanyPointWithCatWithDiscountItem.class;
		private Gson gson;


		private String stringDo;

		/**
		 * Each list is built once from the cursor current at first use and is not rebuilt when the
		 * cursor is swapped.
		 */
		private List<ParserUtils.FieldsFromClass> fieldsCompanyDiscountWithLength;
		private List<ParserUtils.FieldsFromClass> fieldsCompanyPointWithCatWithDiscountItem;
		
		public DiscountsCursorAdapter() {
			// Empty from and to arrays mean no automatic column binding. Flag value 2 is
			// CursorAdapter's FLAG_REGISTER_CONTENT_OBSERVER.
			super(getActivity(), R.layout.list_discounts, null, new String[] {}, new int[] {}, 2);
		}
		
		/**
		 * For example, position 3 of a cursor whose hashCode is 77 gives "3_77". The tag lets
		 * getView skip rebinding a view that already shows that row of the same cursor.
		 */
		private String createViewTag(int position) {
			return position+"_"+getCursor().hashCode();
		}
		
		private CompanyDiscountPoint generateItem() {
			if(LOADER_COMPANIES==loaderId) {
				return ParserUtils.mapCursorByFieldsList(getCursor(), clzCompanyDiscountWithLength, getFieldsCompanyDiscountWithLength());
			} else {
				return ParserUtils.mapCursorByFieldsList(getCursor(), clzCompanyPointWithCatWithDiscountItem, getFieldsCompanyPointWithCatWithDiscountItem());
			}
		}
		
		/**
		 * A call at 1000 ms, then at 4000 ms, reuses the cached value. A call at 7000 ms is 6000
		 * ms after the last read, so it reads again. A null location is read again on every call.
		 */
		private Location getLocation() {
			long currentTimeMillis = System.currentTimeMillis();
			if(location!=null && currentTimeMillis-lastGetLocationTime<5000l) {
				return location;
			}

			lastGetLocationTime = currentTimeMillis;
			location = LocationUtils.getLocation(getActivity());
			return location;
		}

		/**
		 * Cached with a trailing space so the "up to" prefix can be joined straight to a number.
		 */
		private String getStringDo() {
			if(stringDo==null) {
				stringDo = getString(R.string.do_)+" ";
			}
			return stringDo;
		}

		public List<ParserUtils.FieldsFromClass> getFieldsCompanyDiscountWithLength() {
			if(fieldsCompanyDiscountWithLength==null) {
				fieldsCompanyDiscountWithLength = ParserUtils.getFieldsFromClass(getCursor(), clzCompanyDiscountWithLength);
			}
			return fieldsCompanyDiscountWithLength;
		}

		public List<ParserUtils.FieldsFromClass> getFieldsCompanyPointWithCatWithDiscountItem() {
			if(fieldsCompanyPointWithCatWithDiscountItem==null) {
				fieldsCompanyPointWithCatWithDiscountItem = ParserUtils.getFieldsFromClass(getCursor(), clzCompanyPointWithCatWithDiscountItem);
			}
			return fieldsCompanyPointWithCatWithDiscountItem;
		}

		/**
		 * super.getView is used only to create a new row view; recycled views are reused, and all
		 * fields are bound below.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view==null) {
				view = super.getView(position, view, parent);
			}

			String currentViewTag = createViewTag(position);
			if(currentViewTag.equals(view.getTag())==true) {
				return view;
			}

			view.setTag(currentViewTag);

			// The cursor must sit on this position before generateItem reads from it.
			getCursor().moveToPosition(position);

			CompanyDiscountPoint item = generateItem();

			{
				TextView textTitle = (TextView) view.findViewById(R.id.text_title);
				textTitle.setText(item.getCompanyName());
			}
			{
				TextView textInfo = (TextView) view.findViewById(R.id.text_info);
				textInfo.setText(item.getAddress());
			}
			{
				// вычисление расстояния
				String lengthStr = LocationUtils.formatLength(getActivity(), item.getLength(getLocation()));
				
				// A null or "--" distance leaves the field blank.
				if(lengthStr==null || lengthStr.equals("--")) {
					// расстояние неизвестно, поле очищается
					TextView textInfo = (TextView) view.findViewById(R.id.text_length);
					textInfo.setText("");
				} else {
					{
						TextView textInfo = (TextView) view.findViewById(R.id.text_length);
						textInfo.setText(lengthStr);
					}
				}
			}

			{
				TextView textDiscount = (TextView) view.findViewById(R.id.text_discount);
				// Both bounds are clamped to at least zero, and a null bound becomes 0.0 through
				// the null-tolerant max.
				Double min = max(item.getMinD(), 0.0);
				Double max = max(item.getMaxD(), 0.0);
				String textDiscountStr = "-";

				ImageView iv_myDiscountIndicator = (ImageView) view.findViewById(R.id.iv_myDiscountIndicator);
				// The pin shows whenever any card is selected, green when the item's card types
				// match a selected card and orange otherwise.
				if(selectedCardsIds.isEmpty()) {
					iv_myDiscountIndicator.setVisibility(View.GONE);
				} else {
					iv_myDiscountIndicator.setVisibility(View.VISIBLE);
				}
				if((selectedCardsIds.isEmpty() == false) && selectedCardsIds.containedIn(item.getCardTypeIds())) {
					// проверяем есть ли хоть одна карта в item
					iv_myDiscountIndicator.setImageResource(R.drawable.ic_pin_green);

					if(gson==null) {
						gson = ParserUtils.newGson();
					}

					// maxd is the largest minDiscount over all card type entries of the item.
					DiscountCardTypeItem[][] createCardTypeItems = item.createCardTypeItems(gson);
					Double maxd = 0.0;

					for(int p = 0; p < createCardTypeItems.length; p++) {
						for(int k = 0; k < createCardTypeItems[p].length; k++) {
							maxd = max(createCardTypeItems[p][k].minDiscount, maxd);
						}
					}
					// cmax is the larger of the item minimum and maxd. For max 0 and cmax 7 the
					// text is "7%". For max 15 and cmax 10 it is "10%", a newline, then the prefix
					// and "15". Values of exactly 0.1 match neither < nor > and reach the final
					// branch.
					Double cmax = max(min, maxd);
					if(max < 0.1 && cmax < 0.1) {
						textDiscountStr = getString(R.string.podarok);
					} else if(max < 0.1 && cmax > 0.1) {
						textDiscountStr = percentToString(cmax) + "%";
					} else if(max > 0.1 && cmax < 0.1) {
						textDiscountStr = getStringDo() + percentToString(max) + "%";
					} else {
						if(Math.abs(max - cmax) < 0.1) {
							textDiscountStr = percentToString(max) + "%";
						} else {
							Double cmax2 = max(max, cmax);
							textDiscountStr = percentToString(cmax)+"%\n"+getStringDo() + percentToString(cmax2);
						}
					}
				} else {
					iv_myDiscountIndicator.setImageResource(R.drawable.ic_pin_orange);
					// Without a card match, bounds both under 0.1 show the gift text; otherwise
					// the prefix plus the larger bound and "%", e.g. min 5 and max 20 give the
					// prefix then "20%".
					if(min < 0.1 && max < 0.1) {
						textDiscountStr = getString(R.string.podarok);
					} else {
						textDiscountStr = getStringDo() + percentToString(Math.max(min, max)) + "%";
					}
				}

				textDiscount.setText(textDiscountStr);
			}

			return view;
		}

		/**
		 * Null-tolerant: a null argument yields the other argument, so only two nulls give null.
		 * min follows the same rule.
		 */
		public Double max(Double a, Double b) {
			if(a==null) {
				return b;
			}
			if(b==null) {
				return a;
			}
			return Math.max(a, b);
		}
		public Double min(Double a, Double b) {
			if(a==null) {
				return b;
			}
			if (b == null) {
				return a;
			}
			return Math.min(a, b);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Whole values drop their decimals, for example 15.0 gives "15". Any other value goes to
		 * cleanNumberDouble.
		 */
		public String percentToString(Double a) {
			if(a==a.intValue()) {
				return String.valueOf(a.intValue());
			}
			return cleanNumberDouble(a);
		}

		/**
		 * The id is stored before the swap so the rows bound after it are mapped to the right
		 * class.
		 */
		public Cursor swapCursor(Cursor cursor, int loaderId) {
			this.loaderId = loaderId;
			return super.swapCursor(cursor);
		}

		@Override
		public Cursor swapCursor(Cursor cursor) {
			return super.swapCursor(cursor);
		}


	}

	/**
	 * The two loaders name their columns differently, so each value is looked up first under its
	 * cwl_ name and then under its cpwc_ name. A column holding null leaves its value null, and
	 * the callback runs only when a listener was set.
	 */
	private class DiscountsOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Cursor cursor = adapter.getCursor();
			cursor.moveToPosition(position);
			Long companyId = null;
			Long companyPointId = null;
			String companyName = null;

			int companyIdNameColumnIndex = cursor.getColumnIndex("cwl_company_id");
			if(companyIdNameColumnIndex==-1) {
				companyIdNameColumnIndex = cursor.getColumnIndex("cpwc_company_id");
			}

			int companyPointIdNameColumnIndex = cursor.getColumnIndex("cwl_company_point_id");
			if(companyPointIdNameColumnIndex==-1) {
				companyPointIdNameColumnIndex = cursor.getColumnIndex("cpwc_company_point_id");
			}

			int companyNameColumnIndex = cursor.getColumnIndex("cwl_name");
			if(companyNameColumnIndex==-1) {
				companyNameColumnIndex = cursor.getColumnIndex("cpwc_company_name");
			}

			if(!cursor.isNull(companyIdNameColumnIndex)) {
				companyId = cursor.getLong(companyIdNameColumnIndex);
			}
			if(!cursor.isNull(companyPointIdNameColumnIndex)) {
				companyPointId = cursor.getLong(companyPointIdNameColumnIndex);
			}
			if(!cursor.isNull(companyNameColumnIndex)) {
				companyName = cursor.getString(companyNameColumnIndex);
			}

			if(onItemClickListener!=null) {
				onItemClickListener.onItemClick(companyId, companyPointId, companyName);
			}
		}
	}


	/**
	 * Any of the three arguments may be null when the row's column is null.
	 */
	public interface OnItemClickListener {
		void onItemClick(Long companyId, Long companyPointId, String companyName);
	}

}
