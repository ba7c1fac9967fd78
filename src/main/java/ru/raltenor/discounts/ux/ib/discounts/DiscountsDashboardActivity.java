/*
 * Shows the discounts of one category, received as a JSON extra, with a filter panel that can be
 * opened and closed and a map that can replace the list. start serializes the category item with
 * Gson. onCreate hands off to the static onCreate, which sets the layout, places a
 * DiscountsFragment and wires the filter field so that each text change builds an
 * ApplyFilterRunnable, which pushes new FilterArgs to that fragment. The static helpers accept any
 * BaseFragmentActivity, and the item-click listener picks the detail screen by checking for this
 * class or for DiscountsMenuActivity, so these helpers can serve both hosts.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidmapsextensions.SupportMapFragment;
import com.google.gson.Gson;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.DiscountCatItem;
import ru.raltenor.discounts.utils.ParserUtils;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;

public class DiscountsDashboardActivity extends DiscountBaseDashboardActivity {

	private static final String TAG = DiscountsDashboardActivity.class.getSimpleName();

	private static final String EXTRA_DISCOUNTS_CAT_ITEM = "extra_discounts_cat_item";

	private FilterEditTextController filterController;

	/**
	 * A null catItem leaves the extra out, so the started activity finishes itself in onCreate
	 * with a message.
	 */
	public static void start(Context context, DiscountCatItem catItem) {
		Intent discountActivity = new Intent(context, DiscountsDashboardActivity.class);
		if (catItem != null) {
			Gson gson = ParserUtils.newGson();
			discountActivity.putExtra(EXTRA_DISCOUNTS_CAT_ITEM, gson.toJson(catItem));
		}
		context.startActivity(discountActivity);
	}

	public FilterEditTextController getFilterController() {
		return filterController;
	}

	/**
	 * Back first closes an open filter panel and clears its text instead of leaving. Otherwise it
	 * defers to superOnBackPressed and, if filter text is still there (for example after popping
	 * back from the map), reopens the panel.
	 */
	@Override
	public void onBackPressed() {
		if (filterController.isVisible()) {
			filterController.hideSearch();
			filterController.clearEditText();
		} else {
			superOnBackPressed();

			if (filterController.hasFilteredText()) {
				filterController.showSearch();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the extra, no layout or controller is built and the activity finishes with a
		// message.
		if (!getIntent().hasExtra(EXTRA_DISCOUNTS_CAT_ITEM)) {
			finishWithMessage("Empty Discounts Cat. item");
			return;
		}

		// Calls the static onCreate(BaseFragmentActivity) overload below, not this method again.
		// It must run before the controller is created because it sets the content view that holds
		// the filter views.
		onCreate(this);

		filterController = createFilterEditTextController(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shared handler runs first, and only items it does not consume reach the superclass.
		if (onOptionsItemSelected(this, filterController, item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSearchRequested() {
		return onSearchRequested(this, filterController);
	}

	/**
	 * Finds both views with findViewById, so it only works after the content view has been set.
	 */
	static FilterEditTextController createFilterEditTextController(final BaseFragmentActivity activity) {
		LinearLayout ll_filter = (LinearLayout) activity.findViewById(R.id.ll_filter);
		EditText editor = (EditText) activity.findViewById(R.id.editText_filter);

		FilterEditTextController filterController = new FilterEditTextController(activity, ll_filter, editor);

		return filterController;
	}

	/**
	 * Returns null when the extra is absent. As a side effect it sets the activity title to the
	 * item's name, and each call parses the JSON again.
	 */
	static DiscountCatItem getDiscountCatItemFromIntent(BaseFragmentActivity activity) {
		DiscountCatItem catItem = null;

		if (activity.getIntent().hasExtra(EXTRA_DISCOUNTS_CAT_ITEM)) {
			String json = activity.getIntent().getStringExtra(EXTRA_DISCOUNTS_CAT_ITEM);
			Gson gson = ParserUtils.newGson();
			catItem = gson.fromJson(json, DiscountCatItem.class);

			activity.setTitle(catItem.name);
		}

		return catItem;
	}

	/**
	 * Toggles the panel: an open one is hidden and cleared, a closed one is shown. It returns
	 * false on every path, so the platform is told no search UI was launched.
	 */
	static boolean onSearchRequested(final BaseFragmentActivity activity, FilterEditTextController filterController) {
		if (SupportMapFragment.class.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_Content))) return false;// В случае отображения карты не показываем панель поиска

		if (filterController.isVisible()) {
			filterController.hideSearch();
			filterController.clearEditText();
		} else {
			filterController.showSearch();
		}

		return false;
	}

	/**
	 * Returns true for each of the five known ids, so those items are always consumed, even the
	 * map id when the location service is not connected. Any other id returns false for the caller
	 * to pass on.
	 */
	static boolean onOptionsItemSelected(BaseFragmentActivity activity, FilterEditTextController filterController, MenuItem item) {
		final int id = item.getItemId();

		if (id == android.R.id.home) {
			activity.onBackPressed();
			return true;
		} else if (id == R.id.menu_search) {
			if (filterController.isVisible()) {
				filterController.hideSearch();
				filterController.clearEditText();
			} else {
				filterController.showSearch();
			}

			return true;
		} else if (id == R.id.menu_list) {
			// Leaves the map by the same route as back, which relies on the map transaction having
			// been added to the back stack.
			activity.superOnBackPressed();

			if (filterController.hasFilteredText()) {
				filterController.showSearch(false);
			}

			return true;
		} else if (id == R.id.menu_map) {
			// Without a connected location service the tap is swallowed and nothing changes.
			if (activity.isLocationServiceConnected()) {
				// Всегда скрываем панель поиска при запуске карты
				filterController.hideSearch();

				FilterArgs args = new FilterArgs();
				// The current filter text and category id are passed to the map fragment, so it
				// opens with the same filter the list had.
				args.filterText = ((EditText) activity.findViewById(R.id.editText_filter)).getText().toString();
				args.discountCatId = getDiscountCatItemFromIntent(activity).id;

				FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

				Fragment fragment = DiscountsMapFragment.newInstance(activity, args);
				fragmentTransaction.replace(R.id.fragment_Content, fragment);
				// Added to the back stack so that back or menu_list pops the map and returns to
				// the list.
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}

			return true;
		} else if (id == R.id.menu_settings) {
			DiscountsSelectCardsDashboardActivity.start(activity);
			return true;
		}

		return false;
	}

	static void onCreate(final BaseFragmentActivity activity) {
		activity.setContentView(R.layout.activity_discounts);

		final EditText etFilterText = (EditText) activity.findViewById(R.id.editText_filter);

		final DiscountCatItem discountCatItem = getDiscountCatItemFromIntent(activity);

		// The watcher is attached before the empty check, and each runnable captures the
		// discountCatItem read here, so later filter changes keep this category.
		etFilterText.addTextChangedListener(new TextWatcherDiscountFilter() {

			@Override
			public Runnable createLastApplyRunnable(String filterText) {
				return new ApplyFilterRunnable(activity, filterText, discountCatItem);
			}

		});

		// Stops before any fragment is built when the item is missing.
		if (activity.finishIfEmpty(discountCatItem, "DiscountCatItem is empty")) {
			return;
		}

		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

		DiscountsFragment.OnItemClickListener clickListener = new DiscountsFragment.OnItemClickListener() {
			@Override
			public void onItemClick(Long companyId, Long companyPointId, String locationName) {
				DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
				params.companyPointId = companyPointId;
				params.companyId = companyId;
				params.categoryId = discountCatItem.id;
				// Every click from this list sets showAllPoints to true.
				params.showAllPoints = true;

				// The detail screen matches the host: a dashboard host opens
				// DiscountsDetailDashboardActivity, a menu host opens DiscountsDetailMenuActivity,
				// and any other host type opens nothing.
				if (activity instanceof DiscountsDashboardActivity) {
					DiscountsDetailDashboardActivity.start(activity, params);
				} else if (activity instanceof DiscountsMenuActivity) {
					DiscountsDetailMenuActivity.start(activity, params);
				}
			}
		};

		// The first list carries only the category id, with no filter text.
		FilterArgs args = new FilterArgs();
		args.discountCatId = discountCatItem.id;
		Fragment fragment = DiscountsFragment.newInstance(args, clickListener);

		fragmentTransaction.replace(R.id.fragment_Content, fragment);
		// Unlike the map, the list is not added to the back stack, so it is the base that the map
		// pops back to.
		fragmentTransaction.commit();
	}

	/**
	 * Applies one filter text to the list. The text watcher creates a new instance with the latest
	 * text.
	 */
	static class ApplyFilterRunnable implements Runnable {
		private final String filter;
		private BaseFragmentActivity activity;
		private DiscountCatItem discountCatItem;

		public ApplyFilterRunnable(BaseFragmentActivity activity, String filter, DiscountCatItem discountCatItem) {
			this.filter = filter;
			this.activity = activity;
			this.discountCatItem = discountCatItem;
		}

		@Override
		public void run() {
			// Only a DiscountsFragment in the content slot receives the filter. While the map
			// fills that slot, the text is dropped here.
			Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_Content);
			if (fragment instanceof DiscountsFragment) {
				DiscountsFragment discounscFragment = (DiscountsFragment) fragment;
				FilterArgs args = new FilterArgs();
				args.filterText = filter;
				args.discountCatId = discountCatItem.id;
				discounscFragment.setFilterArgs(args);
			}
		}

	}
}
