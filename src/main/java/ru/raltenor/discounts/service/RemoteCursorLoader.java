/*
 * Extends the androidx CursorLoader so a background load first reads local rows through the
 * content resolver, and when they are missing or judged invalid, calls the subclass's blocking
 * loadRemoteData and then reads local rows again. Remote progress goes to a RemoteLoaderListener
 * through the notify methods. A finish, abandon or error that arrives while the loader is neither
 * started nor marked running is held in mRemoteResult and replayed from onStartLoading. Each
 * reported Bundle is merged with the construction extras, and null cursors are never delivered.
 */
package ru.raltenor.discounts.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ru.raltenor.discounts.utils.Logger;

public abstract class RemoteCursorLoader extends androidx.loader.content.CursorLoader {
	private static final String TAG = RemoteCursorLoader.class.getSimpleName();
	
	public static final String EXTRA_MESSAGE = "RemoteCursorLoader.MESSAGE";
	public static final String EXTRA_MESSAGE_ID = "RemoteCursorLoader.MESSAGE_ID";
	public static final String EXTRA_CANCELABLE = "RemoteCursorLoader.CANCELABLE";

	/** private handler __just for one loader__ */
	private Handler mHandler;
	/** global handler from all loaders */
	private static Handler sHandler;
	private RemoteLoaderListener mListener;
	/**
	 * Set only around the loadRemoteData call, so onAbandon can tell whether a remote load is in
	 * flight.
	 */
	private volatile boolean isBackgroundRemoteLoading = false;
	/**
	 * Set by a running report and cleared by a final report, abandon or reset; while true, final
	 * reports reach the listener even if the loader is stopped.
	 */
	private volatile boolean isLoaderRunning = false;
	private RemoteResult mRemoteResult;
	private Bundle mExtra;
	
	/**
	 * One buffered outcome of a remote load; each buffering notify overwrites mRemoteResult, so
	 * only the latest is kept.
	 */
	private static class RemoteResult {
		private static enum Type { FINISH, ABANDON , ERROR };
		Bundle extra;
		int tagId;
		Type method;
		RemoteResult(Type method, int tagId, Bundle extra) {
			super();
			this.tagId = tagId;
			this.extra = extra;
			this.method = method;
		}
	}
	
	public interface RemoteLoaderListener {
		void onRemoteLoaderFinished(RemoteCursorLoader loader, int tagId, Bundle extra);
		void onRemoteLoaderAbandon(RemoteCursorLoader loader, int tagId, Bundle extra);
		void onRemoteLoaderRunning(RemoteCursorLoader loader, int tagId, Bundle extra);
		void onRemoteLoaderError(RemoteCursorLoader loader, int tagId, Bundle extra);
	}
	
	public RemoteCursorLoader(Context context) {
		super(context);
		// getDefaultExtra runs from the constructor before subclass field initializers, so
		// overrides must not rely on subclass instance fields.
		mExtra = getDefaultExtra();
	}
	
