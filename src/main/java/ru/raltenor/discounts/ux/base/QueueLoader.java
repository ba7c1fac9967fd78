/*
 * Runs loader requests one at a time through one shared LoaderManager. addToQueue starts a request
 * at once when nothing is running; otherwise it waits in the queue, and each finished load starts
 * the next waiting one. A single internal callbacks object is handed to the LoaderManager and
 * forwards onCreateLoader, onLoadFinished and onLoaderReset to the caller's callbacks registered
 * for that loader id. The started flag is shared by addToQueue and onLoadFinished so that only one
 * load is in flight. stopAll drops waiting requests but leaves the running loader alone.
 */
package ru.raltenor.discounts.ux.base;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Лоадер для последовательного запуска. Т.е. когда для массива лоадеров одновременно нельзя запускать загрузку
 * пока не завершелась, а при отмене нельзя останавливать прочие лоадеры.
 */
public class QueueLoader<D> {
	private Queue<LoadTask> queue = new LinkedList<LoadTask>();
	/**
	 * Maps a loader id to the caller's callbacks; adding a task with an id already present
	 * overwrites the earlier entry.
	 */
	private HashMap<Integer, LoaderManager.LoaderCallbacks> hashLoaderCallbacks = new HashMap<Integer, LoaderManager.LoaderCallbacks>();
	private LoaderManager loaderManager;
	private QueueLoaderCallbacks loaderCallbacks = new QueueLoaderCallbacks();
	private boolean started = false;

	private static class LoadTask {
		private int id;
		private Bundle bundle;
		private LoaderManager.LoaderCallbacks loaderCallbacks;
	}

	private class QueueLoaderCallbacks implements LoaderManager.LoaderCallbacks<D> {
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
            // An id with no registered callbacks yields a null loader.
            LoaderManager.LoaderCallbacks loaderCallbacks = QueueLoader.this.hashLoaderCallbacks.get(id);
            if (null != loaderCallbacks) {
				return loaderCallbacks.onCreateLoader(id, args);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<D> loader, D data) {
			LoaderManager.LoaderCallbacks loaderCallbacks = QueueLoader.this.hashLoaderCallbacks.get(loader.getId());
			if (null != loaderCallbacks) {
				loaderCallbacks.onLoadFinished(loader, data);
			}
			// Once the result is delivered, the oldest waiting task is started; an empty queue
			// clears started, so the next addToQueue starts its task immediately.
			LoadTask task = queue.poll();
			if (null != task) {
				started = true;
				// Registered before restartLoader because the LoaderManager may call
				// onCreateLoader, which looks the id up in this map.
				QueueLoader.this.hashLoaderCallbacks.put(task.id, task.loaderCallbacks);
				loaderManager.restartLoader(task.id, task.bundle, this);
			} else {
				started = false;
			}
		}

		@Override
		public void onLoaderReset(Loader loader) {
			LoaderManager.LoaderCallbacks loaderCallbacks = QueueLoader.this.hashLoaderCallbacks.get(loader.getId());
			if (null != loaderCallbacks) {
				loaderCallbacks.onLoaderReset(loader);
			}
		}
	}

	public QueueLoader(LoaderManager loaderManager) {
		this.loaderManager = loaderManager;
	}

	public void addToQueue(int id, Bundle bundle, LoaderManager.LoaderCallbacks<D> loaderCallbacks) {
		LoadTask loadTask = new LoadTask();
		loadTask.id = id;
		loadTask.bundle = bundle;
		loadTask.loaderCallbacks = loaderCallbacks;
		queue.add(loadTask);
		// Only an idle queue starts a load here; while one is running the new task just waits for
		// onLoadFinished to pick it up.
		if (!started) {
			LoadTask task = queue.poll();
			if (null != task) {
				started = true;
				hashLoaderCallbacks.put(task.id, task.loaderCallbacks);
				loaderManager.restartLoader(task.id, task.bundle, this.loaderCallbacks);
			} else {
				started = false;
			}
		}
	}

	public void stopAll() {
		if (queue == null)
			return;
		// Only waiting tasks are removed; the running load still finishes, and its onLoadFinished
		// then finds the queue empty and clears started.
		queue.clear();
	}

}
