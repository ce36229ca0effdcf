/*
 * Wraps another SSLSocketFactory and restricts every socket it creates to TLSv1.1 and TLSv1.2.
 * Cipher suite queries pass straight through to the wrapped factory. Each createSocket overload
 * asks the delegate for a socket and passes it through enableProtocols before returning it.
 */
package com.tormelin.download;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsForcingSocketFactory  extends SSLSocketFactory {

    /**
     * Replaces the socket's enabled list, so other versions are not negotiated even if the
     * delegate enabled them; setEnabledProtocols throws IllegalArgumentException if the socket
     * does not support a listed name.
     */
    private static final String[] enabledProtocols = {"TLSv1.1", "TLSv1.2"};

    final SSLSocketFactory delegate;

    public TlsForcingSocketFactory(SSLSocketFactory delegate) {

        this.delegate = delegate;

    }

    private Socket enableProtocols(Socket socket) {

        // Sockets that are not SSLSockets are returned unchanged.
        if (socket instanceof SSLSocket) {

            ((SSLSocket) socket).setEnabledProtocols(enabledProtocols);

        }

        return socket;

    }

    /**
     * Layers TLS over the already connected socket s; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    @Override

    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {

        return enableProtocols(delegate.createSocket(s, host, port, autoClose));

    }

    @Override

    public String[] getDefaultCipherSuites() {

        return delegate.getDefaultCipherSuites();

    }



    @Override

    public String[] getSupportedCipherSuites() {

        return delegate.getSupportedCipherSuites();

    }



    @Override

    public Socket createSocket(String host, int port) throws IOException,

            UnknownHostException {

        return enableProtocols(delegate.createSocket(host, port));

    }



    @Override

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {

        return enableProtocols(delegate.createSocket(host, port, localHost, localPort));

    }



    @Override

    public Socket createSocket(InetAddress host, int port) throws IOException {

        return enableProtocols(delegate.createSocket(host, port));

    }



    @Override

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {

        return enableProtocols(delegate.createSocket(address, port, localAddress, localPort));

    }
}
