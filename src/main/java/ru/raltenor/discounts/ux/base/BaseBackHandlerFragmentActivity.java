/*
 * Decides what a back press does. A one-time action set through setOneTimeBackAction wins;
 * otherwise the press either takes the default path or, in proxy mode, is broadcast through
 * OnBackPressedBroadcastReceiver. In proxy mode a receiver is registered while the activity is
 * resumed and unregistered in onPause. Its callback routes back into superOnBackPressed.
 */
package ru.raltenor.discounts.ux.base;

import android.content.IntentFilter;

import ru.raltenor.discounts.receiver.BaseBroadcastReceiver;
import ru.raltenor.discounts.receiver.OnBackPressedBroadcastReceiver;
import ru.raltenor.discounts.receiver.OnResumeBroadcastReceiver;

abstract class BaseBackHandlerFragmentActivity extends BaseLocationFragmentActivity {

	/**
	 * Used by the next back press only.
	 */
	private Runnable oneTimeBackAction;

	private boolean useProxyOnBackPressedToFragment = false;
	/**
	 * Non-null only while registered; onPause and turning proxy mode off clear it.
	 */
	private OnBackPressedBroadcastReceiver receiver;

	/**
	 * Событие будет выполнено однократно и при нажатии на кнопку back
	 * @param backAction  действие, выполняемое вместо обычной обработки back
	 */
	public void setOneTimeBackAction(Runnable backAction) {
		oneTimeBackAction = backAction;
	}

	public void onBackPressed() {
		if (isFinishing()) {
			return;
		}

		if (null != oneTimeBackAction) {
			Runnable backAction = oneTimeBackAction;
			// Cleared before running, so a back press inside the action takes normal handling and
			// a new action set inside it is kept.
			oneTimeBackAction = null;
			backAction.run();
		}
		else {
			if (!useProxyOnBackPressedToFragment) {
				superOnBackPressed();
			}
			else {
				// The registered receiver can call back into superOnBackPressed to get the default
				// behavior.
				OnBackPressedBroadcastReceiver.onBackPressed(this);
			}
		}
	}

	@Override
	protected void onPause() {
		if (null != receiver) {
			// onResume creates and registers a new receiver if proxy mode is still on.
			BaseBroadcastReceiver.unregisterReceiver(this, receiver);
			receiver = null;
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (useProxyOnBackPressedToFragment) {
			// The null check keeps the receiver from being registered twice.
			if (null == receiver) {
				receiver = new OnBackPressedBroadcastReceiver();
				receiver.setCallbackSuperBackPressed(new OnBackPressedBroadcastReceiver.SuperBackPressedCallback() {
					public void onSuperBackPressed() {
						superOnBackPressed();
					}
				});
				IntentFilter intentFilter = receiver.createFilterActionSuperBackPressed(this);
				BaseBroadcastReceiver.registerReceiver(this, receiver, intentFilter);
			}
		}

		OnResumeBroadcastReceiver.onResume(this);
	}

	void setUseProxyOnBackPressedToFragment(boolean useProxy) {
		useProxyOnBackPressedToFragment = useProxy;

		if (useProxyOnBackPressedToFragment) {
			receiver = new OnBackPressedBroadcastReceiver();
			receiver.setCallbackSuperBackPressed(new OnBackPressedBroadcastReceiver.SuperBackPressedCallback() {
				public void onSuperBackPressed() {
					superOnBackPressed();
				}
			});
			IntentFilter intentFilter = receiver.createFilterActionSuperBackPressed(this);
			BaseBroadcastReceiver.registerReceiver(this, receiver, intentFilter);
		}
		else {
			// Turning proxy mode off unregisters the current receiver and clears it.
			BaseBroadcastReceiver.unregisterReceiver(this, receiver);
			receiver = null;
		}
	}

	public void superOnBackPressed() {
		// This guard also covers calls made through the receiver callback.
		if (isFinishing()) {
			return;
		}
		super.onBackPressed();
	}

	public boolean useProxyOnBackPressedToFragment() {
		return useProxyOnBackPressedToFragment;
	}

	/**
	 * Repeats the registration from onResume and sends the resume broadcast, for callers that
	 * change state outside a resume.
	 */
	public void updateBackPressedBroadcastReceiver() {
		if (useProxyOnBackPressedToFragment) {
			if (null == receiver) {
				receiver = new OnBackPressedBroadcastReceiver();
				receiver.setCallbackSuperBackPressed(new OnBackPressedBroadcastReceiver.SuperBackPressedCallback() {
					public void onSuperBackPressed() {
						superOnBackPressed();
					}
				});
				IntentFilter intentFilter = receiver.createFilterActionSuperBackPressed(this);
				BaseBroadcastReceiver.registerReceiver(this, receiver, intentFilter);
			}
		}

		OnResumeBroadcastReceiver.onResume(this);
	}

}
