package ru.raltenor.discounts.ux.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {

	private Dialog dialog = null;



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (dialog == null) {
			// recreated by the system: the dialog was not kept, there is nothing to show
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
		return dialog;
	}



	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

}
