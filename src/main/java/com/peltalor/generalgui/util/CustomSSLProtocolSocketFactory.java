/*
 * Supplies SSL sockets to commons-httpclient, each made by the JVM's default SSLSocketFactory.
 * Three of the createSocket overloads delegate to it directly. The overload that takes
 * HttpConnectionParams applies the client's connection timeout by creating an unconnected socket,
 * binding it and then connecting it with that limit.
 */
package com.peltalor.generalgui.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Opens the SSL connections to the reports server with the JVM's SSL settings,
 * i.e. the trust store that Main configures from the launch properties, and
 * honours the connection timeout of the http client.
 */
public class CustomSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

    private SSLSocketFactory getFactory() {
        // Looked up on every call rather than cached.
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return getFactory().createSocket(host, port, localAddress, localPort);
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
            HttpConnectionParams params) throws IOException {
        // Null params or a timeout of 0 both mean no limit, so the plain overload is used.
        int timeout = params == null ? 0 : params.getConnectionTimeout();
        if (timeout == 0) {
            return createSocket(host, port, localAddress, localPort);
        }
        Socket socket = getFactory().createSocket();
        // Binding before connecting keeps the requested local address and port. With a timeout of
        // 5000, a connect that takes longer fails after 5 seconds with an exception.
        socket.bind(new InetSocketAddress(localAddress, localPort));
        socket.connect(new InetSocketAddress(host, port), timeout);
        return socket;
    }

    public Socket createSocket(String host, int port) throws IOException {
        return getFactory().createSocket(host, port);
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers SSL over a socket that is already connected; autoClose decides whether closing
        // the SSL socket also closes that socket.
        return getFactory().createSocket(socket, host, port, autoClose);
    }
}
