/*
 * Receives remote-operation messages through a Handler-backed MessageBox and dispatches them by
 * action code to the fragment's running, finished and error callbacks. The message box is active
 * between onStart and onStop, and the cancel-message-box controller between onActivityCreated and
 * onDestroyView. Errors first pass through handleRemoteError, which shows an alert unless the data
 * marks an expired session, and then reach the subclass's onRemoteError. onDestroy unlinks the
 * listener and destroys the controller.
 */
package ru.raltenor.discounts.ux.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import ru.raltenor.discounts.service.MessageBox;
import ru.raltenor.discounts.utils.AlertDialogUtils;

public abstract class BaseFragmentMessageBox extends Fragment implements FragmentMessageBoxListener {
    private static class MessageBoxImpl extends MessageBox {
        FragmentMessageBoxListener listener;

        MessageBoxImpl(FragmentMessageBoxListener listener) {
            // new Handler() binds to the looper of the constructing thread, so the fragment must
            // be created on a looper thread, and messages are delivered there.
            super(new Handler());
            this.listener = listener;
        }

        @Override
        public void onReceiveMessage(int event, int action, Bundle data) {
            // Messages arriving after onDestroy (null listener) or while the fragment is not added
            // are dropped.
            if (listener == null || !listener.isAdded())
                return;// страховка от исключений

            // Action codes other than 1, 2 and 3 are ignored.
            switch (action) {
                case 1: // running
                    listener.onRemoteRunning(event, data);
                    break;

                case 2: // finished
                    listener.onRemoteFinished(event, data);
                    break;

                case 3: // error
                    // The default error alert runs before the subclass's onRemoteError for the
                    // same message.
                    listener.handleRemoteError(data);
                    listener.onRemoteError(event, data);
                    break;
            }
        }
    }

    private CancelMessageBoxesController cancelMessageBoxesController = new CancelMessageBoxesController();
    private MessageBoxImpl messageBox = new MessageBoxImpl(this);
    private boolean isAttached = false;

    public BaseFragmentMessageBox() {
        // Both stay inactive until the fragment's lifecycle activates them.
        cancelMessageBoxesController.deactivate();
        messageBox.deactivate();
    }

    public CancelMessageBoxesController.CancelMessageBox createCancelMessageBox(CancelMessageBoxesController.CancelCallback cancelCallback) {
        return cancelMessageBoxesController.createCancelMessageBox(cancelCallback);
    }

    public MessageBox getMessageBox() {
        return messageBox;
    }

    @Override
    public void handleRemoteError(Bundle data) {
        // The data must be non-null; the value under Intent.EXTRA_TEXT is passed to showError as
        // an Object, in any type.
        if (!data.containsKey("extra_session_expired"))
            AlertDialogUtils.showError(getActivity(), data.get(Intent.EXTRA_TEXT));
    }

    public boolean isAttached() {
        return isAttached;
    }

    @Override
    public abstract void onRemoteError(int event, Bundle data);

    @Override
    public abstract void onRemoteFinished(int event, Bundle data);

    @Override
    public abstract void onRemoteRunning(int event, Bundle data);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cancelMessageBoxesController.activate();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttached = true;
    }

    @Override
    public void onDestroy() {
        // Clearing the listener first means any message still delivered to this box is dropped by
        // the null check in onReceiveMessage.
        messageBox.listener = null;
        // getMessageBox returns null from here on.
        messageBox = null;

        cancelMessageBoxesController.destroy();
        cancelMessageBoxesController = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Pairs with activate in onActivityCreated, so cancel boxes are inactive once the view is
        // gone.
        cancelMessageBoxesController.deactivate();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        messageBox.activate();
    }

    @Override
    public void onStop() {
        messageBox.deactivate();
        super.onStop();
    }
}
