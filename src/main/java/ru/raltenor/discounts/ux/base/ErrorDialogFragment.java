package ru.raltenor.discounts.ux.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.c;

public class ErrorDialogFragment extends c {

	private Dialog dialog = null;



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return dialog;
	}



	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

}
