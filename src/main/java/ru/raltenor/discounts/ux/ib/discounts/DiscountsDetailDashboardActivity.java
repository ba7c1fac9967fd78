/*
 * Shows one discount's details. start serializes DiscountsDetailFragment.Params to a JSON extra,
 * and onCreate parses it back and places a DiscountsDetailFragment in the content slot. Missing
 * params end the activity through finishIfEmpty before any fragment is built.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.ParserUtils;

public class DiscountsDetailDashboardActivity extends DiscountBaseDashboardActivity {

	private static final String TAG = DiscountsDetailDashboardActivity.class.getSimpleName();

	private static final String EXTRA_PARAMS = "extra_params";

	/**
	 * Null params leave the extra out, which makes onCreate finish the activity.
	 */
	public static void start(Context context, DiscountsDetailFragment.Params params) {
		Intent discountActivity = new Intent(context, DiscountsDetailDashboardActivity.class);

		Gson gson = ParserUtils.newGson();

		if (params != null) {
			discountActivity.putExtra(EXTRA_PARAMS, gson.toJson(params));
		}

		context.startActivity(discountActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is set before the params check, so the content slot exists for the fragment
		// transaction.
		setContentView(R.layout.activity_discounts);

		Gson gson = ParserUtils.newGson();

		DiscountsDetailFragment.Params params = null;
		if (getIntent().hasExtra(EXTRA_PARAMS)) {
			params = gson.fromJson(getIntent().getStringExtra(EXTRA_PARAMS), DiscountsDetailFragment.Params.class);
		}

		if (finishIfEmpty(params)) {
			return;
		}

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		DiscountsDetailFragment fragment = DiscountsDetailFragment.newInstance(params);

		fragmentTransaction.replace(R.id.fragment_Content, fragment);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		// The toolbar's home button behaves like back, and other items go to the superclass.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
