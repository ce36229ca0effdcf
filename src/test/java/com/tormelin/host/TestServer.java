package com.tormelin.host;

import java.io.File;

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
}
