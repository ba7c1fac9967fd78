package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.s;

import com.google.gson.e;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.ParserUtils;

public class DiscountsDetailDashboardActivity extends DiscountBaseDashboardActivity {

	private static final String TAG = DiscountsDetailDashboardActivity.class.getSimpleName();

	private static final String EXTRA_PARAMS = "extra_params";

	public static void start(Context context, DiscountsDetailFragment.Params params) {
		Intent discountActivity = new Intent(context, DiscountsDetailDashboardActivity.class);

		e gson = ParserUtils.newGson();

		if (params != null) {
			discountActivity.putExtra(EXTRA_PARAMS, gson.r(params));
		}

		context.startActivity(discountActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_discounts);

		e gson = ParserUtils.newGson();

		DiscountsDetailFragment.Params params = null;
		if (getIntent().hasExtra(EXTRA_PARAMS)) {
			params = gson.i(getIntent().getStringExtra(EXTRA_PARAMS), DiscountsDetailFragment.Params.class);
		}

		if (finishIfEmpty(params)) {
			return;
		}

		s fragmentTransaction = getSupportFragmentManager().n();

		DiscountsDetailFragment fragment = DiscountsDetailFragment.newInstance(params);

		fragmentTransaction.r(R.id.fragment_Content, fragment);
		fragmentTransaction.i();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
