/*
 * Builds, but does not start, an intent to send mail with a recipient, subject, body and file
 * attachments. The public method first looks for apps that handle a mailto SENDTO intent, falls
 * back to a SEND_MULTIPLE intent typed message/rfc822, and may pin the intent to one app. The
 * private overload then fills in the extras. Both methods log any exception and return null
 * instead.
 */
package ru.raltenor.maps.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.raltenor.utils.Logger;

public class EmailUtils {

	public static final String TAG = "EmailUtils";

	/**
	 * Builds an e-mail intent, preferring the single or default mail app
	 */

	public static Intent getEmailIntent(Context context, String email,
			String subject, String text, ArrayList<String> attachFilesPaths) {
		try {
			final PackageManager pm = context.getPackageManager();
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setData(Uri.parse("mailto:" + email));
			List<ResolveInfo> emailIntentList = pm.queryIntentActivities(
					emailIntent, 0);
			// When no app handles SENDTO, the code switches to a generic send intent. The
			// recipient is then carried only by EXTRA_EMAIL.
			if (emailIntentList == null || emailIntentList.size() == 0) {
				emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				emailIntent.setType("message/rfc822");
				emailIntentList = pm.queryIntentActivities(emailIntent, 0);
			}

			if (emailIntentList != null) {
				ResolveInfo selectResolveInfo = null;
				// A single handler is pinned directly. With several, the last one flagged
				// isDefault wins, and with none flagged the intent is returned unpinned.
				if (emailIntentList.size() == 1) {
					selectResolveInfo = emailIntentList.get(0);
				} else {
					for (ResolveInfo resolveInfo : emailIntentList) {
						if (true == resolveInfo.isDefault) {
							selectResolveInfo = resolveInfo;
						}
					}
				}

				if (selectResolveInfo != null) {
					return getEmailIntent(emailIntent, email, subject, text,
							attachFilesPaths, selectResolveInfo);
				} else {
					return getEmailIntent(emailIntent, email, subject, text,
							attachFilesPaths, null);
				}
			} else {
				return getEmailIntent(emailIntent, email, subject, text,
						attachFilesPaths, null);
			}
		} catch (Exception stackEx) {
			// return null instead of crashing
			Logger.e(TAG, "Can't send email", stackEx);
		}
		return null;
	}

	private static Intent getEmailIntent(Intent emailIntent, String email,
			String subject, String text, ArrayList<String> attachFilesPaths,
			ResolveInfo selectResolveInfo) {

		try {
			if (emailIntent == null) {
				return null;
			}
			// EXTRA_EMAIL takes a String array, and a null subject or text becomes "".
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject != null ? subject
					: "");
			emailIntent.putExtra(Intent.EXTRA_TEXT, text != null ? text : "");

			if (attachFilesPaths != null && attachFilesPaths.size() > 0) {
				final ArrayList<android.net.Uri> uris = new ArrayList<android.net.Uri>();

				// Each path becomes a file Uri, and all of them go into EXTRA_STREAM as one list.
				for (String path : attachFilesPaths) {
					File fileIn = new File(path);
					uris.add(Uri.fromFile(fileIn));
				}

				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						uris);
			}

			// Setting the component sends the intent straight to the chosen activity.
			if (selectResolveInfo != null) {
				emailIntent.setComponent(new ComponentName(
						selectResolveInfo.activityInfo.packageName,
						selectResolveInfo.activityInfo.name));
			}

			return emailIntent;
		} catch (Exception stackEx) {
			Logger.e(TAG, "Error sending email", stackEx);
		}
		return null;
	}
}
