/*
 * Handles back presses for a fragment: back first pops the fragment's child back stack and falls
 * through to the activity's default back only when nothing was popped. With proxying enabled,
 * onResume tells a BaseBackHandlerFragmentActivity host to route back to fragments and registers a
 * broadcast receiver whose callback calls onBackPressed here. onPause reverses both steps, so
 * proxying lasts only while the fragment is resumed.
 */
package ru.raltenor.discounts.ux.base;

import android.content.IntentFilter;

import ru.raltenor.discounts.receiver.BaseBroadcastReceiver;
import ru.raltenor.discounts.receiver.OnBackPressedBroadcastReceiver;

public abstract class BaseFragmentBackHandler extends BaseActionBarMenuFragment {
    private boolean useProxyOnBackPressedToFragment = false;

    private OnBackPressedBroadcastReceiver receiver;

    public void onBackPressed() {
        // The isAdded check comes first because getChildFragmentManager cannot be used on a
        // fragment that is not attached; popBackStackImmediate is true only if a child entry was
        // popped.
        boolean backStackStateChanged = isAdded() && getChildFragmentManager().popBackStackImmediate();

        if (!backStackStateChanged)
            superBackPressed();
    }

    /**
     * The flag is read only in onResume and onPause, so a change takes effect at the next of those
     * calls.
     */
    public void setUseProxyOnBackPressedToFragment(boolean useProxyOnBackPressedToFragment) {
        this.useProxyOnBackPressedToFragment = useProxyOnBackPressedToFragment;
    }

    @Override
    public void onPause() {
        if (useProxyOnBackPressedToFragment) {
            if (getActivity() instanceof BaseBackHandlerFragmentActivity)
                ((BaseBackHandlerFragmentActivity) getActivity()).setUseProxyOnBackPressedToFragment(false);
            if (receiver != null) {
                BaseBroadcastReceiver.unregisterReceiver(getActivity(), receiver);
                receiver = null;
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (useProxyOnBackPressedToFragment) {
            if (getActivity() instanceof BaseBackHandlerFragmentActivity)
                ((BaseBackHandlerFragmentActivity) getActivity()).setUseProxyOnBackPressedToFragment(true);

            // At most one receiver exists per resume, and only hosts of type
            // BaseBackHandlerFragmentActivity get one.
            if (receiver == null && getActivity() instanceof BaseBackHandlerFragmentActivity) {
                receiver = new OnBackPressedBroadcastReceiver();
                receiver.setCallbackBackPressed(new OnBackPressedBroadcastReceiver.BackPressedCallback() {

                    @Override
                    public void onBackPressed() {
                        BaseFragmentBackHandler.this.onBackPressed();
                    }
                });
                IntentFilter intentFilter = receiver.createFilterActionBackPressed(getActivity());
                BaseBroadcastReceiver.registerReceiver(getActivity(), receiver, intentFilter);
            }
        }
    }

    public void superBackPressed() {
        // Without an attached activity the fallback back press is skipped.
        if (getActivity() != null)
            OnBackPressedBroadcastReceiver.onSuperBackPressed(getActivity());
    }
}