	public RemoteCursorLoader(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, RemoteLoaderListener listener, Bundle extra) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		mListener = listener;
		isLoaderRunning = false;
		mExtra = getDefaultExtra();
		if (extra != null)
			mExtra.putAll(extra);
	}
	
	public RemoteCursorLoader(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, Bundle extra) {
		this(context, uri, projection, selection, selectionArgs, sortOrder, null, extra);
	}
	
	/**
	 * Проверка готовности загрузчика вызвать {@link RemoteCursorLoader#loadRemoteData()}.
	 * Вызывается при старте цикла загрузки.<br><br>
	 * <i>Если возвращает <code>true</code> производится вызов {@link RemoteCursorLoader#loadLocalData()},
	 * в противном случае {@link RemoteCursorLoader#loadRemoteData()}.</i>
	 * @return <code>true</code>, если в данный момент доступно локальное хранилище, иначе <code>false</code>
	 */
	protected boolean preValidate() {
		return true;
	}
	
	/**
	 * Реализация удаленной загрузки данных с использованием
	 * {@link RemoteCursorLoader#notifyOnRemoteLoaderFinished(int, android.os.Bundle)},
	 * {@link RemoteCursorLoader#notifyOnRemoteLoaderAbandon(int, android.os.Bundle)} и
	 * {@link RemoteCursorLoader#notifyOnRemoteLoaderRunning(int, android.os.Bundle)}.<br><br>
	 * Аналог метода {@code loadInBackground()} базового загрузчика
	 * @throws InterruptedException
	 * тут бросается прерывание получения данных
	 * @return <code>true</code>, если загрузка прошла успешно, иначе <code>false</code>
	 */
	protected abstract boolean loadRemoteData() throws InterruptedException;
	
	/**
	 * Аналог метода {@code loadInBackground()} базового загрузчика
	 */
	protected Cursor loadLocalData() {
		return super.loadInBackground();
	}
	
	/**
	 * вызыввется после успешной удаленной загрузки для отображения локальных данных
	 */
	protected Cursor onRemoteSuccess() {
		// Reads local data again after a remote success, unless the loader was abandoned or reset
		// meanwhile; the null returned then is dropped by deliverResult.
		return isAbandoned() || isReset() ? null : loadLocalData();
	}
	
	protected Cursor onRemoteError() {
		return null;
	}
	
	protected void notifyOnRemoteLoaderError(int tagId, Bundle extra) {
		if (mListener != null) {
			// A stopped, non-running loader buffers the report for replayReplyRemoteResult on the
			// next start; without a listener nothing is kept at all.
			if (!isStarted() && !isLoaderRunning)
				mRemoteResult = new RemoteResult(RemoteResult.Type.ERROR, tagId, extra);
			else {
				bindInitialExtra(extra);
				mListener.onRemoteLoaderError(this, tagId, extra);
				isLoaderRunning = false;
			}
		}
	}
	
	protected void notifyOnRemoteLoaderFinished(int tagId, Bundle extra) {
		if (mListener != null) {
			if (!isStarted() && !isLoaderRunning)
				mRemoteResult = new RemoteResult(RemoteResult.Type.FINISH, tagId, extra);
			else {
				bindInitialExtra(extra);
				mListener.onRemoteLoaderFinished(this, tagId, extra);
				isLoaderRunning = false;
			}
		}
	}
	
	protected void notifyOnRemoteLoaderAbandon(int tagId, Bundle extra) {
		if (mListener != null) {
			if (!isStarted() && !isLoaderRunning)
				mRemoteResult = new RemoteResult(RemoteResult.Type.ABANDON, tagId, extra);
			else {
				bindInitialExtra(extra);
				mListener.onRemoteLoaderAbandon(this, tagId, extra);
				isLoaderRunning = false;
			}
		}
	}
	
	/**
	 * Используется для сообщения от удаленногого загрузчика об опперативном выполнении загрузки
	 * @param tagId
	 * @param extra
	 */
	protected void notifyOnRemoteLoaderRunning(int tagId, Bundle extra) {
		if (mListener != null) {
			bindInitialExtra(extra);
			mListener.onRemoteLoaderRunning(this, tagId, extra);
			// Marks the loader running so the matching final report is delivered at once, even if
			// the loader has stopped in between.
			isLoaderRunning = true;
		}
	}
	
	/**
	 * Called from onStartLoading; androidx startLoading marks the loader started first, so each
	 * replayed notify passes the started check. Clearing afterwards replays a result only once.
	 */
	private void replyRemoteResult() {
		if (mRemoteResult != null) {
			switch (mRemoteResult.method) {
			case ABANDON:
				notifyOnRemoteLoaderAbandon(mRemoteResult.tagId, mRemoteResult.extra);
				break;
			case FINISH:
				notifyOnRemoteLoaderFinished(mRemoteResult.tagId, mRemoteResult.extra);
				break;
			case ERROR:
				notifyOnRemoteLoaderError(mRemoteResult.tagId, mRemoteResult.extra);
				break;
			}
			mRemoteResult = null;
		}
	}
	
	/**
	 * A non-empty cursor is valid. An empty cursor with no selection means an empty table and
	 * forces a remote load. With a selection, the whole table is queried unfiltered: 5 rows, none
	 * matching, counts as valid; zero rows or a null cursor sends the load remote.
	 */
	protected boolean validateData(Cursor cursor) {
		int count = cursor.getCount(); 
		boolean isEmpty = count == 0;
		boolean isShouldReturnEmptyData = TextUtils.isEmpty(getSelection());
		if (isEmpty && !isShouldReturnEmptyData) {
			Cursor c = null;
			Logger.d(TAG, toString() + " Validate table");
			try {
				c = getContext().getContentResolver().query(getUri(), getProjection(), null, null, null);
				if (c == null) {
					return false;
				}
				else {
					boolean res = c.getCount() > 0;
					return res;
				}
			} finally {
				if (c != null)
					c.close();
			}
		}
		return !isEmpty;
	}
	
	@Override
	public void deliverResult(Cursor data) {
		// Null results from the inactive, failed or interrupted paths never reach super, so
		// consumers only get real cursors.
		if (data != null)
			super.deliverResult(data);
	}

	/**
	 * Binds a handler to the looper of the first calling thread, preparing a looper on that thread
	 * if it has none.
	 */
	protected Handler getHandler() {
		if (mHandler == null) {
			if (Looper.myLooper() == null)
				Looper.prepare();
			mHandler = new Handler(Looper.myLooper());
		}
		return mHandler;
	};
	
	/**
	 * One main-looper handler shared by every instance, created on first use.
	 */
	protected Handler getMainHandler() {
		if (sHandler == null)
			sHandler = new Handler(Looper.getMainLooper());
		return sHandler;
	}
	
	@Override
	public final Cursor loadInBackground() {
		Logger.d(TAG, toString() + " Start loading...");
		Cursor engineCursor = null;
		if (preValidate())
			engineCursor = loadLocalData();
		// Local data is skipped when preValidate is false or the query gives null; an unusable
		// cursor is closed before going remote.
		if (engineCursor == null || !validateData(engineCursor)) {
			if (engineCursor != null)
				engineCursor.close();
			engineCursor = null;
			if (isAbandoned() || isReset()) {
				Logger.d(TAG, toString() + " Loader is inactive");
				return null;
			}
			boolean isRemoteSucceed = false;
			try {
				isBackgroundRemoteLoading = true;
				isRemoteSucceed = loadRemoteData();
				isBackgroundRemoteLoading = false;
				if (isRemoteSucceed) {
					Logger.d(TAG, toString() + " Load remote data success");
					engineCursor = onRemoteSuccess();
				}
				else {
					Logger.d(TAG, toString() + " Load remote data failed");
					engineCursor = onRemoteError();
				}
			} catch (InterruptedException e) {
				// An interrupt clears the flag and leaves the cursor null, so nothing is
				// delivered.
				isBackgroundRemoteLoading = false;
				Logger.e(TAG, toString() + " Interrupt remote load", e);
			}
		}
		else
			Logger.d(TAG, toString() + " Load local data success");
		return engineCursor;
	}
	
	@Override
	protected void onStartLoading() {
		replyRemoteResult();
		super.onStartLoading();
	}
	
	@Override
	protected void onAbandon() {
		Logger.d(TAG, toString() + " Abandon");
		// Abandon is reported only while a remote load runs; the listener is cleared next, so
		// later service replies are dropped.
		if (isBackgroundRemoteLoading)
			notifyOnRemoteLoaderAbandon(getId(), new Bundle());
		mListener = null;
		isLoaderRunning = false;
		super.onAbandon();
	}
	
	@Override
	protected void onReset() {
		Logger.d(TAG, toString() + " Reset");
		super.onReset();
		mListener = null;
		isLoaderRunning = false;
		// Dropping the buffered result stops a reset loader replaying a stale outcome on its next
		// start.
		mRemoteResult = null;
	}
	
	protected void bindInitialExtra(Bundle extra) {
		// Copies construction extras into the reported Bundle, overwriting same-named keys, so
		// extra must not be null while mExtra is set.
		if (mExtra != null)
			extra.putAll(mExtra);
	}
	
	/**
	 * для стандартного загрузчика возвращается пустым бандл. <b>Тип возвращаемого значения переопределяемым методом
	 * должон быть тим же, что будет передаваться во входящие обработчики удаленного сообщения 
	 * {@link ru.raltenor.discounts.service.RemoteCursorLoader.RemoteLoaderListener}</b>
	 */
	protected Bundle getDefaultExtra() {
		return new Bundle();
	}
}
