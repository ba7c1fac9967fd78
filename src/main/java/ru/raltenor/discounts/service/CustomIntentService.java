/*
 * Base for a started service that runs each accepted start intent on a background HandlerThread by
 * passing it to the subclass's onHandleIntent, one job at a time. onStartCommand sends an intent
 * down one of two paths. The stop path drops pending jobs, flags a running job and calls stopSelf.
 * The normal path, onStart, queues the intent unless a job is running; if one is, it answers the
 * caller with STATUS_RUNNING instead. A foreground notification is started when work is queued and
 * stopped after each job. Static helpers build the OkHttpClient configuration and a lazily cached
 * socket factory.
 */
package ru.raltenor.discounts.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.TlsVersion;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import org.apache.http.conn.ssl.SSLSocketFactory;

import ru.raltenor.discounts.service.notifications.ForegraundNotificationHelper;
import ru.raltenor.discounts.utils.Logger;

public abstract class CustomIntentService extends Service {

    private static final String TAG = CustomIntentService.class.getSimpleName();
    /**
     * Boolean extra; when true, onStartCommand takes the stop path instead of queuing work.
     */
    protected static final String EXTRA_STOP_ACTION = "extra_stop_action";
    protected static final String EXTRA_STOP_ACTION_RESULT_RECEIVER = "extra_stop_action_result_receiver";
    /**
     * Boolean extra read on the stop path; when absent it counts as true, so queued jobs are
     * dropped by default.
     */
    protected static final String EXTRA_CLEAR_QUEUE = "extra_clear_queue";
    public static final String CERTIFICATE_X_509 = "X.509";

    /**
     * User agent cached for all instances; set by the first successful buildUserAgent call and
     * returned as-is afterwards.
     */
    static String USER_AGENT = null;

    public static final String SSL_PROTOCOL_TLS = "TLS";
    private static final String RALTENOR_HOST = "www.discounts-bank.example";

    public enum ReleaseType {
        TEST, RELEASE
    }

    /**
     * Both are assigned in onCreate on the main thread; onStartCommand and onStart rely on
     * onCreate having run first.
     */
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    private String mName;
    /**
     * Chooses what onStartCommand returns: START_REDELIVER_INTENT when true, otherwise
     * START_NOT_STICKY.
     */
    private boolean mRedelivery = false;
    /**
     * Built lazily by getHttpClient; the stop path nulls it while a job runs, so the next
     * getHttpClient call builds a fresh client.
     */
    private OkHttpClient httpClient;
    /**
     * Every queued job uses this single what value, so one removeMessages call on the stop path
     * drops all pending jobs.
     */
    private static final int THE_ONLY_ONE_MESSAGE_ID = 1;
    /**
     * Set by the stop path when it arrives during a running job and cleared when the next job
     * starts; subclasses read it through isStopCommandError.
     */
    private boolean stopCommandError = false;

    /**
     * Replaced by each onStart call; volatile so the handler thread sees the main thread's latest
     * write.
     */
    protected volatile ResultReceiver receiver = null;

    private ForegraundNotificationHelper notificationCloudSyncHelper = null;

    public CustomIntentService(String name) {
        super();
        mName = name;
    }

