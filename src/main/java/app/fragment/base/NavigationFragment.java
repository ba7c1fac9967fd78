/*
 * Abstract base for screens that navigate by replacing fragments in a container, set the action
 * bar title and subtitle, and run posted or background work through a TaskManager. The TaskManager
 * is created lazily and is started and stopped with onStart and onStop. Replacements pass through
 * a static per-container lock: once a NavigationFragment is placed into a container id, further
 * replacements there are ignored until a fragment with that id reaches onCreate and removes the
 * lock. Orientation handling is delegated to a ConfigChangeFragmentController.
 */
package app.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import app.core.base.task.BackgroundTask;
import app.core.base.task.TaskManager;

import java.util.HashSet;

import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.utils.Logger;

public abstract class NavigationFragment extends BaseFragment2 implements LoaderAccess {

	private static final String NAV_TAG = "NAVIGATION";

	/**
	 * Static, so it is shared by every instance. It holds container ids with a pending
	 * NavigationFragment replacement, and entries are removed in onCreate.
	 */
	private static HashSet<Integer> locks = new HashSet<Integer>();

	private String title;

	private boolean isStarted = false;

	private TaskManager taskManager;

	private ConfigChangeFragmentController configChangeFragmentController = new ConfigChangeFragmentController(this);

	/**
	 * If the fragment is already started when work is first posted, the new manager is started at
	 * once; otherwise onStart starts it later.
	 */
	private TaskManager getTaskManager() {
		if (taskManager == null) {
			taskManager = new TaskManager();
			if (isStarted) {
				taskManager.start();
			}
		}
		return taskManager;
	}

	private boolean isFragmentAlreadyReplaced(int containerId, Fragment fragment) {
		if (locks.contains(containerId)) {
			Logger.error(TAG, "Container " + containerId + " locked. Fragment ignored: " + fragment);
			return true;
		}

		// Only NavigationFragment targets lock the container, because only they release the lock
		// in onCreate; a plain Fragment would leave the id locked forever.
		if (fragment instanceof NavigationFragment) {
			locks.add(containerId);
		}
		return false;
	}

	protected static boolean isLollipopOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	private void replaceFragment(int containerId, Fragment fragment, String name, boolean addToBackStack) {
		if (isFragmentAlreadyReplaced(containerId, fragment)) {
			return;
		}

		// Requires the fragment to be attached; getActivity() would otherwise be null.
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		boolean backStackClered = false;
		int count = fragmentManager.getBackStackEntryCount();
		// Replacing without back stack while entries exist pops the top entry and still records
		// the new transaction, so the depth stays the same: with 2 entries, the pop leaves 1 and
		// the push returns it to 2.
		if (!addToBackStack && count > 0) {
			fragmentManager.popBackStack();
			backStackClered = true;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (backStackClered || addToBackStack) {
			fragmentTransaction.addToBackStack(name);
			// The bread-crumb title is this outgoing fragment's last applied title, which may be
			// null.
			String actionBarTitle = getActionBarTitle();

			fragmentTransaction.setBreadCrumbTitle(actionBarTitle);
		}

		// The tag is the canonical class name, while the back stack entry uses name;
		// findFragmentInBackStack finds the fragment only when the two are equal.
		fragmentTransaction.replace(containerId, fragment, fragment.getClass().getCanonicalName());
		fragmentTransaction.commitAllowingStateLoss();

		// Runs the queued pop and replace immediately, so the new fragment exists when this method
		// returns.
		fragmentManager.executePendingTransactions();
	}

	public LoaderManager accessLoaderManager() {
		return getLoaderManager();
	}

	/**
	 * True for the same instance or the exact same class; a subclass does not match, and either
	 * argument being null gives false.
	 */
	protected boolean compareClassesOfFragments(Fragment fragment1, Fragment fragment2) {
		if (fragment1 != null && fragment2 != null) {
			if (fragment1 == fragment2) {
				return true;
			}
			return fragment2.getClass().equals(fragment1.getClass());
		}
		return false;
	}

	/**
	 * Scans from the oldest entry (index 0) to the newest and returns the first fragment found by
	 * the entry name as its tag.
	 */
	public <T extends Fragment> Fragment findFragmentInBackStack(Class<T> fragmentClass) {
		int count = getFragmentManager().getBackStackEntryCount();

		for (int i = 0; i < count; ++i) {
			FragmentManager.BackStackEntry entry = getFragmentManager().getBackStackEntryAt(i);
			Fragment f = getFragmentManager().findFragmentByTag(entry.getName());
			if (fragmentClass.isInstance(f)) {
				return f;
			}
		}

		return null;
	}

	public abstract void handleRemoteError(ReasonException ex);

	public String getActionBarTitle() {
		return title;
	}

	public void goneActionBarSubTitle() {
		if (!(getActivity() instanceof AppCompatActivity)) {
			return;
		}
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setSubtitle(null);
		}
	}

	public void hideSoftKeyboard() {
		hideSoftKeyboard(getActivity());
	}

	public boolean isLandscape() {
		// Any orientation other than portrait, including undefined, counts as landscape.
		return !isPortrait();
	}

