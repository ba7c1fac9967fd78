/*
 * An AlertDialog that shows a progress bar and a message from its own layout. The static show
 * overloads configure and display a dialog. The views only exist after onCreate inflates the
 * layout, so setMessage keeps the text in a field until then and onCreate applies it.
 */
package ru.raltenor.discounts.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.raltenor.discounts.R;

public class RaltenorProgressDialog extends AlertDialog {


    private ProgressBar pbProgress;
    private TextView tvMessage;
    /**
     * Holds text passed to setMessage before onCreate; onCreate hands it on once the views exist.
     */
    private CharSequence message;

    public static RaltenorProgressDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false, null);
    }

    public static RaltenorProgressDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable) {
        return show(context, title, message, cancelable, null);
    }

    /**
     * setMessage runs before show, so the text lands in the message field. show then triggers
     * onCreate, which builds the views and applies it. The shorter overloads create a
     * non-cancelable dialog with no cancel listener.
     */
    public static RaltenorProgressDialog show(Context context, CharSequence title, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        RaltenorProgressDialog dialog = new RaltenorProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);


        dialog.show();
        return dialog;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; the dialog attaches it through setView.
        View viewProgressDialog = inflater.inflate(R.layout.progress_dialog, null);
        pbProgress = (ProgressBar) viewProgressDialog.findViewById(R.id.pb_progress);
        tvMessage = (TextView) viewProgressDialog.findViewById(R.id.tv_message);

        // setView must come before super.onCreate, where AlertDialog installs its content from the
        // stored view.
        setView(viewProgressDialog);

        // apply a message that was set before the views existed
        if (message != null) {
            setMessage(message);
        }

        super.onCreate(savedInstanceState);
    }


    @Override
    public void setMessage(CharSequence message) {
        // A non-null pbProgress marks that onCreate has inflated the layout; tvMessage is set in
        // the same step. AlertDialog's own message area isn't used.
        if (pbProgress != null) {
            tvMessage.setText(message);

        } else {
            this.message = message;
        }
    }


    public RaltenorProgressDialog(Context context) {
        super(context);
    }

    public RaltenorProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
