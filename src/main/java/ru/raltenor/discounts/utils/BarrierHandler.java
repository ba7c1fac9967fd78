/*
 * Sends runnables to a handler, but holds them in a list while frozen. unfreeze() posts the held
 * runnables in arrival order, then clears the list. Every method is synchronized, so posts from
 * several threads and a concurrent unfreeze can't lose or reorder work.
 */
package ru.raltenor.discounts.utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Пока заморожен, копит задачи; при разморозке отдаёт их в handler по порядку.
 */
public class BarrierHandler {

    private final Handler handler;
    private final List<Runnable> queue = new ArrayList<>();
    /**
     * False at construction, so posts go through at once until the first freeze().
     */
    private boolean frozen;

    public BarrierHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized void post(Runnable runnable) {
        if (frozen) {
            queue.add(runnable);
        } else {
            handler.post(runnable);
        }
    }

    public synchronized void freeze() {
        frozen = true;
    }

    public synchronized void unfreeze() {
        frozen = false;
        // Posted under the lock, so a runnable posted during unfreeze can't slip in ahead of the
        // held ones.
        for (Runnable runnable : queue) {
            handler.post(runnable);
        }
        queue.clear();
    }
}
