package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.s;

import com.google.gson.e;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.ParserUtils;

public class DiscountsDetailMenuActivity extends DiscountBaseMenuActivity {

	private static final String TAG = DiscountsDetailMenuActivity.class.getSimpleName();

	private static final String EXTRA_PARAMS = "extra_params";

	public static void start(Context context, DiscountsDetailFragment.Params params) {
		Intent discountActivity = new Intent(context, DiscountsDetailMenuActivity.class);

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

		if (getIntent().hasExtra(EXTRA_PARAMS)) {
			DiscountsDetailFragment.Params params = gson.i(getIntent().getStringExtra(EXTRA_PARAMS), DiscountsDetailFragment.Params.class);

			s fragmentTransaction = getSupportFragmentManager().n();

			DiscountsDetailFragment fragment = DiscountsDetailFragment.newInstance(params);

			fragmentTransaction.r(R.id.fragment_Content, fragment);
			fragmentTransaction.i();
		} else {
			finishWithMessage("Empty params");
		}
	}
	
}