	public boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configChangeFragmentController.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the lock on this fragment's own container id, which for a fragment placed by
		// replace is the id the lock was added under.
		locks.remove(getId());
	}

	@Override
	public void onDestroy() {
		// The task manager is destroyed before super.onDestroy, so its work stops before the
		// fragment finishes tearing down.
		if (taskManager != null) {
			taskManager.destroy();
		}
		super.onDestroy();
		Logger.verbose(NAV_TAG, getClass().getCanonicalName() + " onDestroy");
	}

	@Override
	public void onStart() {
		super.onStart();
		// getTaskManager reads this flag to decide whether a newly created manager must be
		// started.
		isStarted = true;
		if (taskManager != null) {
			taskManager.start();
		}
		Logger.verbose(NAV_TAG, getClass().getCanonicalName() + " onStart");
	}

	@Override
	public void onStop() {
		isStarted = false;
		if (taskManager != null) {
			taskManager.stop();
		}
		super.onStop();
		Logger.verbose(NAV_TAG, getClass().getCanonicalName() + " onStop");
	}

	@Override
	public void post(Runnable runnable) {
		getTaskManager().post(runnable);
	}

	public void postDelayed(Runnable runnable, long delay) {
		getTaskManager().postDelayed(runnable, delay);
	}

	public void removeCallbacks(Runnable runnable) {
		getTaskManager().removeCallbacks(runnable);
	}

	@SuppressWarnings("unused")
	public void replaceHimselfWithBackStack(Fragment fragment) {
		replaceHimselfWithBackStack(fragment, fragment.getClass().getCanonicalName());
	}

	public void replaceHimselfWithoutBackStack(Fragment fragment) {
		replaceHimselfWithoutBackStack(getId(), fragment, fragment.getClass().getCanonicalName());
	}

	public void replaceParentWithBackStack(Fragment fragment, String name) {
		// Climbs to the outermost ancestor fragment: a child in container 5 whose parent sits in
		// container 9 with no grandparent gives 9.
		int containerId = getId();
		Fragment parent = getParentFragment();
		while (parent != null) {
			containerId = parent.getId();
			parent = parent.getParentFragment();
		}

		replaceFragment(containerId, fragment, name, true);
	}

	public void replaceParentWithoutBackStack(Fragment fragment) {
		int containerId = getId();
		Fragment parent = getParentFragment();
		while (parent != null) {
			containerId = parent.getId();
			parent = parent.getParentFragment();
		}
		replaceHimselfWithoutBackStack(containerId, fragment, fragment.getClass().getCanonicalName());
	}

	public void runInBackground(BackgroundTask task) {
		getTaskManager().runTask(task);
	}

	public void setActionBarSubTitle(int stringId) {
		setActionBarSubTitle(getString(stringId));
	}

	public void setActionBarTitle(int stringId) {
		setActionBarTitle(getString(stringId));
	}

	/**
	 * Установить, что при смене ориентации фрагмент будет отсоединён
	 * и заново присоединён, чтобы пересоздать его view
	 * 
	 * @param hasRecreateViewBeforeConfigurationChange
	 */
	public void setHasRecreateViewOnConfigurationChange(boolean hasRecreateViewBeforeConfigurationChange) {
		configChangeFragmentController.setRecreateViewOnConfigChange(hasRecreateViewBeforeConfigurationChange);
	}

	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();

		// Hides the keyboard only when the focused view is an EditText; instanceof already
		// excludes a null view.
		if (view != null && view instanceof EditText) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void replaceHimselfWithBackStack(Fragment fragment, String name) {
		replaceFragment(getId(), fragment, name, true);
	}

	public void replaceHimselfWithoutBackStack(Fragment fragment, String name) {
		replaceHimselfWithoutBackStack(getId(), fragment, name);
	}

	public void runInBackground(Runnable task) {
		getTaskManager().runInBackground(task);
	}

	public void setActionBarSubTitle(String subTitle) {
		if (!(getActivity() instanceof AppCompatActivity)) {
			return;
		}
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (isAdded() && actionBar != null) {
			actionBar.setSubtitle(subTitle);
		}
	}

	public void setActionBarTitle(String title) {
		if (!(getActivity() instanceof AppCompatActivity)) {
			return;
		}
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (isAdded() && actionBar != null) {
			// The title is stored only when it is actually applied, so getActionBarTitle returns
			// the last title shown and stays null until then.
			this.title = title;
			actionBar.setTitle(this.title);
		}
	}

	@SuppressWarnings("unused")
	public void replaceHimselfWithBackStack(Fragment fragment, boolean addToBackStack) {
		replaceFragment(getId(), fragment, fragment.getClass().getCanonicalName(), addToBackStack);
	}

	public void replaceHimselfWithoutBackStack(int containerId, Fragment fragment, String name) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		// With a null name and the inclusive flag every entry is popped, and this happens even
		// when the lock check below then ignores the fragment.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);// Clear
																			// back
																			// stack
		if (isFragmentAlreadyReplaced(containerId, fragment)) {
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(containerId, fragment, fragment.getClass().getCanonicalName());
		fragmentTransaction.disallowAddToBackStack();
		// Unlike replaceFragment, pending transactions are not executed here, so the replacement
		// completes asynchronously.
		fragmentTransaction.commitAllowingStateLoss();
	}
}
