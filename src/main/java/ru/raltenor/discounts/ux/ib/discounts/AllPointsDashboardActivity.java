/*
 * Opens a screen that shows AllPointsFragment for an optional company id carried in the intent.
 * start writes the extra only for a non-null id. onCreate reads it back, treating a missing extra
 * or -1 as no id, and places the fragment into fragment_Content. The home action closes the
 * screen.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.R;

public class AllPointsDashboardActivity extends DiscountBaseDashboardActivity {
	private static final String EXTRA_COMPANY_ID = "extra_company_id";
	private static final String TAG = AllPointsDashboardActivity.class.getSimpleName();

	public static void start(Context context, Long companyId) {
		Intent intent = new Intent(context, AllPointsDashboardActivity.class);
		if(null != companyId){
			intent.putExtra(EXTRA_COMPANY_ID, companyId);
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discounts);

		// Read companyId
		Long companyId = null;
		if (getIntent().hasExtra(EXTRA_COMPANY_ID)) {
			// -1 is the default and is also read as absent, so a company id of -1 reaches the
			// fragment as null.
			long companyIdLong = getIntent().getLongExtra(EXTRA_COMPANY_ID, -1);
			if(-1 != companyIdLong){
				companyId = companyIdLong;
			}
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		AllPointsFragment allPointsFragment = AllPointsFragment.newInstance(companyId);
		ft.replace(R.id.fragment_Content, allPointsFragment);
		// replace swaps out any fragment already in the container, so a recreated activity still
		// shows a single list.
		ft.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
