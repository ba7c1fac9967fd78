/*
 * A simple dialog whose title, message and two optional buttons are set up through the nested
 * Builder. The Builder writes the texts and flags into an arguments Bundle, and sets the listeners
 * directly on the new instance. onCreate reads the arguments back into fields, and onViewCreated
 * inflates the layout, hides missing parts, and wires each button to call its listener and then
 * dismiss. Because the listeners are held only in fields, an instance that the framework rebuilds
 * from its arguments has no listeners; the null checks let it still close.
 */
package ru.raltenor.discounts.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;

import ru.raltenor.discounts.R;

public class AlertDialogFragment extends DialogFragment {
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_MESSAGE = "extra_message";
    private static final String EXTRA_SHOW_SUCCESS_BUTTON = "extra_show_success_button";
    private static final String EXTRA_SHOW_CANCEL_BUTTON = "extra_show_cancel_button ";
    private static final String EXTRA_SUCCESS_BUTTON_TEXT = "extra_success_button_text";
    private static final String EXTRA_CANCEL_BUTTON_TEXT = "extra_cancel_button_text";
    private static final String EXTRA_CANCEL_ON_TOUCH_OUTSIDE= "extra_cancel_on_touch_outside";
    private String title;
    private String message;
    private boolean showSuccessButton;
    private String successButtonText;

    private boolean showCancelButton;
    private String cancelButtonText;

    private OnSuccessListener onSuccessListener;
    private OnCancelListener onCancelListener;

    /**
     * EMPTY is a no-op instance for callers that need a non-null listener.
     */
    public interface OnSuccessListener {
        void onSuccess();

        OnSuccessListener EMPTY = new OnSuccessListener() {
            @Override
            public void onSuccess() {
            }
        };
    }

    public interface OnCancelListener {
        void onCancel();

        OnCancelListener EMPTY = new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        };
    }

    /**
     * Defaults when a key is absent: the success button is shown, the cancel button is hidden, and
     * the dialog is cancelable. With no arguments at all, the fields keep their Java defaults, so
     * both buttons stay hidden.
     */
    private void readArgs() {
        Bundle args = getArguments();
        if (args == null) return;
        title = args.getString(EXTRA_TITLE);
        message = args.getString(EXTRA_MESSAGE);
        successButtonText = args.getString(EXTRA_SUCCESS_BUTTON_TEXT);
        showSuccessButton = args.getBoolean(EXTRA_SHOW_SUCCESS_BUTTON, true);
        cancelButtonText = args.getString(EXTRA_CANCEL_BUTTON_TEXT);
        showCancelButton = args.getBoolean(EXTRA_SHOW_CANCEL_BUTTON, false);
        // Despite the key name, this goes to setCancelable, which governs both the back key and
        // outside touches.
        setCancelable(args.getBoolean(EXTRA_CANCEL_ON_TOUCH_OUTSIDE, true));
    }

    /**
     * Runs when the dialog is cancelled by the back key or an outside touch, so those paths notify
     * the same listener as the cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (onCancelListener != null) onCancelListener.onCancel();
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArgs();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Hard-coded to true here; the Builder's flag reaches the dialog only through
        // setCancelable in readArgs.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // A null title or message hides its view instead of leaving an empty gap.
        if (title != null) tvTitle.setText(title);
        else tvTitle.setVisibility(View.GONE);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        if (message != null) tvMessage.setText(message);
        else tvMessage.setVisibility(View.GONE);

        Button btnSuccess = view.findViewById(R.id.bt_succces);
        if (!showSuccessButton) btnSuccess.setVisibility(View.GONE);
        // The custom text is applied even when the button ends up hidden; the block below decides
        // visibility and the click handler.
        if (successButtonText != null) btnSuccess.setText(successButtonText);

        if (showSuccessButton) {
            btnSuccess.setVisibility(View.VISIBLE);
            btnSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismissal, so it still sees the fragment attached.
                    if (onSuccessListener != null) onSuccessListener.onSuccess();
                    dismissAllowingStateLoss();
                }
            });
        } else {
            btnSuccess.setVisibility(View.GONE);
        }

        Button btnCancel = view.findViewById(R.id.bt_cancel);
        if (!showCancelButton) btnCancel.setVisibility(View.GONE);
        if (cancelButtonText != null) btnCancel.setText(cancelButtonText);

        if (showCancelButton) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCancelListener != null) onCancelListener.onCancel();
                    dismissAllowingStateLoss();
                }
            });
        } else {
            btnCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Collects options into a Bundle that becomes the fragment's arguments, so the texts and flags
     * survive recreation. Listeners are copied straight into fields at build time.
     */
    public static class Builder {
        private Bundle options = new Bundle();
        private OnSuccessListener onSuccessListener;
        private OnCancelListener onCancelListener;

        public AlertDialogFragment build() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setArguments(options);
            fragment.onSuccessListener = onSuccessListener;
            fragment.onCancelListener = onCancelListener;
            // 1 = dialog style without a title
            fragment.setStyle(1, R.style.dialog_fragment_ib);
            return fragment;
        }

        public Builder setTitle(String title) {
            options.putString(AlertDialogFragment.EXTRA_TITLE, title);
            return this;
        }

        public Builder setMessage(String message) {
            options.putString(AlertDialogFragment.EXTRA_MESSAGE, message);
            return this;
        }

        public Builder setShowSuccessButton(boolean showSuccessButton) {
            options.putBoolean(AlertDialogFragment.EXTRA_SHOW_SUCCESS_BUTTON, showSuccessButton);
            return this;
        }

        public Builder setShowCancelButton(boolean showCancelButton) {
            options.putBoolean(AlertDialogFragment.EXTRA_SHOW_CANCEL_BUTTON, showCancelButton);
            return this;
        }

        /**
         * Setting a button text also forces that button to be shown.
         */
        public Builder setSuccessButtonText(String text) {
            options.putString(AlertDialogFragment.EXTRA_SUCCESS_BUTTON_TEXT, text);
            setShowSuccessButton(true);
            return this;
        }

        /**
         * Shortcut that sets the text and the listener, and shows the button.
         */
        public Builder setSuccessListener(String buttonText, OnSuccessListener listener) {
            setSuccessButtonText(buttonText);
            setSuccessListener(listener);
            return this;
        }

        /**
         * Shows the success button even when the listener is null; a click then only dismisses.
         */
        public Builder setSuccessListener(OnSuccessListener listener) {
            this.onSuccessListener = listener;
            setShowSuccessButton(true);
            return this;
        }

        public Builder setCancelButtonText(String text) {
            options.putString(AlertDialogFragment.EXTRA_CANCEL_BUTTON_TEXT, text);
            setShowCancelButton(true);
            return this;
        }

        public Builder setCancelListener(String buttonText, OnCancelListener listener) {
            setCancelButtonText(buttonText);
            setCancelListener(listener);
            return this;
        }

        public Builder setCancelListener(OnCancelListener listener) {
            this.onCancelListener = listener;
            setShowCancelButton(true);
            return this;
        }

        /**
         * Stored under the key that readArgs passes to setCancelable.
         */
        public Builder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
            options.putBoolean(AlertDialogFragment.EXTRA_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside);
            return this;
        }

        /**
         * Builds a new fragment on each call and shows it with no tag through the activity's
         * support fragment manager.
         */
        public void show(FragmentActivity activity) {
            FragmentManager fm = activity.getSupportFragmentManager();
            AlertDialogFragment dialog = build();
            dialog.show(fm, null);
        }
    }
}
