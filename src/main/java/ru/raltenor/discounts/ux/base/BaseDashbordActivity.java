/*
 * Routes refresh-animation start and stop requests either to a progress bar inside the support
 * action bar's custom view or to every controller from getRefreshAnimationControllers. The
 * action-bar path is taken only on tablets, for CUSTOM_VIEW, when that custom view exists. On the
 * controller path, PROGRESS_BAR requests also set or clear the inherited isMenuBlocked flag. Each
 * change ends with supportInvalidateOptionsMenu, so the options menu is prepared again against the
 * new state.
 */
package ru.raltenor.discounts.ux.base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType;

public class BaseDashbordActivity extends BaseFragmentActivity {

	/**
	 * This id is looked up inside the action bar's custom view, not the activity layout; if the
	 * custom view lacks it, the tablet branch shows nothing.
	 */
	private final int CUSTOM_ACTION_BAR_PROGRESS_BAR_ID =
			R.id.pb_actionBarProgress;
	
	/**
	 * True only when the host is an AppCompatActivity whose support action bar exists and has a
	 * custom view; the checks run in this order so a null action bar is never dereferenced.
	 */
	private boolean isCustomViewActionBar(){
		return getActivity() instanceof AppCompatActivity
				&& ((AppCompatActivity) getActivity()).getSupportActionBar() != null
				&& ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView() != null;
	}
	
	@Override
	public void startRefreshAnimation(AnimationType animationType) {
		// Repeat starts of an animation type already running do nothing at all, including skipping
		// the menu invalidation.
		if (!isRefreshAnimationStarted(animationType)) {
			// Tablet CUSTOM_VIEW requests only show the action-bar progress bar; controllers are
			// not notified and isMenuBlocked is left alone.
			if (isTablet() && animationType.equals(AnimationType.CUSTOM_VIEW) && isCustomViewActionBar() && getSupportActionBar() != null) {
			    View progressBar = getSupportActionBar().getCustomView().findViewById(CUSTOM_ACTION_BAR_PROGRESS_BAR_ID);
			    if (progressBar != null) {
			        progressBar.setVisibility(View.VISIBLE);
			    }
			} else {
				RefreshAnimation[] refreshAnimationControllers = getRefreshAnimationControllers();
				for (RefreshAnimation refreshAnimationController : refreshAnimationControllers) {
					refreshAnimationController.startRefreshAnimation(animationType);
				}
				// Only a PROGRESS_BAR start blocks the menu; a CUSTOM_VIEW start on a phone still
				// reaches the controllers but leaves the menu usable.
				if (AnimationType.PROGRESS_BAR == animationType) {
					isMenuBlocked = true;
				}
			}
			supportInvalidateOptionsMenu();
		}
	}
	
	@Override
	public void stopRefreshAnimation(AnimationType animationType) {
		// Unlike start, stop has no already-started guard, so it always runs and always
		// invalidates the menu.
		if (isTablet() && animationType.equals(AnimationType.CUSTOM_VIEW) && isCustomViewActionBar() && getSupportActionBar() != null) {
		    View progressBar = getSupportActionBar().getCustomView().findViewById(CUSTOM_ACTION_BAR_PROGRESS_BAR_ID);
		    if (progressBar != null) {
		        // INVISIBLE rather than GONE keeps the bar's space in the custom view, so the rest
		        // of the action bar does not shift.
		        progressBar.setVisibility(View.INVISIBLE);
		    }
		} else {
			RefreshAnimation[] refreshAnimationControllers = getRefreshAnimationControllers();
			for (RefreshAnimation refreshAnimationController : refreshAnimationControllers) {
				refreshAnimationController.stopRefreshAnimation(animationType);		
			}
			if (AnimationType.PROGRESS_BAR == animationType) {
				isMenuBlocked = false;
			}
		}
		supportInvalidateOptionsMenu();
	}

	@Override
	public void stopRefreshAnimationWithError(AnimationType animationType,
			Object tag) {
		if (isTablet() && animationType.equals(AnimationType.CUSTOM_VIEW) && isCustomViewActionBar() && getSupportActionBar() != null) {
		    View progressBar = getSupportActionBar().getCustomView().findViewById(CUSTOM_ACTION_BAR_PROGRESS_BAR_ID);
		    if (progressBar != null) {
		        progressBar.setVisibility(View.INVISIBLE);
		    }
		} else {
			RefreshAnimation[] refreshAnimationControllers = getRefreshAnimationControllers();
			for (RefreshAnimation refreshAnimationController : refreshAnimationControllers) {
				refreshAnimationController.stopRefreshAnimationWithError(animationType, tag);
			}
			if (AnimationType.PROGRESS_BAR == animationType) {
				// On the error path a PROGRESS_BAR stop sets isMenuBlocked to true, while the
				// plain stop clears it.
				isMenuBlocked = true;
			}
		}
		supportInvalidateOptionsMenu();
	}
}