    /**
     * Format is
     * package.android||versionName-versionCode||manufacturer||model||sdk||(gzip)||release. For
     * example, version 2.1 with code 42 on SDK 30 gives ...||2.1-42||...||30||(gzip)||release.
     * Returns null when the package lookup fails, leaving the cache empty so a later call tries
     * again.
     */
    public static String buildUserAgent(Context context) {

        if (!TextUtils.isEmpty(USER_AGENT)) {
            return USER_AGENT;
        }

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            USER_AGENT = info.packageName + ".android||" + info.versionName + '-' + info.versionCode + "||" + Build.MANUFACTURER + "||" + Build.MODEL + "||" + Build.VERSION.SDK_INT + "||(gzip)||" + "release".toLowerCase();
            return USER_AGENT;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Builds a new client on every call. Its settings are TLS 1.0 to 1.2 on top of the MODERN_TLS
     * spec, 60 s connect, read and write timeouts, redirects not followed, and retry on connection
     * failure. It also gets an application interceptor built from the user agent, which can be
     * null.
     */
    public static synchronized OkHttpClient createHttpClient(Context context) {

        // disable SSLv3
        ConnectionSpec.Builder cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        cs.tlsVersions(TlsVersion.TLS_1_0, TlsVersion.TLS_1_1, TlsVersion.TLS_1_2);
        ConnectionSpec connectionSpec = cs.build();

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.connectTimeout(60, TimeUnit.SECONDS);
        httpBuilder.readTimeout(60, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(60, TimeUnit.SECONDS);
        httpBuilder.followRedirects(false);
        httpBuilder.retryOnConnectionFailure(true);
        httpBuilder.connectionSpecs(Collections.singletonList(connectionSpec));

        String userAgent = buildUserAgent(context);

        RequestOkHttpInterceptor requestOkHttpInterceptor = new RequestOkHttpInterceptor(userAgent);
        httpBuilder.interceptors().add(requestOkHttpInterceptor);

        return httpBuilder.build();
    }

    /**
     * Creates the factory on the first call and caches it in a static field; later calls return
     * that instance. The key store goes to the superclass constructor, but both createSocket
     * overrides delegate to the TLS context's own factory.
     */
    public static SSLSocketFactory getEmptySocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        if (emptySslSocketFactory == null) {
            SSLContext sslContext = SSLContext.getInstance(SSL_PROTOCOL_TLS);
            // default system trust managers
            sslContext.init(null, null, null);
            KeyStore localeTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            SSLSocketFactory sslSocketFactory = new EmptySSLSocketFactory(localeTrustStore, sslContext);
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            emptySslSocketFactory = sslSocketFactory;
        }
        return emptySslSocketFactory;
    }

    /**
     * Apache SSLSocketFactory subclass that takes its sockets from the given SSLContext's factory
     * instead of building them itself.
     */
    private static class EmptySSLSocketFactory extends SSLSocketFactory {
        private SSLContext sslContext;
        public EmptySSLSocketFactory(KeyStore truststore, SSLContext sslContext) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
            super(truststore);
            this.sslContext = sslContext;
        }

        /**
         * Layers TLS over an existing socket for host s and port i; b is passed through as the
         * auto-close flag.
         */
        @Override
        public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
            return sslContext.getSocketFactory().createSocket(socket, s, i, b);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    private static SSLSocketFactory emptySslSocketFactory;

    /**
     * Stores the stop receiver for onDestroy, optionally clears queued jobs, then calls stopSelf
     * with this request's start id. That id is the newest one, so the service stops unless another
     * start arrives after it. A running job is not interrupted here.
     */
    private int onStartCommandStopAction(Intent intent, int startId) {
        stopActionResultReceiver = intent.getParcelableExtra(EXTRA_STOP_ACTION_RESULT_RECEIVER);
        Logger.e(TAG, "start stopSelf(startId=" + startId + ")");
        boolean clearQueue = intent.getBooleanExtra(EXTRA_CLEAR_QUEUE, true);
        int stopStartId = startId;
        if (clearQueue) {
            Logger.e(TAG, "start removeMessages hasMessages=" + mServiceHandler.hasMessages(THE_ONLY_ONE_MESSAGE_ID));
            mServiceHandler.removeMessages(THE_ONLY_ONE_MESSAGE_ID);
            Logger.e(TAG, "finish removeMessages hasMessages=" + mServiceHandler.hasMessages(THE_ONLY_ONE_MESSAGE_ID));
        }

        Logger.e(TAG, "start killing httpClient");
        long start = System.currentTimeMillis();
        // Only a job in progress is flagged. It keeps any client it already obtained;
        // getHttpClient calls after this point build a new one.
        if (mServiceHandler.isWorked()) {
            stopCommandError = true;
            httpClient = null;
        }
        long stop = System.currentTimeMillis();
        Logger.e(TAG, "killing httpClient takes " + String.valueOf(stop - start) + "ms");
        stopSelf(stopStartId);
        return START_NOT_STICKY;
    }

    /**
     * Called on the HandlerThread, one intent at a time; when it returns, the handler calls
     * stopSelf with that intent's start id.
     */
    protected abstract void onHandleIntent(Intent intent);

    /**
     * Builds a client on first use, and again after the stop path has cleared the field.
     */
    public OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = createHttpClient(this);
        }
        return httpClient;
    }

    public boolean isStopCommandError() {
        return stopCommandError;
    }

    public IBinder onBind(Intent intent) {
        Logger.e(TAG, "onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.e(TAG, "onCreate");
        notificationCloudSyncHelper = new ForegraundNotificationHelper(this);

        // Background-priority looper thread named after the constructor's name; queued jobs run
        // here in arrival order.
        HandlerThread thread = new HandlerThread("IntentService[" + mName + "]", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.thread = thread;

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }
    private volatile HandlerThread thread;
    private ResultReceiver stopActionResultReceiver;

    @Override
    public void onDestroy() {
        Logger.e(TAG, "onDestroy");
        // Quitting ends the loop, and queued messages that have not run are discarded. The stop
        // receiver is told only here, once the service is actually destroyed, with code 0xFFFFFFFF
        // (-1 as an int) and an empty bundle.
        mServiceLooper.quit();
        if (stopActionResultReceiver != null) {
            stopActionResultReceiver.send(0xFFFFFFFF, Bundle.EMPTY);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.e(TAG, "onLowMemory");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The receiver is replaced on every start, including a start that is turned away as busy.
        receiver = intent.getParcelableExtra("STATUS_RECEIVER");

        // The busy check sees only a job currently inside handleMessage; a job still waiting in
        // the queue does not count, so another intent can be queued behind it.
        if (mServiceHandler.isWorked()) {
            // The tag id defaults to -1 and is echoed back with STATUS_RUNNING; the turned-away
            // intent is never run.
            final int tagId = intent.getIntExtra(MessageBox.EXTRA_TAG_ID, -1);
            if (receiver != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt(MessageBox.EXTRA_TAG_ID, tagId);
                receiver.send(MessageBox.STATUS_RUNNING, bundle);
            }
        }else{
            notificationCloudSyncHelper.init();
            notificationCloudSyncHelper.startNotification();
            // arg1 carries the start id, so handleMessage calls stopSelf for exactly this start.
            Message msg = mServiceHandler.obtainMessage(THE_ONLY_ONE_MESSAGE_ID);
            msg.arg1 = startId;
            msg.obj = intent;
            mServiceHandler.sendMessage(msg);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent takes neither path; the method only returns the restart mode.
        if (intent != null) {
            final boolean stopAction = intent.getBooleanExtra(EXTRA_STOP_ACTION, false);
            Logger.e(TAG, "onStartCommand(stopAction=" + stopAction + ", startId=" + startId + ")");
            if (stopAction) {
                return onStartCommandStopAction(intent, startId);
            } else {
                onStart(intent, startId);
            }
        }
        return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    public void setIntentRedelivery(boolean enabled) {
        mRedelivery = enabled;
    }

    /**
     * Runs queued jobs on the service looper and reports whether one is in progress.
     */
    private final class ServiceHandler extends Handler {

        /**
         * Written on the handler thread and read on the main thread by onStart and the stop path;
         * volatile so those reads see the current value.
         */
        private volatile boolean worked = false;

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            worked = true;
            // Clears a stop flag left over from an earlier job so it does not carry into this one.
            stopCommandError = false;
            onHandleIntent((Intent) msg.obj);
            // stopSelf(startId) stops the service only if no later start has arrived; otherwise
            // the service stays up for the newer start.
            stopSelf(msg.arg1);
            notificationCloudSyncHelper.stopNotification();
            worked = false;
        }

        public boolean isWorked() {
            return worked;
        }
    }

}
