/*
 * When enabled, recreates a fragment's view on an orientation change by detaching and re-attaching
 * it in one transaction on the manager that hosts it, then hides the soft keyboard. It remembers
 * the last orientation acted on, so repeated callbacks with the same orientation do nothing.
 */
package app.fragment.base;

import android.content.res.Configuration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.utils.Logger;

public class ConfigChangeFragmentController {

	private boolean recreateViewOnConfigChange = false;
	/**
	 * -1 matches no orientation constant, so the first enabled change always triggers recreation.
	 */
	private int lastOrientation = -1;
	private Fragment fragment;

	public ConfigChangeFragmentController(Fragment fragment) {
		this.fragment = fragment;
	}

	private FragmentManager getHostFragmentManager() {
		// A nested fragment is held by its parent's child manager, not by the activity-level
		// manager.
		if (fragment.getParentFragment() != null) {
			return fragment.getParentFragment().getChildFragmentManager();
		} else {
			return fragment.getFragmentManager();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (recreateViewOnConfigChange && lastOrientation != newConfig.orientation) {
			lastOrientation = newConfig.orientation;
			try {
				FragmentTransaction transaction = getHostFragmentManager().beginTransaction();
				transaction.detach(fragment);
				transaction.attach(fragment);
				// Allowing state loss keeps the commit from throwing when it runs after the host's
				// state was saved.
				transaction.commitAllowingStateLoss();
				NavigationFragment.hideSoftKeyboard(fragment.getActivity());
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	public void setRecreateViewOnConfigChange(boolean hasRecreateViewBeforeReturnToFoldingBlock) {
		recreateViewOnConfigChange = hasRecreateViewBeforeReturnToFoldingBlock;
	}

}
