/*
 * Turns the asynchronous RemoteService exchange into the blocking loadRemoteData the base loader
 * expects. The loader thread creates a one-count latch, sends a stop request whose cancel
 * callback, run on the main handler, calls the subclass's loadRemoteData with a MessageBox, and
 * waits. Codes 2 and 3 from that box release the latch, and isRemoteError then decides success.
 */
package ru.raltenor.discounts.service;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.CountDownLatch;

import ru.raltenor.discounts.utils.Logger;
import ru.raltenor.discounts.ux.base.CancelMessageBoxesController;

public abstract class RemoteServiceCursorLoader extends RemoteCursorLoader {
	private static final String TAG = RemoteCursorLoader.class.getSimpleName();
	/**
	 * Written on the main thread by resume and read by the waiting loader thread.
	 */
	private volatile boolean isRemoteError = false;
	private CountDownLatch mSignal;
	
	protected static class RemoteLoaderMessageBox extends MessageBox {
		private RemoteServiceCursorLoader loader;
		public RemoteLoaderMessageBox(Handler handler, RemoteServiceCursorLoader executor) {
			super(handler);
			loader = executor;
		}
		
		@Override
		public void onReceiveMessage(int tagId, int resultCode, Bundle data) {
			switch (resultCode) {
			case 1:
				loader.notifyOnRemoteLoaderRunning(tagId, data);
				break;
			case 2:
				loader.notifyOnRemoteLoaderFinished(tagId, data);
				// Notifying before resume lets the listener see the outcome before the loader
				// thread continues.
				loader.resume();
				break;
			case 3:
				loader.notifyOnRemoteLoaderError(tagId, data);
				loader.resumeWithError();
				break;
			}
		}
	}
	
	protected abstract void loadRemoteData(MessageBox messageBox);
	
	public RemoteServiceCursorLoader(Context context) {
		super(context);
	}
	
	public RemoteServiceCursorLoader(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder, RemoteLoaderListener listener, Bundle extra) {
		super(context, uri, projection, selection, selectionArgs, sortOrder, listener, extra);
	}

	public RemoteServiceCursorLoader(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder, Bundle extra) {
		super(context, uri, projection, selection, selectionArgs, sortOrder, extra);
	}
	
	@Override
	protected final boolean loadRemoteData() throws InterruptedException {
		Logger.d(TAG, toString() + " Start remote loading...");
		Logger.d(TAG, toString() + " Lock thread");
		// Each remote load gets a fresh latch that only a code 2 or 3 message releases.
		mSignal = new CountDownLatch(1);
		RemoteService.stopWithCallback(getContext(), new CancelMessageBoxesController.CancelMessageBox(getMainHandler(),
				new CancelMessageBoxesController.CancelCallback() {
					@Override
					public void onCancel() {
						loadRemoteData(getMessageBox());
					}
				}));
		// Blocks until resume; code 1 leaves it waiting, and an interrupt throws to the base
		// loader, which then returns null.
		mSignal.await();
		Logger.d(TAG, toString() + " Unlock thread");
		return !isRemoteError;
	}
	
	/**
	 * Переопределяется в классах наследниках для указания класса, имплементирующее интерфейс {@link MessageBox}
	 */
	protected MessageBox getMessageBox() {
		return new RemoteLoaderMessageBox(getMainHandler(), this);
	}
	
	protected void resume() {
		resume(false);
	}
	
	protected void resumeWithError() {
		resume(true);
	}
	
	private void resume(boolean isError) {
		// The flag is set before the count drops so the released thread reads it: code 3 makes
		// loadRemoteData return false, and the base then calls onRemoteError.
		isRemoteError = isError;
		mSignal.countDown();
	}
}
