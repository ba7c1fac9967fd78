/*
 * Fragment base that turns RemoteCursorLoader callbacks into UI feedback. A running loader with a
 * message shows a modal progress dialog, and one without a message starts the PROGRESS_BAR refresh
 * animation; finish, abandon and error stop whichever is active. The dialog's message and cancel
 * listener are kept in activeProgressEntry, so the dialog is dismissed with the view and shown
 * again in onViewCreated. replaceHimself swaps fragments in the outermost container and uses a
 * static set of container ids to drop further replacements until the new fragment's onCreate
 * releases the lock. It also hooks keyboard hiding onto touches and answers screen size and
 * orientation questions through the host BaseFragmentActivity.
 */
package ru.raltenor.discounts.ux.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashSet;
import java.util.List;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.service.RemoteCursorLoader;
import ru.raltenor.discounts.utils.RaltenorProgressDialog;
import ru.raltenor.discounts.utils.Logger;
import ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType;

abstract public class BaseFragment extends BaseFragmentBackHandler implements RemoteCursorLoader.RemoteLoaderListener {
	/**
	 * Resource ids taken from BaseFragmentActivity; is600Dp and is720Dp read them as boolean
	 * resources.
	 */
	public static final int SCREEN_SW600DP = BaseFragmentActivity.SCREEN_SW600DP;
	public static final int SCREEN_SW720DP = BaseFragmentActivity.SCREEN_SW720DP;
	
	/**
	 * Container view ids with a replacement in flight, shared by every BaseFragment in the
	 * process; replaceHimself adds an id and a fragment's onCreate removes its own id.
	 */
	private static HashSet<Integer> locks = new HashSet<>();
	
	static private String TAG = BaseFragment.class.getSimpleName();

    /**
     * Receives each configuration change after super; whether the view is recreated is set through
     * setHasRecreateViewOnConfigurationChange.
     */
    private ConfigurationChangeFragmentController configChangeController = new ConfigurationChangeFragmentController(this);
	
	protected static void checkUIThread() {
		BaseFragmentActivity.checkUIThread();
	}
	
	@Override
	public void onRemoteLoaderAbandon(RemoteCursorLoader loader,
			int callingIndex, Bundle data) {
		// The running callback chose either the dialog or the refresh animation, so the end
		// callbacks stop whichever one is active; a non-null progressDialog means the dialog path.
		if (isProgressShowing()) {
			stopProgress();	
		} else {
			stopRefreshAnimation(AnimationType.PROGRESS_BAR);	
		}		
	}

	@Override
	public void onRemoteLoaderError(RemoteCursorLoader loader,
			int callingIndex, Bundle data) {
		if (isProgressShowing()) {
			stopProgress();	
		} else {
			stopRefreshAnimationWithError(AnimationType.PROGRESS_BAR, data);
		}
		// handleRemoteError runs in both cases, after the indicator has been stopped.
		handleRemoteError(data);	
	}

	@Override
	public void onRemoteLoaderFinished(RemoteCursorLoader loader,
			int callingIndex, Bundle data) {
		if (isProgressShowing()) {
			stopProgress();
		} else {
			stopRefreshAnimation(AnimationType.PROGRESS_BAR);
		}
	}

    /**
     * A text message wins; a resource id is used only when no text is present and the id is
     * positive, so the -1 default or 0 yields null.
     */
    private String getMessageFromBundle(Bundle data) {
		String msg = data.getString("RemoteCursorLoader.MESSAGE");
		if (msg == null) {
			int msgId = data.getInt("RemoteCursorLoader.MESSAGE_ID", -1);
			if (msgId > 0) {
				msg = getString(msgId);
			}
		}
		return msg;
	}

    private boolean getCancelableFromBundle(Bundle data) {
		// A missing key reads as false, so the dialog is not cancelable unless the loader asked
		// for it.
		boolean cancelable = data.getBoolean("RemoteCursorLoader.CANCELABLE");
		return cancelable;
	}
	
