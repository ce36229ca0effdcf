package com.tormelin.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.tormelin.common.executor.PriorityExecutors;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import server.ApiServer;

/**
 * Starts the stand-in server for tests and the start class, and has this host trust its
 * certificate (as a phone would with it installed): the trust store truststore.p12.
 */
public class TestServer {
    public static void start() throws Exception {
        File trust = new File(TestServer.class.getResource("/truststore.p12").toURI());
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            ApiServer.start();
        } catch (java.net.BindException e) {
            // Already serving: started from another Robolectric sandbox of this JVM.
        }
    }

    /**
     * Waits (up to about 20 s) for the app's requests still in flight (data and picture loads,
     * AsyncTasks), running the main looper so their answers and the toasts they bring land in the
     * test that asked, not in the next one.
     */
    public static void awaitAnswers() throws InterruptedException {
        PriorityExecutors pools = PriorityExecutors.getInstance();
        ThreadPoolExecutor[] work = {pools.getDataPool(), pools.getDrawablePool(), pools.getPriorityPool(),
                (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR};
        for (int i = 0, quiet = 0; i < 1000 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (ThreadPoolExecutor pool : work) {
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }
}
