/*
 * Keeps a list of message boxes whose only job is to run a cancel callback when a message arrives,
 * and activates, deactivates or destroys them all together. createCancelMessageBox wraps the
 * caller's callback in a CancelHandler, links the handler and the box to each other, and records
 * the box. When the box receives a message, the handler removes the box from the list, runs the
 * caller's callback and then clears the references in both objects.
 */
package ru.raltenor.discounts.ux.base;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.discounts.service.MessageBox;

public class CancelMessageBoxesController {

	public static class CancelMessageBox extends MessageBox {

		private CancelCallback cancelCallback;



		public CancelMessageBox(Handler handler, CancelCallback cancelCallback) {
			super(handler);
			this.cancelCallback = cancelCallback;
		}



		void destroy() {
			if (cancelCallback instanceof CancelHandler) {
				((CancelHandler) cancelCallback).destroy();
			}
			cancelCallback = null;
		}



		/**
		 * The request code, action code and data are ignored, so any message counts as a cancel.
		 * After the first one, the handler has cleared this box's callback, so later messages do
		 * nothing.
		 */
		@Override
		public final void onReceiveMessage(int requestCode, int actionCode, Bundle resultData) {
			if (cancelCallback != null) {
				cancelCallback.onCancel();
			}
		}

	}

	public class CancelHandler implements CancelCallback {

		private CancelMessageBox cancelMessageBox;
		private CancelCallback callback;



		private CancelHandler(CancelCallback callback) {
			this.callback = callback;
		}



		void destroy() {
			callback = null;
			cancelMessageBox = null;
		}



		@Override
		public void onCancel() {
			// Removing the box first keeps the controller's later activate, deactivate and destroy
			// loops away from a finished box.
			cancelMessageBoxes.remove(cancelMessageBox);
			callback.onCancel();
			cancelMessageBox.destroy();
			destroy();
		}



		public void setMessageBox(CancelMessageBox cancelMessageBox) {
			this.cancelMessageBox = cancelMessageBox;
		}

	}

	public interface CancelCallback {

		void onCancel();

	}

	private List<CancelMessageBox> cancelMessageBoxes = new ArrayList<>();



	public void activate() {
		for (int i = 0; i < cancelMessageBoxes.size(); i++) {
			cancelMessageBoxes.get(i).activate();
		}
	}



	public CancelMessageBox createCancelMessageBox(CancelCallback callback) {
		CancelMessageBox cancelMessageBox;
		CancelHandler cancelHandler = new CancelHandler(callback);
		cancelMessageBox = new CancelMessageBox(new Handler(), cancelHandler);
		cancelHandler.setMessageBox(cancelMessageBox);
		cancelMessageBoxes.add(cancelMessageBox);
		return cancelMessageBox;
	}



	public void deactivate() {
		for (int i = 0; i < cancelMessageBoxes.size(); i++) {
			cancelMessageBoxes.get(i).deactivate();
		}
	}



	public void destroy() {
		for (int i = 0; i < cancelMessageBoxes.size(); i++) {
			cancelMessageBoxes.get(i).destroy();
		}
		cancelMessageBoxes.clear();
		cancelMessageBoxes = null;
	}

}
