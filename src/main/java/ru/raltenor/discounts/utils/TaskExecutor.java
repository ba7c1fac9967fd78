/*
 * Passes a task and its arguments straight to TaskRunner.execute, under this package's own
 * callback type.
 */
package ru.raltenor.discounts.utils;

import ru.raltenor.utils.prefs.TaskRunner;

public class TaskExecutor {

    public interface TaskRunnable extends TaskRunner.TaskCallback {
    }

    public static void execute(TaskRunnable runnable, Object... args) {
        TaskRunner.execute(runnable, args);
    }
}
