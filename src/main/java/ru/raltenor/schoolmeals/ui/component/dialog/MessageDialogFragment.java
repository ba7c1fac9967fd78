/*
 * Dialog fragment that renders a MessageDialog config: an optional title bar with a feedback icon,
 * a message, an optional inflated layout and a vertical stack of buttons, each reporting its value
 * to a DialogCallback. show packs the config into arguments, sets the callback directly and
 * commits the fragment into the child manager of the first added, visible fragment's top-level
 * ancestor, or into the activity's manager when none is visible. onCreate rebuilds the config from
 * the arguments, and the view-building methods then read it.
 */
package ru.raltenor.schoolmeals.ui.component.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import app.fragment.base.BundleSerializable;
import ru.raltenor.schoolmeals.R;
import ru.raltenor.utils.Logger;

@SuppressWarnings("ALL")
public class MessageDialogFragment extends DialogFragment {

    private MessageDialog config;

    /**
     * Set directly by show, or replaced in onCreate by a CallbackProxy when the arguments name a
     * callback class.
     */
    private DialogCallback callback;

    /**
     * Colour priority: grey when disabled, then the button's own colour resource, then white for
     * the last button of a single-button dialog, otherwise orange.
     */
    private int getButtonColor(DialogButton button) {
        if (button.disabled) {
            return getResources().getColor(R.color.grey);
        }
        if (button.textColorRes != 0) {
            return getResources().getColor(button.textColorRes);
        }
        if (config.isLastButton(button) && config.isSingleButtonDialog()) {
            return getResources().getColor(R.color.white);
        }
        return getResources().getColor(R.color.orange);
    }

    /**
     * Stores the config as a nested bundle. For a callback, only its canonical class name is
     * stored, which CallbackProxy later matches against the parent fragment's class.
     */
    protected static Bundle createArguments(MessageDialog params, Object callback) {
        Bundle arguments = new Bundle();
        arguments.putBundle("extra_params", params.toBundle());
        if (callback != null) {
            arguments.putString("extra_callback_class_name", callback.getClass().getCanonicalName());
        }
        return arguments;
    }

