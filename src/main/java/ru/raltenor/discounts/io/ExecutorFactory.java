package ru.raltenor.discounts.io;

import android.content.ContentResolver;

import okhttp3.OkHttpClient;

/**
 * Фабрика по производству Executor. Есть только Remote.
 */
public class ExecutorFactory {

    /**
     * Always returns a RemoteExecutor over the given client and resolver.
     */
    public static Executor createRemoteExecutor(OkHttpClient client, ContentResolver res) {
        return new RemoteExecutor(client, res);
    }

}
