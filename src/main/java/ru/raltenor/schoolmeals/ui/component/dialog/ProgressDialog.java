/*
 * AlertDialog variant that shows a custom progress layout and routes setMessage into that layout's
 * TextView. A message set before onCreate is kept and applied once the views exist.
 */
package ru.raltenor.schoolmeals.ui.component.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.raltenor.schoolmeals.R;

public class ProgressDialog extends AlertDialog {

    private ProgressBar progressBar;

    private TextView messageView;

    private CharSequence pendingMessage;

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View container = inflater.inflate(R.layout.progress_dialog, null);
        this.progressBar = (ProgressBar) container.findViewById(R.id.pb_progress);
        this.messageView = (TextView) container.findViewById(R.id.tv_message);
        // The view must be set before super.onCreate, which builds the dialog content from it.
        this.setView(container);
        if (this.pendingMessage != null) {
            this.setMessage(this.pendingMessage);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMessage(CharSequence message) {
        // A non-null progressBar marks that onCreate has run and the message view exists.
        if (this.progressBar != null) {
            this.messageView.setText(message);
        } else {
            this.pendingMessage = message;
        }
    }
}
