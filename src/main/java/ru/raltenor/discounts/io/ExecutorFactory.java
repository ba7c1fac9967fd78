package ru.raltenor.discounts.io;

import android.content.ContentResolver;

import okhttp3.x;

/**
 * Фабрика по производству Executor. Есть только Remote.
 */
public class ExecutorFactory {

    public static Executor createRemoteExecutor(x client, ContentResolver res) {
        return new RemoteExecutor(client, res);
    }

}
