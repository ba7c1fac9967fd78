/*
 * Runs a screen's work on the main thread or on one background thread. Main-thread work sent
 * through post() is held in a list while the manager is stopped and handed to the main handler in
 * order on start(). runInBackground() creates a single-thread executor on first use, so background
 * jobs run one at a time in submission order. runTask() joins the two: the background half runs on
 * the executor, then its result half goes through post(), so it waits for start() as well.
 * destroy() drops held and queued main-thread work and interrupts the executor.
 */
package app.core.base.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Задачи экрана: в UI-потоке (пока экран остановлен, копятся до start()) и в фоне.
 */
public class TaskManager {

    /**
     * Bound to the main looper, so every runnable that reaches it runs on the UI thread, whichever
     * thread called post().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds runnables posted while stopped. Access is under the object's lock, because runTask()
     * calls post() from the executor thread.
     */
    private final List<Runnable> pending = new ArrayList<>();
    private ExecutorService executor;
    private boolean started;

    public synchronized void start() {
        started = true;
        // Held runnables keep their order. If a, then b, was posted while stopped, a runs before
        // b.
        for (Runnable runnable : pending) {
            handler.post(runnable);
        }
        pending.clear();
    }

    public synchronized void stop() {
        // Runnables already handed to the handler still run. Only later post() calls are held.
        started = false;
    }

    public synchronized void destroy() {
        started = false;
        pending.clear();
        // A null token removes every callback and message on this handler, including delayed ones
        // from postDelayed().
        handler.removeCallbacksAndMessages(null);
        if (executor != null) {
            // Interrupts running jobs and drops queued ones. Clearing the field lets a later
            // runInBackground() create a new executor.
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized void post(Runnable runnable) {
        if (started) {
            handler.post(runnable);
        } else {
            pending.add(runnable);
        }
    }

    /**
     * Goes straight to the handler with no started check, so it fires even while stopped. It is
     * not synchronized.
     */
    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public synchronized void removeCallbacks(Runnable runnable) {
        // Removes the runnable from both the held list and the handler, so it is cancelled whether
        // or not start() has run.
        pending.remove(runnable);
        handler.removeCallbacks(runnable);
    }

    public synchronized void runInBackground(Runnable runnable) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(runnable);
    }

    public void runTask(final BackgroundTask task) {
        runInBackground(() -> {
            task.doInBackground();
            // The result half goes through post(), so a task that finishes while the screen is
            // stopped delivers onPostExecute() only after start().
            post(task::onPostExecute);
        });
    }
}
