package ru.raltenor.discounts.ux.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.utils.Logger;

/**
 * Base activity that tracks visibility, applies a shared theme and default font, and routes
 * permission results to listeners keyed by permission name.
 */
public abstract class BaseVisibleFragmentActivity extends AppCompatActivity {

	/**
	 * Integer.MIN_VALUE means no theme override. Any other value is applied whenever the action
	 * bar is fetched.
	 */
	public static int styleResId = Integer.MIN_VALUE;

	/**
	 * Class listener for result of {@link #requestPermission}
	 */
	public interface PermissionListener {

		int getRequestCode();

		void onPermissionDenied();

		void onPermissionGranted();

	}


	/**
	 * Runnable class that execute inside {@link android.os.Looper} thread and call permission listeners
	 */
	private class PermissionResultRunnable implements Runnable {

		int requestCode;
		String[] permissions;
		int[] grantResults;

		public PermissionResultRunnable(int requestCode,
				String[] permissions,
				int[] grantResults) {
			this.requestCode = requestCode;
			this.permissions = permissions;
			this.grantResults = grantResults;
		}

		@Override
		public void run() {
			if (mPermissionListeners == null || mPermissionListeners.size() == 0 ||
					permissions.length <= 0) {
				return;
			}
			// Only the first permission of a result is looked at. Listeners are matched by
			// permission name and removed before being called, so each is called once and a later
			// request starts a fresh system request.
			String permission = permissions[0];
			ArrayList<PermissionListener> listeners = mPermissionListeners
					.remove(permission);
			if (listeners == null) {
				return;
			}
			// An empty grantResults counts as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				for (PermissionListener listener: listeners) {
					if (listener != null) {
						listener.onPermissionGranted();
					}
				}
			} else {
				for (PermissionListener listener: listeners) {
					if (listener != null) {
						listener.onPermissionDenied();
					}
				}
			}
		}

	}


	private Runnable mRunOnResume;
	private Map<String, ArrayList<PermissionListener>> mPermissionListeners = new HashMap<>();
	private boolean activityVisible = false;
	private FontSetter fontSetter = new FontSetter();

	private void addErrorToAcraLog(String message) {
		String className = "";
		try {
			// Starts from index 1 and takes the first frame whose class name does not contain
			// "Thread". If the stack cannot be read, it falls back to this activity's simple name.
			int length = Thread.currentThread().getStackTrace().length;
			for (int i = 1; i < length; i++) {
				className = Thread.currentThread().getStackTrace()[i].getClassName();
				if (!className.contains("Thread")) {
					break;
				}
			}
		} catch (Exception e) {
			className = this.getClass().getSimpleName();
		}

		// Null and "" both log the default text.
		Logger.e(className, (message == null || TextUtils.isEmpty(message)) ? "Activity contains an empty object" : message);
	}


	/**
	 * The method safe check that checked object is null or not work. In case if that happen - close activity.
	 * TODO: check this method in test case
	 *
	 * @param check the object that is need to be check
	 * @return <code>true</code> if object is null or empty and you need return immediately from the code, <code>false</code> otherwise
	 */
	public boolean finishIfEmpty(Object check) {
		return finishIfEmpty(check, null);
	}

	public final void finishInUIThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}


	public boolean finishWithMessage(String message) {
		return finishIfEmpty(null, message);
	}


	@Override
	public androidx.appcompat.app.ActionBar getSupportActionBar() {
		if (styleResId != Integer.MIN_VALUE) {
			setTheme(styleResId);
		}
		fontSetter.setDefaultFont(this);
		return super.getSupportActionBar();
	}


	public boolean isActivityVisible() {
		return activityVisible;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fontSetter.setDefaultFont(this);
	}


	@Override
	protected void onPause() {
		activityVisible = false;
		super.onPause();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The result is held until onResume, so listeners run while the activity is resumed. Only
		// the latest pending result is kept.
		mRunOnResume = new PermissionResultRunnable(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityVisible = true;
		if (mRunOnResume != null) {
			Runnable r = mRunOnResume;
			// Cleared before running, so a listener that causes another resume does not run it
			// again.
			mRunOnResume = null;
			r.run();
		}
	}





	/**
	 * Launch permission request for this activity.<br/>
	 * The result is delivered to the given listener.
	 *
	 * @param permission      requested permission
	 * @param explainToast    text shown to the user in a dialog when a rationale is needed
	 * @param permissionAsker listener for the request result
	 */
	public void requestPermission(final String permission, final String explainToast,
			final PermissionListener permissionAsker) {
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			// The listener is called synchronously and no request is made.
			permissionAsker.onPermissionGranted();
		} else {
			if (mPermissionListeners.containsKey(permission)) {
				// A request for this permission is already pending. The listener joins it, and no
				// second dialog or system request is made.
				mPermissionListeners.get(permission).add(permissionAsker);
			} else {
				mPermissionListeners.put(permission, new ArrayList<>(Collections.singletonList(permissionAsker)));
				if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
					builder.setPositiveButton(R.string.prodoljit, (dialog, which) -> androidx.core.app.ActivityCompat.requestPermissions(BaseVisibleFragmentActivity.this,
							new String[]{permission}, permissionAsker.getRequestCode()));
					builder.setMessage(explainToast);
					// Declining or cancelling the rationale drops every listener for this
					// permission without calling either callback.
					builder.setNegativeButton(R.string.otmena, (dialog, which) -> mPermissionListeners.remove(permission));
					builder.setOnCancelListener(dialog -> mPermissionListeners.remove(permission));
					androidx.appcompat.app.AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					androidx.core.app.ActivityCompat.requestPermissions(BaseVisibleFragmentActivity.this, new String[]{permission},
							permissionAsker.getRequestCode());
				}
			}
		}
	}


	/**
	 * The method safe check that checked object is null or not work. In case if that happen - close activity.
	 * TODO: check this method in test case
	 *
	 * @param check   the object that is need to be check
	 * @param message Message that will be logged in case when object is empty
	 * @return <code>true</code> if object is null or empty and you need return immediately from the code, <code>false</code> otherwise
	 */
	public boolean finishIfEmpty(Object check, String message) {
		// Only null and empty strings count as empty. Any other object, including an empty
		// collection, returns false.
		if (check == null) {
			addErrorToAcraLog(message);
			this.finish();
			return true;
		} else if (check instanceof String) {
			if (TextUtils.isEmpty((String) check)) {
				addErrorToAcraLog(message);
				this.finish();
				return true;
			}
		}
		return false;
	}

}
