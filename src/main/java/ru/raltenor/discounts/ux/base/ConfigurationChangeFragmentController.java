/*
 * Rebuilds a fragment's view after a configuration change, but only once
 * setHasRecreateViewOnConfigurationChange has turned this on. The rebuild detaches and reattaches
 * the fragment in one transaction, then hides the soft keyboard. It uses the parent fragment's
 * child manager when there is a parent, and the fragment's own manager otherwise.
 */
package ru.raltenor.discounts.ux.base;

import android.content.res.Configuration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.discounts.utils.Logger;

public class ConfigurationChangeFragmentController {

	private Fragment fragment;
	private boolean needRecreate = false;



	public ConfigurationChangeFragmentController(Fragment fragment) {
		this.fragment = fragment;
	}



	private FragmentManager getFragmentManager() {
		if (fragment.getParentFragment() != null) {
			return fragment.getParentFragment().getChildFragmentManager();
		} else {
			return fragment.getFragmentManager();
		}
	}



	public void onConfigurationChanged(Configuration newConfig) {
		if (needRecreate) {
			if (fragment instanceof BaseFragment) {
				((BaseFragment) fragment).setUserRecreateHint(true);
			}
			try {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.detach(fragment);
				transaction.attach(fragment);
				// Committing with state loss allowed lets the transaction run even after state has
				// been saved. Any exception from the rebuild is logged instead of thrown.
				transaction.commitAllowingStateLoss();
				BaseFragment.hideSoftKeyboard(fragment.getActivity());
			} catch (Exception e) {
				Logger.e(e);
			}
		}
	}



	public void setHasRecreateViewOnConfigurationChange(boolean hasRecreateViewOnConfigurationChange) {
		this.needRecreate = hasRecreateViewOnConfigurationChange;
	}

}
