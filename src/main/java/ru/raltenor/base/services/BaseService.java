/*
 * Common state for request services: a flag recording that a stop command interrupted the current
 * work, the receiver that came with that stop command, and an abstract switch that chooses how the
 * HTTP client sets up TLS.
 */
package ru.raltenor.base.services;

import android.os.ResultReceiver;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public abstract class BaseService {

    public boolean stopCommandError = false;
    public ResultReceiver stopActionResultReceiver;


    public abstract boolean needTLS();

    public boolean isStopCommandError() {
        return stopCommandError;
    }

    static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}
