/*
 * Runs discount initialization on behalf of an activity. It shows a cancelable progress dialog,
 * registers a local receiver for progress text, and starts LocalService with an LSMessageBox that
 * routes status codes back here. A finished or error status tears everything down through onCancel
 * and then calls the callback; a user cancel does the same teardown without any callback. The
 * volatile cancel flag lets progress arriving after teardown begins be dropped.
 */
package ru.raltenor.discounts.service.local;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.receiver.BaseBroadcastReceiver;
import ru.raltenor.discounts.service.MessageBox;
import ru.raltenor.discounts.utils.RaltenorProgressDialog;
import ru.raltenor.discounts.utils.Logger;

class InitDiscountsStateController implements LSMessageBox.LSMessageBoxListener,
		LSProgressHandler {

	private static final int TAG_DISCOUNTS = 1;

	private Activity activity;
	private RaltenorProgressDialog progressDialog;
	private BaseBroadcastReceiver receiver;
	/**
	 * The tag must equal the one passed to LocalService, because LSMessageBox throws for any other
	 * tag.
	 */
	private MessageBox messageBox = new LSMessageBox(this, TAG_DISCOUNTS);
	private volatile boolean cancel = false;

	private InitDiscountsResultCallback callback;

	InitDiscountsStateController(Activity activity,
			InitDiscountsResultCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void initDiscountsWithDialog() {
		progressDialog = createProgressDialog();
		progressDialog.show();

		registerReceiver();
	}

	/**
	 * While a receiver is registered this returns early, so a second initDiscountsWithDialog only
	 * replaces the dialog reference and does not start another run.
	 */
	private void registerReceiver() {
		if (receiver != null)
			return;

		IntentFilter intentFilter = LSBroadcastReceiver.createIntentFilter();
		receiver = new LSBroadcastReceiver(this);
		BaseBroadcastReceiver.registerReceiver(activity, receiver,
				intentFilter);
		// The receiver is registered before the service starts, so progress broadcast right after
		// the start can reach it.
		LocalService.startInitDiscounts(activity, TAG_DISCOUNTS, messageBox);
	}


	private void unregisterReceiver() {
		if (receiver == null)
			return;

		BaseBroadcastReceiver.unregisterReceiver(activity, receiver);
		receiver = null;
	}

	/**
	 * Progress can arrive off the UI thread, so the dialog update is posted to the activity's UI
	 * thread.
	 */
	private void setMessageToProgressDialog(final String message) {
		if (progressDialog == null)
			return;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialog.setMessage(message);
			}
		});
	}

	private RaltenorProgressDialog createProgressDialog() {
		Context context = new ContextThemeWrapper(activity,
				R.style.DefaultDialog);
		RaltenorProgressDialog progressDialog = new RaltenorProgressDialog(
				context, R.style.DefaultDialog);
		progressDialog
				.setMessage(activity.getString(R.string.obnovlenie_skidok));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new InitDiscountsOnCancelListener());
		return progressDialog;
	}

	@Override
	public void onHandleRemoteStatusRunning(Bundle data) {
	}

	@Override
	public void onHandleRemoteStatusFinished(Bundle data) {
		// onCancel is reused as the teardown path; it sets the cancel flag at once and posts the
		// rest to the UI thread.
		onCancel();

		if (callback != null)
			callback.onSuccess();
	}

	public void onCancel() {
		// The flag is set before posting, so onProgress ignores messages from this point on, even
		// before the dialog is gone.
		cancel = true;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissProgressDialog();
				unregisterReceiver();

				messageBox.deactivate();
			}
		});
	}

	public boolean isCancel() {
		return cancel;
	}

	/**
	 * Dismiss errors are logged and ignored. The reference is cleared so later calls do nothing.
	 */
	private void dismissProgressDialog() {
		if (progressDialog == null)
			return;

		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			Logger.e(e);
		}
		progressDialog = null;
	}

	@Override
	public void onHandleRemoteStatusError(Bundle data) {
		onCancel();

		if (callback != null) {
			// The message is null when the error data has no message entry.
			String message = LSMessageBox.getMessageFromData(data);
			callback.onError(message);
		}
	}

	@Override
	public void onProgress(String message) {
		if (cancel)
			return;

		setMessageToProgressDialog(message);
	}
	
	/**
	 * A cancel of the dialog by the user runs the same teardown but does not call the callback.
	 */
	class InitDiscountsOnCancelListener implements
			DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			InitDiscountsStateController.this.onCancel();
		}
	}
}