	@Override
	public void onRemoteLoaderRunning(RemoteCursorLoader loader,
			int callingIndex, Bundle data) {
		String msg = getMessageFromBundle(data);
		
		// No message means a non-blocking refresh animation instead of a dialog.
		if (msg == null) {
			startRefreshAnimation(AnimationType.PROGRESS_BAR);
		} else {
			DialogInterface.OnCancelListener listener = null;
			if (getCancelableFromBundle(data)) {
				// Cancelling the dialog acts as a back press on the host activity, but only while
				// the fragment is still added.
				final BaseFragment thisFragment = this;
				listener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (getActivity() != null && thisFragment != null && thisFragment.isAdded()){
							getActivity().onBackPressed();	
						}
					}
				};	
			}
			startProgress(msg, listener);
		}
	}
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.log(TAG, getClass().getSimpleName() + ".onActivityCreated@"
				+ Integer.toHexString(this.hashCode()));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChangeController.onConfigurationChanged(newConfig);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, getClass().getSimpleName() + ".onCreate(" + (savedInstanceState != null) + ")@"
				+ Integer.toHexString(this.hashCode()));
		// A fragment placed by replaceHimself takes its container id as its own id, so this
		// releases the lock taken for that container; an id with no lock is simply ignored.
		locks.remove(getId());
	}
	
	@Override
	public void onDestroyView() {
		// stopProgress clears activeProgressEntry, so the entry is saved and put back here: the
		// dialog goes away with the view, but onViewCreated can show it again.
		ProgressEntry p = activeProgressEntry;
		if (p != null) {
			stopProgress();
			activeProgressEntry = p;
		}
		super.onDestroyView();
		Logger.log(TAG, getClass().getSimpleName() + ".onDestroyView@"
				+ Integer.toHexString(this.hashCode()));
	}	
	
	@Override
	public void onPause() {	
		super.onPause();
	}
	
	/**
	 * Visibility of the refresh menu item; cleared when a tablet CUSTOM_VIEW animation starts and
	 * set when it stops.
	 */
	private boolean visibleRefreshMenuButton = false;
	private int refreshButtonId = 0;

	@Override
	public void onPostPrepareOptionsMenu(Menu menu) {
		super.onPostPrepareOptionsMenu(menu);
		// A refreshButtonId of 0 means no item was registered through setRefreshButtonId, so the
		// menu is left as it is.
		if (refreshButtonId > 0) {
			MenuItem item = menu.findItem(refreshButtonId); 
			if (item != null) {
				item.setVisible(visibleRefreshMenuButton);
			}
		}
	}
	
	/**
	 * Reset on each resume; setUserRecreateHint also pushes its value down to child BaseFragments.
	 */
	private boolean userRecreateHint;
	
	@Override
	public void onResume() {
		super.onResume();
		userRecreateHint = false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Logger.log(TAG, getClass().getSimpleName() + ".onStart@"
				+ Integer.toHexString(this.hashCode()));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Logger.log(TAG, getClass().getSimpleName() + ".onStop@"
				+ Integer.toHexString(this.hashCode()));
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Hooks keyboard hiding onto every view in the new tree except EditText views.
		setupUI(getView());
		// restore show progress
		ProgressEntry p = activeProgressEntry;
		// Shows again a dialog that onDestroyView dismissed while keeping its entry.
		if (p != null) {
			startProgress(p.msg, p.cancelListener);
		}
	}

	public void finishFragmentActivity() {
		// finish runs on the UI thread, and any exception it throws is logged rather than passed
		// on.
		if (isAttached() && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						getActivity().finish();
					} catch (Exception e) {
						Logger.e(e);
					}
				}
			});	
		}
	}
	
	public void finishFragmentOrRemoveHimself() {
		if (!isAdded()) {
			return;
		}
		// On tablets the fragment is popped from the back stack; on phones the whole host activity
		// is finished.
		if (isTablet()) {
			removeHimself();
		} else {
			finishFragmentActivity();
		}
	}	
	
	public boolean is600Dp() {
		return getResources().getBoolean(SCREEN_SW600DP);	
	}

	public boolean is720Dp() {
		return getResources().getBoolean(SCREEN_SW720DP);	
	}
	
	public boolean isLandscape() {
		return !isPortrait();
	}
	
	public boolean isPhone() {
		return !isTablet();
	}
	
	public boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	protected boolean isProgressShowing() {
		return progressDialog != null;
	}
	
	/**
	 * Returns false when the host is not a BaseFragmentActivity.
	 */
	public boolean isScreenSize(int size) {
		if (getActivity() instanceof BaseFragmentActivity) {
			return ((BaseFragmentActivity)getActivity()).isScreenSize(size);
		}
		return false;
	}
	
	@Override
	public boolean isTablet() {
		return BaseFragment.isTablet(getActivity()); 
	}		
	
	public boolean isUserRecreateHint() {
		return userRecreateHint;
	}	
	
	public void removeHimself(){
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// isAdded is checked inside the Runnable because the fragment can be detached
				// before it runs.
				if (!isAdded()) {
					return;
				}
				try {
					// Pops the top entry of the fragment's own manager's back stack.
					getFragmentManager().popBackStack();
				} catch (Exception e) {
					Logger.e(e);
				}
			}
		});
	}	
	
	public void replaceHimself(final Fragment fr, final int containerViewId) {
		replaceHimself(fr, containerViewId, true);
	}

	public void replaceHimself(final Fragment fr, final int containerViewId, final boolean addToBackStack) {
		// Boxing the id lets the private overload tell a string-resource title from a text title
		// by its type.
		replaceHimself(fr, new Integer(containerViewId), addToBackStack, true);
	}

	public void replaceHimself(final Fragment fr, final int containerViewId, final boolean addToBackStack, final boolean supportFragmentManager) {
		// With supportFragmentManager true the activity's manager is used, so getActivity() must
		// be non-null here.
		FragmentManager fm = supportFragmentManager ? getActivity().getSupportFragmentManager() : getFragmentManager();		
		replaceHimself(fm, fr, new Integer(containerViewId), addToBackStack, supportFragmentManager);
	}
	
	public void replaceHimself(final Fragment fr, final String tag) {
		replaceHimself(fr, tag, true);
	}

	public void replaceHimself(final Fragment fr, final String tag, final boolean addToBackStack) {
		replaceHimself(fr, tag, addToBackStack, true);
	}

	public void replaceHimself(final Fragment fr, final String tag, final boolean addToBackStack, final boolean supportFragmentManager) {
		FragmentManager fm = supportFragmentManager ? getActivity().getSupportFragmentManager() : getFragmentManager();		
		replaceHimself(fm, fr, tag, addToBackStack, supportFragmentManager);
	}	
	
	private void replaceHimself(FragmentManager fragmentManager, final Fragment fr, final Object tag,
			final boolean addToBackStack, boolean supportFragmentManager) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		// Starts from this fragment's own container; with the activity manager it walks up to the
		// outermost parent, so a nested child replaces its top-level ancestor's container.
		int containerId = getId();
		if (supportFragmentManager) {
			Fragment candidate = getParentFragment();
			while (candidate != null) {
				containerId = candidate.getId();
				candidate = candidate.getParentFragment();				
			}
		}
		// A locked container means a replacement is already in flight, so the request is logged
		// and dropped; only BaseFragment targets take the lock, since only their onCreate releases
		// it.
		if (locks.contains(containerId)){
			Logger.e(TAG, "Container "+containerId+" locked. Fragment ignored: " + fr);
			return;
		} else if (fr instanceof BaseFragment) {
			locks.add(containerId);
		}
		transaction.replace(containerId, fr);
		// A String tag becomes breadcrumb text and an Integer is used as a string resource id; any
		// other tag sets no title.
		if (tag instanceof String) {
			transaction.setBreadCrumbTitle((String) tag);	
		} else if (tag instanceof Integer) {
			transaction.setBreadCrumbTitle((int) tag);
		}	
		if (addToBackStack) {
			// The entry name is the back stack count before adding, e.g. "0" for the first entry.
			transaction.addToBackStack(String.valueOf(fragmentManager.getBackStackEntryCount()));	
		}
		// Allowing state loss lets this commit after onSaveInstanceState without throwing, though
		// such a change may not be restored.
		transaction.commitAllowingStateLoss();		
	}
	
	public void setHasRecreateViewOnConfigurationChange(boolean hasRecreateViewOnConfigurationChange) {
        configChangeController.setHasRecreateViewOnConfigurationChange(hasRecreateViewOnConfigurationChange);
    }
	
	public void setRefreshButtonId(int refreshButtonId) {
		this.refreshButtonId = refreshButtonId;
	}
	
	public void setUserRecreateHint(boolean userRecreateHint) {
		this.userRecreateHint = userRecreateHint;
		List<Fragment> childrenFragments = getChildFragmentManager()
				.getFragments();
		if (childrenFragments != null && !childrenFragments.isEmpty()) {
			for (Fragment fragment : childrenFragments) {
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment)
							.setUserRecreateHint(userRecreateHint);
				}
			}
		}		
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
    	public boolean onTouch(View v, MotionEvent event) {
    		// Hides the keyboard when the finger is lifted and returns false so the touched view
    		// still handles the event.
    		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                hideSoftKeyboard(getActivity());
    		}
    	    return false;
    	}
    };	
	
	public void setupUI(View view) {
	    // EditText views get no listener, so tapping into a field does not hide the keyboard;
	    // recursion reaches every descendant of a ViewGroup.
	    if (!(view instanceof EditText)) {
	        view.setOnTouchListener(touchListener);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            setupUI(innerView);
	        }
	    }
	}
	
	public static boolean isTablet(Activity a) {
		if (a instanceof BaseFragmentActivity) {
			return ((BaseFragmentActivity) a).isTablet(); 
		}
		return false;
	}	
	
	
	public static void hideSoftKeyboard(Activity activity) {
		View currentFocusedView = activity.getCurrentFocus();	    	
	    // The keyboard is hidden only when the focused view is an EditText.
	    if (currentFocusedView != null && currentFocusedView instanceof EditText) {
	    	hideSoftKeyboard(activity, currentFocusedView);
	    }
	}

	public static void hideSoftKeyboard(Context context, View v) {
		// A view without a window token is not attached, so there is no window to hide the input
		// from.
		if (v == null || v.getWindowToken() == null) {
			return;
		}
		Object system_service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (system_service == null) {
			return;
		}
	    InputMethodManager imm = (InputMethodManager)system_service;
	    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
		
	private RaltenorProgressDialog progressDialog;

	private ProgressEntry activeProgressEntry;

	protected void cancelProgress() {
		stopProgress();
	}
	
	protected void startProgress(int msgRId, DialogInterface.OnCancelListener cancelListener) {
		String msg = getString(msgRId);
		startProgress(msg, cancelListener);
	}

	protected void startProgress(String msg, DialogInterface.OnCancelListener cancelListener) {
		// A dialog that is already showing is dismissed first, so only one dialog is tracked at a
		// time.
		if (progressDialog != null && progressDialog.isShowing()) {
			stopProgress();
		}
		// progress entry
		activeProgressEntry = new ProgressEntry(msg, cancelListener);
		// create
		progressDialog = new RaltenorProgressDialog(new ContextThemeWrapper(getActivity(), R.style.DefaultDialog), R.style.DefaultDialog);
		progressDialog.setMessage(msg);
		// With a cancel listener the dialog closes on back but not on outside touches; without one
		// it cannot be cancelled.
		if (cancelListener != null) {
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(cancelListener);	
		} else {
			progressDialog.setCancelable(false);
		}
		// show
		progressDialog.show();	
	}
	
	protected void stopProgress() {
		if (progressDialog == null) {
			return;
		}
		try {
			progressDialog.dismiss();
		} catch (Exception e) { }
		progressDialog = null;
		activeProgressEntry = null;
	}	
	
	@Override
	public void startRefreshAnimation(AnimationType animType) {
		// On tablets a CUSTOM_VIEW animation hides the refresh menu item while it runs, and
		// stopRefreshAnimation shows it again.
		if (AnimationType.CUSTOM_VIEW.equals(animType) && isTablet()) {
			visibleRefreshMenuButton = false;
		}
		super.startRefreshAnimation(animType);
	}
	
	@Override
	public void stopRefreshAnimation(AnimationType animType) {
		if (AnimationType.CUSTOM_VIEW.equals(animType) && isTablet()) {
			visibleRefreshMenuButton = true;
		}
		super.stopRefreshAnimation(animType);
	}
	
	/**
	 * Holds the dialog's message and cancel listener so the dialog can be rebuilt after the view
	 * is recreated.
	 */
	private static class ProgressEntry {
		
		String msg;
		DialogInterface.OnCancelListener cancelListener;

		public ProgressEntry(String msg, DialogInterface.OnCancelListener cancelListener) {
			this.msg = msg;
			this.cancelListener = cancelListener;
		}	
	}	
}
