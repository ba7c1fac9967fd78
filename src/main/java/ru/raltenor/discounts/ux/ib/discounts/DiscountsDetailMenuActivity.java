/*
 * Menu-based version of the detail screen: start stores DiscountsDetailFragment.Params as a JSON
 * extra, and onCreate parses it and shows a DiscountsDetailFragment in fragment_Content.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.ParserUtils;

public class DiscountsDetailMenuActivity extends DiscountBaseMenuActivity {

	private static final String TAG = DiscountsDetailMenuActivity.class.getSimpleName();

	private static final String EXTRA_PARAMS = "extra_params";

	/**
	 * Passing null params omits the extra, so the activity finishes with a message instead of
	 * showing details.
	 */
	public static void start(Context context, DiscountsDetailFragment.Params params) {
		Intent discountActivity = new Intent(context, DiscountsDetailMenuActivity.class);

		Gson gson = ParserUtils.newGson();

		if (params != null) {
			discountActivity.putExtra(EXTRA_PARAMS, gson.toJson(params));
		}

		context.startActivity(discountActivity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_discounts);

		Gson gson = ParserUtils.newGson();

		// Presence of the extra is the only check, and the parsed params go to the fragment
		// unchanged.
		if (getIntent().hasExtra(EXTRA_PARAMS)) {
			DiscountsDetailFragment.Params params = gson.fromJson(getIntent().getStringExtra(EXTRA_PARAMS), DiscountsDetailFragment.Params.class);

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			DiscountsDetailFragment fragment = DiscountsDetailFragment.newInstance(params);

			fragmentTransaction.replace(R.id.fragment_Content, fragment);
			fragmentTransaction.commit();
		} else {
			// Reached when start was given null params or the activity was launched without the
			// extra.
			finishWithMessage("Empty params");
		}
	}
	
}
