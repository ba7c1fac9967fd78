/*
 * Sends requests unchanged to the remote server through a lazily created OkHttpRequestExecutor,
 * reporting itself as non-test and requiring TLS.
 */
package ru.raltenor.maps.services;

import android.content.Context;

import ru.raltenor.base.services.RequestService;
import ru.raltenor.base.services.executors.OkHttpRequestExecutor;
import ru.raltenor.base.services.executors.RequestExecutor2;
import ru.raltenor.base.services.requests.BaseRequest;

public class LegalRemoteService extends RequestService {

    private OkHttpRequestExecutor remoteExecutor;
    private Context context;

    public LegalRemoteService(Context context) {
        this.context = context;
    }

    @Override
    protected BaseRequest prepareRequest(BaseRequest request) {
        // Requests are returned as they are, with nothing added.
        return request;
    }

    @Override
    public boolean isTest() {
        return false;
    }

    @Override
    protected void markSessionAsExpired() {

    }

    @Override
    protected RequestExecutor2 getIOExecutor(final BaseRequest request) {
        return getRemoteExecutor();
    }

    public OkHttpRequestExecutor getRemoteExecutor() {
        // Created on first use from getHttpClient and the constructor's context, then reused for
        // every request getIOExecutor serves.
        if (remoteExecutor == null) {
            remoteExecutor = new OkHttpRequestExecutor(getHttpClient(), context);
        }
        return remoteExecutor;
    }

    @Override
    public boolean needTLS() {
        return true;
    }

	/** Хост сервера */
	private static final String RALTENOR_HOST = "www.bank.example";
}
