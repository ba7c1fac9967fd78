/*
 * Shows one company point in a dashboard activity. start() serialises the point to JSON and passes
 * it as an intent extra. onCreate reads it back and places a details fragment in the content
 * container.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.io.resp.CompanyPointItem;
import ru.raltenor.discounts.utils.ParserUtils;

public class DetailsPointDashboardActivity extends DiscountBaseDashboardActivity {
	private static final String EXTRA_COMPANY_POINT = "extra_company_point";

	public static void start(Context context, CompanyPointItem companyPointItem) {
		Intent intent = new Intent(context, DetailsPointDashboardActivity.class);
		// Sent as a JSON string, so CompanyPointItem needs no Parcelable or Serializable support.
		intent.putExtra(EXTRA_COMPANY_POINT, ParserUtils.newGson().toJson(companyPointItem));
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discounts);

		CompanyPointItem companyPointItem = ParserUtils.newGson().fromJson(getIntent().getStringExtra(EXTRA_COMPANY_POINT), CompanyPointItem.class);
		// Returns early when finishIfEmpty reports true, so no fragment is added for a missing
		// point.
		if (finishIfEmpty(companyPointItem)) {
			return;
		}

		// replace() runs on every onCreate, including after recreation, so the container always
		// ends up with one fresh details fragment.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_Content, DetailsPointFragment.newInstance(companyPointItem));
		ft.commit();
	}
}
