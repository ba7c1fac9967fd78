/*
 * Lists the sale points of one company. The company id is read from fragment arguments, and a
 * CursorLoader queries COMPANY_POINT rows with a matching cp_company_id. The resulting cursor
 * feeds an adapter that maps each row to a CompanyPointItem and shows its address and its distance
 * from the current location. The refresh animation starts when the loader is created and stops on
 * finish or reset. Tapping a row opens the point's details: inline on a tablet, otherwise in a new
 * activity picked by the type of the host activity.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.List;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CompanyPointItem;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.utils.ParserUtils;
import ru.raltenor.discounts.utils.location.LocationUtils;
import ru.raltenor.discounts.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;
import ru.raltenor.discounts.ux.base.RefreshAnimation;

public class AllPointsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = AllPointsFragment.class.getSimpleName();
	private static final String EXTRA_COMPANY_ID = "extra_company_id";
	private static final int LOADER_COMPANY_POINTS = 1;

	private ListView listView;
	private TextView tvNothingToShow;
	private Long companyId;
	private AllPointsCursorAdapter adapter;

	/**
	 * The id is written only when non-null, so readCompanyIdFromArguments can detect absence with
	 * containsKey.
	 */
	public static AllPointsFragment newInstance(Long companyId) {
		AllPointsFragment fragment = new AllPointsFragment();
		Bundle arguments = new Bundle();
		if (null != companyId) {
			arguments.putLong(EXTRA_COMPANY_ID, companyId);
		}
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasRecreateViewOnConfigurationChange(true);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
			case LOADER_COMPANY_POINTS:
				return onCreateCompanyPointsLoader();
		}
		// Any id other than LOADER_COMPANY_POINTS is rejected.
		throw new UnsupportedOperationException("no such loader with id=" + id);
	}

	private Loader<Cursor> onCreateCompanyPointsLoader() {
		// The animation starts whenever a loader is created, and it runs until onLoadFinished or
		// onLoaderReset stops it.
		startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
		Uri uri = DiscountsProvider.CompanyPoint.URI_CONTENT;
		String cpCompanyIdField = DiscountsProvider.Table.COMPANY_POINT.fullColumnName("cp_company_id");
		String selection = cpCompanyIdField + " = ? ";
		// String.valueOf(Object) turns a null id into the text "null", which then becomes the
		// query argument.
		String[] selectionArgs = new String[]{String.valueOf(getCompanyId())};
		// A null order leaves the row order to the provider.
		String orderBy = null;
		return new CursorLoader(getActivity(), uri, null, selection, selectionArgs, orderBy);
	}

	private Long readCompanyIdFromArguments() {
		if (null == getArguments()) {
			return null;
		}
		if (getArguments().containsKey(EXTRA_COMPANY_ID)) {
			return getArguments().getLong(EXTRA_COMPANY_ID);
		} else {
			return null;
		}
	}

	public Long getCompanyId() {
		// Cached after the first successful read; when the arguments hold no id, it stays null and
		// the arguments are read again on each call.
		if(null == companyId){
			companyId = readCompanyIdFromArguments();
		}
		return companyId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discounts_all_points, container, false);
		listView = (ListView) view.findViewById(R.id.lv_companyPoints);
		tvNothingToShow = (TextView) view.findViewById(R.id.tv_nothingToShow);

		adapter = new AllPointsCursorAdapter();
		listView.setOnItemClickListener(new AllPointsListOnItemClickListener());
		// The header is added before setAdapter, which older ListView versions require. It also
		// shifts click positions by one, which getCursorPosition undoes.
		listView.addHeaderView(inflateHeader());
		listView.setAdapter(adapter);

		// restartLoader drops any earlier loader with this id, so each newly created view runs a
		// fresh query into its new adapter.
		getLoaderManager().restartLoader(LOADER_COMPANY_POINTS, Bundle.EMPTY, this);
		return view;
	}

	private View inflateHeader() {
		View view = LinearLayout.inflate(getActivity(), R.layout.list_company_point_header, null);
		TextView tvHeaderText = (TextView) view.findViewById(R.id.tv_blockHeader);
		tvHeaderText.setText(R.string.ves_spisok_torgovih_tochek);
		return view;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
		switch (loader.getId()) {
			case LOADER_COMPANY_POINTS:
				onLoadCompanyPointsFinish(cursor);
				return;
			default:
				throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
		switch (loader.getId()) {
			case LOADER_COMPANY_POINTS:
				return;
			default:
				throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
		}
	}

	private void onLoadCompanyPointsFinish(Cursor cursor) {
		// An empty result hides the list and shows the not-found text without swapping the
		// adapter's cursor.
		if (!cursor.moveToFirst()) {
			listView.setVisibility(View.GONE);
			tvNothingToShow.setVisibility(View.VISIBLE);
			tvNothingToShow.setText(R.string.torgovie_tochki_dlya_dannoy_kompanii_ne_naydeny);
			return;
		}
		listView.setVisibility(View.VISIBLE);
		// swapCursor does not close the previous cursor; the loader owns the cursors it delivers.
		adapter.swapCursor(cursor);
		tvNothingToShow.setVisibility(View.GONE);
	}

	@Override
	public void onRemoteRunning(int resultCode, Bundle resultData) {
	}

	@Override
	public void onRemoteFinished(int resultCode, Bundle resultData) {
	}

	@Override
	public void onRemoteError(int resultCode, Bundle resultData) {
	}

	private class AllPointsCursorAdapter extends SimpleCursorAdapter {
		private Class<CompanyPointItem> clz = CompanyPointItem.class;
		private List<ParserUtils.FieldsFromClass> fields;

		public AllPointsCursorAdapter() {
			// The empty from/to arrays make the base class bind no columns; getView fills in the
			// title and distance itself.
			super(getActivity(), R.layout.list_company_point, null, new String[]{}, new int[]{}, 2);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// position here counts only cursor rows, because ListView keeps the header outside
			// this adapter.
			CompanyPointItem companyPointItem = getCompanyPointItem(position);
			setTitle(view, companyPointItem.address);
			setLength(view, companyPointItem);
			return view;
		}

		private void setTitle(View view, String title) {
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setText(title);
		}

		private void setLength(View view, CompanyPointItem companyPointItem) {
			TextView tvLength = (TextView) view.findViewById(R.id.tv_length);
			Location myLocation = LocationUtils.getLocation(getActivity());
			// The distance is measured from LocationUtils' location for the activity and then
			// formatted for display.
			long length = companyPointItem.getLength(myLocation);
			tvLength.setText(LocationUtils.formatLength(getActivity(), Long.valueOf(length)));
		}

		private CompanyPointItem getCompanyPointItem(int position) {
			// Moves the shared cursor so that mapCursorByFieldsList reads this row.
			getCursor().moveToPosition(position);
			return ParserUtils.mapCursorByFieldsList(getCursor(), clz, getFields());
		}

		private List<ParserUtils.FieldsFromClass> getFields() {
			// The field list is computed once from the first cursor seen and reused for every
			// later row and cursor.
			if (null == fields) {
				fields = ParserUtils.getFieldsFromClass(getCursor(), clz);
			}
			return fields;
		}
	}

	private class AllPointsListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// ListView counts the header as position 0. With one header, tapping position 3 gives
			// cursor row 2, and tapping the header gives -1, which getItemByPosition turns into
			// null, so the click is ignored.
			final int cursorPosition = getCursorPosition(position);
			CompanyPointItem item = getItemByPosition(cursorPosition);
			if (null == item) return;
			handleOnClickItem(item);
		}

		private void handleOnClickItem(CompanyPointItem companyPointItem) {
			if (isTablet()) {
				handleOnClickItemTablet(companyPointItem);
				return;
			} else {
				handleOnClickItemPhone(companyPointItem);
				return;
			}
		}

		private void handleOnClickItemTablet(CompanyPointItem companyPointItem) {
			DetailsPointFragment fragment = DetailsPointFragment.newInstance(companyPointItem);
			// On a tablet the details replace this fragment, titled with the trimmed address.
			replaceHimself(fragment, companyPointItem.address.trim());
		}

		private void handleOnClickItemPhone(CompanyPointItem companyPointItem) {
			// A host that is a BaseFragmentActivity gets the menu-style details activity; any
			// other host gets the dashboard-style one.
			if(getActivity() instanceof BaseFragmentActivity){
				DetailsPointMenuActivity.start(getActivity(),companyPointItem);
			}else {
				DetailsPointDashboardActivity.start(getActivity(), companyPointItem);
			}
		}

		private CompanyPointItem getItemByPosition(final int cursorPosition) {
			if(0 > cursorPosition){
				return null;
			}
			Cursor cursor = adapter.getCursor();
			cursor.moveToPosition(cursorPosition);
			// Unlike the adapter, this uses mapCursor rather than the cached field list.
			return ParserUtils.mapCursor(cursor, CompanyPointItem.class);
		}

		private int getCursorPosition(int position) {
			return (position - listView.getHeaderViewsCount());
		}
	}

}
