/*
 * Tracks whether the discounts database matches the expected version, stored as an int in the main
 * preferences. initDiscounts returns status 2 at once when the stored version already matches.
 * Otherwise it records the version and drops the saved update time, returning status 3 with a
 * localized message if that fails.
 */
package ru.raltenor.discounts.service.local;

import android.content.Context;
import android.content.SharedPreferences;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.Logger;

public class LSDiscountsHelper {

	public static final String DISCOUNTS = "discounts.db";
	private SharedPreferences mainPrefs;
	private Context context;

	public LSDiscountsHelper(Context context, SharedPreferences mainPrefs) {
		this.context = context;
		this.mainPrefs = mainPrefs;
	}
	
	private void saveDiscountsFileVersionIdInMainPrefs() {
		SharedPreferences.Editor editor = mainPrefs.edit();
		// This drops the update time that DiscountsExecutor saved under the same key.
		editor.remove("discounts_update_time");
		editor.putInt("discounts_db_version",
				32);
		// apply writes to disk asynchronously, so the catch below only sees exceptions raised
		// while editing.
		editor.apply();
	}

	public MethodInvokedResult initDiscounts() {
		if (isActualDiscountsDB()) {
			return new MethodInvokedResult(2);
		}

		try {
			saveDiscountsFileVersionIdInMainPrefs();
			return new MethodInvokedResult(2);

		} catch (Exception e) {
			Logger.e(e);
			MethodInvokedResult result = new MethodInvokedResult(
					3);
			String message;
			// The exception message is compared case-insensitively to choose the out-of-space text
			// over the generic error text.
			if ("no space left on device".equalsIgnoreCase(e.getMessage())) {
				message = context
						.getString(R.string.nedostatochno_mesta_dlya_inicializacii_bazi_skidok);
			} else {
				message = context.getString(R.string.oshibka_inicializacii_skidok);
			}
			LSMessageBox.setMessageToData(result.data, message);
			return result;
		}
	}


	public boolean isActualDiscountsDB() {
		// A value that was never stored reads as -1, so a fresh install reports the database as
		// not current.
		return mainPrefs.getInt("discounts_db_version", -1) == 32;
	}
}