    public static void show(MessageDialog params, FragmentActivity activity, DialogCallback callback) {

        MessageDialogFragment dialog = new MessageDialogFragment();

        // Passing null stores no class name, so onCreate keeps the callback that is set directly
        // below.
        dialog.setArguments(MessageDialogFragment.createArguments(params, null));


        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // Диалог показывается через дочерний менеджер корневого видимого фрагмента, если такой есть
        List<Fragment> fragments = fragmentManager.getFragments();
        Fragment routing = null;
        // The first added, visible fragment wins. The loop climbs to its top-level ancestor, whose
        // child manager then hosts the dialog.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null
                        && fragment.isAdded()
                        && fragment.isVisible()) {
                    routing = fragment;
                    break;
                }
            }
            if (routing != null) {
                while (routing.getParentFragment() != null) {
                    routing = routing.getParentFragment();
                }
                fragmentManager = routing.getChildFragmentManager();
            }
        }

        dialog.setCallback(callback);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);

        // Commit failures, such as committing after state was saved, are logged and the dialog is
        // not shown.
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, null);
            transaction.commit();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void addDelimiter(LinearLayout layout) {
        // iconRes is used as a layout resource, inflated and appended to the button container.
        // Zero or negative skips it.
        if (this.config.iconRes <= 0) {
            return;
        }
        View.inflate(this.getActivity(), this.config.iconRes, layout);
    }

    /**
     * Example: 48 dp at density 2.0 gives 96 px; the cast truncates any fraction.
     */
    private int convertDpToPixel(int dp) {
        Resources r = this.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    private int getLayoutId() {
        // Four or more buttons switch to the scrolling variant of the layout.
        if (getSizeOfButton() >= 4) {
            return R.layout.fragment_simpledialogwithsrollview;
        }

        return R.layout.fragment_simpledialog;
    }

    private int getSizeOfButton() {
        if (config != null) {
            return config.buttons != null ? config.buttons.size() : 0;
        }
        return 0;
    }

    /**
     * Each button fills the width and is at least 48 dp tall. A disabled button gets no click
     * listener. An enabled one passes getValue and the current dialog to the callback without
     * dismissing, leaving dismissal to the callback.
     */
    private void addButton(final DialogButton button, LinearLayout layout) {
        Button v = new Button(this.getActivity());

        LinearLayout.LayoutParams lpView =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lpView.gravity = Gravity.BOTTOM;
        v.setLayoutParams(lpView);
        v.setTransformationMethod(null);
        v.setMinHeight(this.convertDpToPixel(48));
        v.setBackgroundResource(this.getButtonBackground(button));
        v.setTextColor(this.getButtonColor(button));
        v.setText(button.getText(this.getActivity()));
        if (button.disabled) {
            v.setEnabled(false);
        } else {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MessageDialogFragment.this.callback != null) {
                        MessageDialogFragment.this.callback.callback(button.getValue(), MessageDialogFragment.this.getDialog());
                    }
                }
            });
        }
        layout.addView(v, lpView);

        int pixel = this.convertDpToPixel(8);
        v.setGravity(button.gravity);
        v.setPadding(pixel, pixel, pixel, pixel);
    }

    /**
     * An explicit backgroundRes wins. Otherwise the last button gets a bottom background: green in
     * a single-button dialog, white otherwise. Other buttons get a plain white background.
     */
    private int getButtonBackground(DialogButton button) {
        if (button.backgroundRes != 0) {
            return button.backgroundRes;
        }
        if (this.config.isLastButton(button)) {
            if (this.config.isSingleButtonDialog()) {
                return R.drawable.bg_dialog_green_bottom_button;
            }
            return R.drawable.bg_dialog_white_bottom_button;
        } else {
            return R.drawable.bg_dialog_white_button;
        }
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    protected boolean hasTitle() {
        return this.config != null && !TextUtils.isEmpty(this.config.title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        this.getDialog().setOnDismissListener(null);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state means the fragment is being recreated. Retaining the instance from then on
        // keeps the callback field, which is not in the arguments, across later configuration
        // changes.
        if (savedInstanceState != null) {
            this.setRetainInstance(true);
        }

        if (this.getArguments() != null) {
            if (this.getArguments().containsKey("extra_params")) {
                this.config = BundleSerializable.fromBundle(this.getArguments().getBundle("extra_params"), MessageDialog.class);
            }

            if (this.getArguments().containsKey("extra_callback_class_name")) {
                String callbackClassName = this.getArguments().getString("extra_callback_class_name");
                this.callback = new CallbackProxy(callbackClassName);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(this.getActivity(), R.style.dialog_fragment);
        // When buttonsVisible is false, neither the back key nor an outside tap cancels the
        // dialog, and the key listener also consumes the back key.
        dialog.setCancelable(this.config.buttonsVisible);
        dialog.setCanceledOnTouchOutside(this.config.buttonsVisible);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return !MessageDialogFragment.this.config.buttonsVisible && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(this.getLayoutId(), null, false);
        LinearLayout layout = (LinearLayout) result.findViewById(R.id.ll_rootLayout);
        // The title bar appears when there is a title or the dialog is cancelable. Cancelable also
        // adds a feedback icon that sends R.string.feedback to the callback in place of a button
        // value.
        if (this.config.cancelable || this.hasTitle()) {
            ((LinearLayout) result.findViewById(R.id.ll_title)).setVisibility(View.VISIBLE);
            if (this.hasTitle()) {
                ((TextView) result.findViewById(R.id.tv_title)).setText(this.config.title);
            }

            if (this.config.cancelable) {
                View icon = result.findViewById(R.id.iv_feedback);
                icon.setVisibility(View.VISIBLE);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MessageDialogFragment.this.callback != null) {
                            MessageDialogFragment.this.callback.callback(R.string.feedback, MessageDialogFragment.this.getDialog());
                        }
                    }
                });
            }
        }

        TextView textView = (TextView) result.findViewById(R.id.tv_message);
        if (TextUtils.isEmpty(this.config.message)) {
            textView.setVisibility(View.GONE);
        } else {
            // closeable also selects HTML rendering of the message; otherwise the message is plain
            // text.
            if (this.config.closeable) {
                textView.setText(Html.fromHtml(this.config.message));
            } else {
                textView.setText(this.config.message);
            }
        }

        // When iconRes is set, config.gravity is read as a dimension resource that gives the
        // message text size in pixels.
        if (this.config.iconRes > 0) {
            textView.setTextSize(0, this.getResources().getDimensionPixelSize(this.config.gravity));
        }
        if (this.config.iconRes > 0) {
            this.addDelimiter(layout);
        }
        for (DialogButton button : this.config.buttons) {
            this.addButton(button, layout);
        }
        return result;
    }

    /**
     * Resolves a callback known only by class name. On first use it takes the parent fragment when
     * that fragment's canonical class name matches, then caches it.
     */
    private class CallbackProxy implements DialogCallback {

        private String targetClassName;

        private DialogCallback resolvedCallback;

        CallbackProxy(String targetClassName) {
            this.targetClassName = targetClassName;
        }

        public DialogCallback findTargetCallback() {
            Fragment parentFragment = MessageDialogFragment.this.getParentFragment();
            if (parentFragment == null) {
                return null;
            }
            String fragmentClassName = parentFragment.getClass().getCanonicalName();
            // A mismatch or a missing parent yields null, and nothing is cached, so the lookup
            // runs again on the next call.
            if (this.targetClassName.equals(fragmentClassName)) {
                return (DialogCallback) parentFragment;
            }
            return null;
        }

        public DialogCallback getCallback() {
            if (this.resolvedCallback == null) {
                this.resolvedCallback = this.findTargetCallback();
            }
            return this.resolvedCallback;
        }

        @Override
        public void callback(Object param, Dialog dialog) {
            this.getCallback().callback(param, dialog);
        }
    }
}
