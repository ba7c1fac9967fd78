package app.core.base.task;

/** Задача для {@link TaskManager#runTask}: работа в фоне, затем результат в UI-потоке. */
public interface BackgroundTask {

    void doInBackground();

    void onPostExecute();
}
